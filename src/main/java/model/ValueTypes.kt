/*
 * Recognises tagged map values by comparing the map's "__type__" entry with fixed STRING
 * FieldValues, relying on FieldValue data-class equality to match kind and payload together.
 */
package model

import proto.FieldValue

/** The special map values marked by their "__type__" field. */
object ValueTypes {
    /** The "__type__" of the sentinel that sorts after every other value. */
    @JvmField
    val maxValueType = FieldValue(FieldValue.Kind.STRING, "__max__")

    private val vectorType = FieldValue(FieldValue.Kind.STRING, "__vector__")

    /** A vector is a map with "__type__" "__vector__" and an array under "value". */
    @JvmStatic
    fun isVector(value: FieldValue): Boolean {
        if (value.kind != FieldValue.Kind.MAP) {
            return false
        }
        val fields = value.mapValue().fields()
        // Both entries are needed: a "__vector__" map whose "value" entry is missing or not an
        // ARRAY gives false.
        return fields["__type__"] == vectorType && fields["value"]?.kind == FieldValue.Kind.ARRAY
    }
}
