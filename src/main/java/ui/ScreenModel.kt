/*
 * Declares ScreenModel, a class with no constructor parameters, fields or methods.
 */
package ui

class ScreenModel
