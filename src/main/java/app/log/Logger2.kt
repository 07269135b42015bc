/*
 * Appends entries to the shared list in LogState and then notifies each registered observer.
 * Clearing empties that list and tells each observer to drop its current log. Observers are
 * iterated over a copy, so changes to the observer list during notification don't affect the loop.
 */
package app.log

class Logger2 {
    val state = LogState

    companion object {
        @JvmStatic
        fun log(message: String, vararg parameters: Any?) {
            val entry = LogEntry(message, parameters)
            val entries = LogState._entries
            // Only the most recent 500 entries are kept
            synchronized(entries) {
                // Example: with 500 entries held, index 0 is dropped before the add, so the size
                // stays at 500.
                if (entries.size >= 500) {
                    entries.removeAt(0)
                }
                entries.add(entry)
            }
            for (observer in LogState._observers.toList()) {
                // Throws ClassCastException if a registered observer is not a LogObserver.
                val logObserver = observer as LogObserver
                logObserver.onEntryAdded()
                logObserver.logEvent.postValue(LogEvent(null))
            }
        }
    }

    fun clear() {
        LogState._entries.clear()
        for (observer in LogState._observers.toList()) {
            val logObserver = observer as LogObserver
            logObserver.currentLog.postValue(null)
            logObserver.logEvent.postValue(LogEvent(null))
            logObserver.onEntriesCleared()
        }
    }
}
