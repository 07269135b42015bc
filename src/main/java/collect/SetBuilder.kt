/*
 * Keeps elements in insertion order behind a read-only flag; once the flag is set, checkIsMutable
 * throws.
 */
package collect

/** A set that is filled and then frozen read-only (SupportUtils.freezeSet). */
class SetBuilder {
    private val elements = LinkedHashSet<Any?>()

    var isReadOnly: Boolean = false

    val count: Int
        get() = elements.size

    /** Throws once the set has been frozen. */
    fun checkIsMutable() {
        if (isReadOnly) {
            throw UnsupportedOperationException("The set is read-only.")
        }
    }

    companion object {
        /** The shared frozen empty set. */
        @JvmField
        val EMPTY = SetBuilder().apply { isReadOnly = true }
    }
}
