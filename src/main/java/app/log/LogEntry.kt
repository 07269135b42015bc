/*
 * Holds one log message, its arguments and its creation time in milliseconds, and can format that
 * time as 24-hour HH:mm:ss. Equality and hashing compare the parameter arrays by content rather
 * than identity. Two entries match only when the message, every parameter and the timestamp agree.
 */
package app.log

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class LogEntry(val message: String, val parameters: Array<out Any?>) {
    /**
     * Taken at construction, so two equal messages logged in different milliseconds are unequal.
     */
    val timestamp = System.currentTimeMillis()

    fun formatTime(): String {
        // Built per call and uses the default time zone.
        val fmt = SimpleDateFormat("HH:mm:ss", Locale.ROOT)
        return fmt.format(java.util.Date(timestamp))
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false

        other as LogEntry

        if (message != other.message) return false
        if (!parameters.contentEquals(other.parameters)) return false
        if (timestamp != other.timestamp) return false

        return true
    }

    override fun hashCode(): Int {
        var result = message.hashCode()
        result = 31 * result + parameters.contentHashCode()
        result = 31 * result + timestamp.hashCode()
        return result
    }

    override fun toString(): String {
        return "LogEntry(message=$message, parameters=${parameters.contentToString()}, timestamp=$timestamp)"
    }
}
