/*
 * An empty class with no state or behaviour; Definitions builds it at index 20.
 */
package config

class ConfigManager
