package app.firestore.util

/** Java's String.concat, which Kotlin's String does not expose. */
internal fun String.concat(other: String): String = this + other
