// Stand-in for Google Play services' argument checks (com.google.android.gms.common.internal
// Preconditions): not empty and not null.
package com.google.android.gms.common.internal

object Preconditions {
    /** Returns the string, or throws when it is null or empty. */
    @JvmStatic
    fun checkNotEmpty(value: String?): String {
        if (value.isNullOrEmpty()) {
            throw IllegalArgumentException("Given String is empty or null")
        }
        return value
    }

    /** Returns the reference, or throws NullPointerException with the message when it is null. */
    @JvmStatic
    fun <T> checkNotNull(reference: T?, message: Any): T {
        if (reference == null) {
            throw NullPointerException(message.toString())
        }
        return reference
    }
}
