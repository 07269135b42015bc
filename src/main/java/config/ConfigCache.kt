/*
 * An empty class with no state or behaviour; Definitions builds it at index 14.
 */
package config

class ConfigCache
