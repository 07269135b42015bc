/*
 * Maps a number from valueTypeCase back to its Kind name: 1 gives "NULL", 11 gives "MAP", and 0 or
 * 13 gives "null".
 */
package strings

import proto.FieldValue

object StringOutlines {
    /** The name of a value kind given as an int (ordinal + 1). */
    @JvmStatic
    fun valueTypeName(value: Int): String =
        FieldValue.Kind.entries.getOrNull(value - 1)?.name ?: "null"
}
