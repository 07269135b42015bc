/*
 * Looks texts up by key and wraps each one in a Text, read back with text().
 */
package model

/**
 * The app's texts by key; a missing key gives the default text.
 */
class StringCatalog(val entries: Map<String, String>) {
    fun get(key: String, default: String) = Text(entries[key] ?: default)

    class Text(val value: String) {
        fun text() = value
    }
}
