/*
 * An empty class with no state or behaviour; Definitions builds it at index 23.
 */
package app.ui

class UiManager
