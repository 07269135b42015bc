/*
 * Declares SettingsService, a class with no constructor parameters, fields or methods.
 */
package settings

class SettingsService
