/*
 * An empty class with no state or behaviour; Definitions builds it at index 10.
 */
package config

class ConfigRepository
