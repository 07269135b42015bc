// Stand-in for Firebase Crashlytics: recorded exceptions are kept and logged here, not uploaded.
package com.google.firebase.crashlytics

import android.util.Log
import com.google.firebase.Firebase

class FirebaseCrashlytics {
    val recorded = mutableListOf<Throwable>()

    fun recordException(throwable: Throwable) {
        recorded.add(throwable)
        Log.w("Crashlytics", "recorded", throwable)
    }

    companion object {
        val instance = FirebaseCrashlytics()
    }
}

val Firebase.crashlytics: FirebaseCrashlytics get() = FirebaseCrashlytics.instance
