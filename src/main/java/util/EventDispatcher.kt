/*
 * Wraps the value in a new Event each time, so every dispatch is handled once, even when it equals
 * the previous value.
 */
package util

import androidx.lifecycle.MutableLiveData
import viewmodel.Event

object EventDispatcher {
    // Hands the value to the observers of target as a new event.
    fun <T> dispatch(value: T?, target: MutableLiveData<Event<T>>) {
        target.value = Event(value)
    }
}
