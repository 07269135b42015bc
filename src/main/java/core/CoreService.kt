/*
 * An empty class with no state or behaviour; Definitions builds it at index 16.
 */
package core

class CoreService
