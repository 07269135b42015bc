/*
 * An empty class with no state or behaviour; Definitions builds it at index 24.
 */
package localization

class LocaleManager
