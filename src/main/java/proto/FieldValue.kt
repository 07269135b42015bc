/*
 * Wraps one document value as a Kind tag and an untyped payload. The typed accessors cast the
 * payload back, so the caller must check kind first. Arrays and maps hold further FieldValues.
 * Equality compares kind and payload together, which ValueTypes relies on to match its tags.
 */
package proto

/**
 * A document value: its kind and the payload of that kind (Boolean, Long, Double, Timestamp,
 * String, ByteArray, reference path String, GeoPoint, ArrayValue or MapValue; null for NULL).
 */
data class FieldValue(val kind: Kind, val value: Any? = null) {
    /**
     * valueTypeCase and StringOutlines depend on this order: NULL maps to 1, MAP to 11 and NOT_SET
     * to 12, so inserting or reordering constants changes those numbers.
     */
    enum class Kind { NULL, BOOLEAN, INTEGER, DOUBLE, TIMESTAMP, STRING, BYTES, REFERENCE, GEO_POINT, ARRAY, MAP, NOT_SET }

    /** Seconds and nanoseconds since the epoch. */
    data class Timestamp(val seconds: Long, val nanos: Int)

    data class GeoPoint(val lat: Double, val lng: Double) {
        fun latitude(): Double = lat
        fun longitude(): Double = lng
    }

    data class ArrayValue(val items: List<FieldValue>) {
        fun values(): List<FieldValue> = items
        fun valueCount(): Int = items.size
    }

    data class MapValue(val entries: Map<String, FieldValue>) {
        fun fields(): Map<String, FieldValue> = entries
    }

    /** The kind as an int: ordinal + 1. */
    fun valueTypeCase(): Int = kind.ordinal + 1

    /**
     * Each accessor only casts the payload: if the payload holds another type, or null, the call
     * throws instead of converting.
     */
    fun booleanValue(): Boolean = value as Boolean
    fun integerValue(): Long = value as Long
    fun doubleValue(): Double = value as Double
    fun timestampValue(): Timestamp = value as Timestamp
    fun stringValue(): String = value as String
    fun bytesValue(): ByteArray = value as ByteArray
    fun referenceValue(): String = value as String
    fun geoPointValue(): GeoPoint = value as GeoPoint
    fun arrayValue(): ArrayValue = value as ArrayValue
    fun mapValue(): MapValue = value as MapValue
}
