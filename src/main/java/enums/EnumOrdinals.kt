/*
 * Turns a sent int back into an ordinal: 2 gives 1, and 0 gives -1.
 */
package enums

/** Enums travel as ints: ordinal + 1, so 0 can mean "none". */
object EnumOrdinals {
    @JvmStatic
    fun ordinal(value: Int): Int = value - 1
}
