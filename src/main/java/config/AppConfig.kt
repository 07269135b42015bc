/*
 * Wraps stored settings, found by key, in Setting objects for typed reading.
 */
package config

/**
 * The APP_* settings as stored; a missing key gives its default.
 */
class AppConfig(val values: Map<String, Any?>) {
    /**
     * A key that is present with a null value gives null, not the default.
     */
    fun get(key: String, default: Any?) = Setting(if (values.containsKey(key)) values[key] else default)

    class Setting(val value: Any?) {
        fun value() = value

        fun asBoolean() = value as? Boolean
    }
}
