package collect

/** A set that is filled and then frozen read-only (SupportUtils.freezeSet). */
class SetBuilder {
    private val elements = LinkedHashSet<Any?>()

    var isReadOnly: Boolean = false

    val count: Int
        get() = elements.size

    /** Adds an element while the set is still mutable; false when it was already there. */
    fun add(element: Any?): Boolean {
        checkIsMutable()
        return elements.add(element)
    }

    operator fun contains(element: Any?): Boolean = element in elements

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
