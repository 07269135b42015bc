/*
 * Holds the log's entries and observers as one process-wide singleton, shared by every observer.
 */
package app.log

import java.util.concurrent.CopyOnWriteArrayList

/**
 * The shared log: its entries and the observers that show it.
 */
object LogState {
    val _entries = ArrayList<LogEntry>()
    val _observers = CopyOnWriteArrayList<Any>()
}
