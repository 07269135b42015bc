// Stand-in for Google Play services' Task: every task here is already complete and successful.
package com.google.android.gms.tasks

class Task<T>(val result: T) {
    /**
     * Runs the listener at once, unlike Play services, which schedules it on the main thread.
     */
    fun addOnCompleteListener(listener: (Task<T>) -> Unit): Task<T> = apply { listener(this) }

    fun addOnSuccessListener(listener: (T) -> Unit): Task<T> = apply { listener(result) }
}
