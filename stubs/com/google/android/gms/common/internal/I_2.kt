// Stand-in for Google Play services' argument checks (com.google.android.gms.common.internal
// Preconditions, obfuscated as I_2): not empty (e) and not null (i).
package com.google.android.gms.common.internal

object I_2 {
    /** Returns the string, or throws when it is null or empty. */
    @JvmStatic
    fun e(value: String?): String {
        if (value.isNullOrEmpty()) {
            throw IllegalArgumentException("Given String is empty or null")
        }
        return value
    }

    /** Returns the reference, or throws NullPointerException with the message when it is null. */
    @JvmStatic
    fun <T> i(reference: T?, message: Any): T {
        if (reference == null) {
            throw NullPointerException(message.toString())
        }
        return reference
    }
}
