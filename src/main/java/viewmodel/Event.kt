/*
 * Lets one-shot LiveData messages, such as toasts and page scripts, be handled once, even when an
 * observer receives the same Event again.
 */
package viewmodel

/**
 * A value handed on once: the first getContentIfNotHandled() gives it, later calls give null.
 */
open class Event<out T>(private val content: T?) {
    var hasBeenHandled = false
        private set

    fun getContentIfNotHandled(): T? {
        if (hasBeenHandled) return null
        hasBeenHandled = true
        return content
    }
}
