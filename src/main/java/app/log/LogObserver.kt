/*
 * Rebuilds the whole log text from LogState's shared entries each time one is added and posts it
 * to LiveData observers; clearing does nothing unless a subclass overrides it.
 */
package app.log

import androidx.lifecycle.MutableLiveData

/**
 * Shows the shared log: currentLog holds its entries as HTML lines, one per entry.
 */
open class LogObserver {
    val logEvent = MutableLiveData<LogEvent>()
    val currentLog = MutableLiveData<String?>()

    open fun onEntryAdded() {
        // The list is copied under its own lock and joined outside it.
        val lines = synchronized(LogState._entries) {
            LogState._entries.map { "${it.formatTime()} ${it.message}" }
        }
        currentLog.postValue(lines.joinToString("<br>"))
    }

    open fun onEntriesCleared() {}
}
