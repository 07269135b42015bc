/*
 * An empty class with no state or behaviour; Definitions builds it at index 25.
 */
package localization

class LocaleRepository
