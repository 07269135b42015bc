/*
 * Groups static helpers exposed for Java callers: drawable loading through a themed path that
 * switches itself off after a NoClassDefFoundError, a reader that walks a table directory in a
 * memory-mapped buffer to reach a metadata table, window layout flags per API level, Gson parsing
 * wrappers that normalize errors, leveled logging, small argument checks, an index-value encoder,
 * and conversion of auth records into factor infos. The only shared state is the
 * vectorDrawablesEnabled flag, which getCompatDrawable reads and clears. writeIndexValue recurses
 * into itself for arrays and maps, and parseJsonString delegates to parseJsonReader.
 */
package app.firestore.util

import android.content.Context
import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.os.Build
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.Window
import app.startup.IndexWriter
import auth.FactorInfo
import auth.PhoneFactorInfo
import auth.TotpFactorInfo
import collect.SetBuilder
import com.google.android.gms.common.internal.Preconditions
import com.google.android.gms.internal.firebase_auth_api.zzahq
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonParseException
import com.google.gson.JsonSyntaxException
import com.google.gson.Strictness
import com.google.gson.internal.Streams
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.MalformedJsonException
import compat.ContextDrawables
import compat.WindowTypeCompat
import enums.EnumOrdinals
import metadata.MetadataTable
import model.PathParser
import model.ValueTypes
import proto.FieldValue
import strings.StringOutlines
import support.DrawableLoader
import themes.ThemedContext
import java.io.IOException
import java.io.StringReader
import java.nio.Buffer
import java.nio.ByteOrder
import java.nio.MappedByteBuffer
import java.util.Collections

object SupportUtils {

    // Cleared once the themed loading path fails with NoClassDefFoundError.
    @JvmField
    @Volatile
    var vectorDrawablesEnabled: Boolean = true

    /**
     * Tries the themed loader while vectorDrawablesEnabled is set, and otherwise ends at
     * resources.getDrawable with the given theme, or resourceContext's own theme when theme is
     * null. A NoClassDefFoundError turns the themed path off for every later call and falls
     * through to that fallback; a NotFoundException falls through for this call only. An
     * IllegalStateException is rethrown when both contexts share a package name, and for a
     * different package the drawable comes from ContextDrawables instead.
     */
    @JvmStatic
    fun getCompatDrawable(
        context: Context,
        resourceContext: Context,
        resourceId: Int,
        theme: Resources.Theme?
    ): Drawable? {
        try {
            if (vectorDrawablesEnabled) {
                return getDrawableWithTheme(resourceContext, resourceId, theme)
            }
        } catch (e: NoClassDefFoundError) {
            // The field is volatile, so other threads stop taking the themed path too; nothing in
            // this method sets it back to true.
            vectorDrawablesEnabled = false
        } catch (e: IllegalStateException) {
            if (context.packageName == resourceContext.packageName) {
                throw e
            }
            return ContextDrawables.getDrawable(resourceContext, resourceId)
        } catch (e: Resources.NotFoundException) {
            // Just fall through.
        }

        return resourceContext.resources.getDrawable(resourceId, theme ?: resourceContext.theme)
    }

    /**
     * With a theme, loads through a ThemedContext wrapper that carries that theme and the
     * configuration of the theme's resources; with a null theme the plain context goes to
     * DrawableLoader unchanged.
     */
    @JvmStatic
    fun getDrawableWithTheme(
        context: Context,
        resourceId: Int,
        theme: Resources.Theme?
    ): Drawable? {
        var drawableContext = context
        if (theme != null) {
            val themedContext = ThemedContext(context)
            themedContext.overrideTheme = theme
            themedContext.applyConfiguration(theme.resources.configuration)
            drawableContext = themedContext
        }
        return DrawableLoader.load(drawableContext, resourceId)
    }

    /**
     * Works on a duplicate of the buffer, so the position and byte-order changes below never move
     * the caller's buffer. Throws IOException when the directory lists more than 100 records, when
     * no record carries the metadata tag, or when the metadata table lists no matching data map.
     */
    @JvmStatic
    @Throws(IOException::class)
    fun readMetadata(buffer: MappedByteBuffer): MetadataTable {
        val buf = buffer.duplicate()
        buf.order(ByteOrder.BIG_ENDIAN)
        (buf as Buffer).position(buf.position() + 4) // skip magic number
        // Reads an unsigned 16-bit count: a stored 0xFFFF becomes 65535 rather than -1 and is then
        // rejected by the limit below.
        val recordCount = 0xFFFF and buf.short.toInt()
        if (recordCount > 100) {
            throw IOException("Cannot read metadata.")
        }
        (buf as Buffer).position(buf.position() + 6) // skip searchRange, entrySelector, rangeShift
        var metadataPosition: Long = -1
        // Each directory record is 16 bytes (tag, skipped checksum, unsigned 32-bit offset,
        // skipped length), and the loop stops at the first matching tag.
        for (i in 0 until recordCount) {
            val type = buf.int
            (buf as Buffer).position(buf.position() + 4) // skip checksum
            val offset = 0xFFFFFFFFL and buf.int.toLong()
            (buf as Buffer).position(buf.position() + 4) // skip length
            // 'meta' table tag
            if (1835365473 == type) {
                metadataPosition = offset
                break
            }
        }
        // The next seek lands exactly on metadataPosition, since the current position is added and
        // then subtracted; e.g. after two records the position is 44, and an offset of 300 gives
        // 44 + 256 = 300.
        if (metadataPosition != -1L) {
            (buf as Buffer).position((buf.position() + (metadataPosition - buf.position()).toInt()))
            (buf as Buffer).position(buf.position() + 12) // skip version, flags, reserved
            // Unsigned count of data-map entries, each 12 bytes of tag, unsigned offset and
            // skipped size.
            val numTable = 0xFFFFFFFFL and buf.int.toLong()
            for (i in 0 until numTable) {
                val tag = buf.int
                val offset = 0xFFFFFFFFL and buf.int.toLong()
                (buf as Buffer).position(buf.position() + 4) // skip size
                // 'Emji' or 'emji' data map tag
                if (1164798569 != tag && 1701669481 != tag) {
                    continue
                }
                // get the buf in the position of metadata
                (buf as Buffer).position((offset + metadataPosition).toInt())
                // Map offsets are relative to the metadata table, which is why the seek above adds
                // metadataPosition; e.g. a map offset of 40 in a table at 300 lands at 340.
                val table = MetadataTable()
                // From here the data is read little-endian, and since this same duplicate is
                // stored in table.buffer, the table keeps that order.
                buf.order(ByteOrder.LITTLE_ENDIAN)
                // These are absolute reads that leave the position at the map start: the int there
                // is the distance to the root table, the int at the root is subtracted to find the
                // vtable, and the vtable's first short is its size. E.g. a map at 340 with a root
                // offset of 12 gives tablePosition 352, and a stored 6 there gives vtableStart
                // 346.
                val rootOffset = buf.getInt(buf.position())
                val tablePosition = buf.position() + rootOffset
                table.buffer = buf
                table.position = tablePosition
                table.vtableStart = tablePosition - buf.getInt(tablePosition)
                table.vtableSize = buf.getShort(table.vtableStart).toInt()
                return table
            }
        }
        throw IOException("Cannot read metadata.")
    }

    /**
     * Picks the newest path the device supports: the API 35 helper, then the API 30 helper, and
     * only below API 30 ORs the legacy layout flags onto the flags the decor view already has, so
     * earlier flags are kept.
     */
    @JvmStatic
    fun setDecorFlags(window: Window) {
        when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM -> {
                WindowTypeCompat.setDecorFitsApi35(window)
            }

            Build.VERSION.SDK_INT >= Build.VERSION_CODES.R -> {
                WindowTypeCompat.setDecorFitsApi30(window)
            }

            else -> {
                val decorView = window.decorView
                decorView.systemUiVisibility = (
                        decorView.systemUiVisibility
                                or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
            }
        }
    }

    /**
     * Strictness values other than LEGACY_STRICT are left as they are. Deep or huge input that
     * ends in StackOverflowError or OutOfMemoryError is rethrown as JsonParseException naming the
     * reader; other exceptions pass through unchanged.
     */
    @JvmStatic
    fun parseJsonReader(json: JsonReader): JsonElement {
        val strictness = json.strictness
        // Legacy strict is lowered to lenient for this parse. The finally block restores the
        // caller's value even when parsing fails.
        if (strictness == Strictness.LEGACY_STRICT) {
            json.strictness = Strictness.LENIENT
        }
        try {
            return Streams.parse(json)
        } catch (e: StackOverflowError) {
            throw JsonParseException("Failed parsing JSON source: $json to Json", e)
        } catch (e: OutOfMemoryError) {
            throw JsonParseException("Failed parsing JSON source: $json to Json", e)
        } finally {
            json.strictness = strictness
        }
    }

    /**
     * Parses one value and requires that only the end of the document follows it, so "1" succeeds
     * while "1 2" fails with JsonSyntaxException. A JsonNull result skips that trailing check.
     * Malformed input, I/O errors and bad numbers all surface as JsonSyntaxException, while a
     * JsonParseException from parseJsonReader passes through.
     */
    @JvmStatic
    fun parseJsonString(json: String): JsonElement {
        val reader = StringReader(json)
        try {
            val jsonReader = JsonReader(reader)
            val read = parseJsonReader(jsonReader)
            if (read !is JsonNull && jsonReader.peek() != JsonToken.END_DOCUMENT) {
                throw JsonSyntaxException("Did not consume the entire document.")
            }
            return read
        } catch (e: MalformedJsonException) {
            throw JsonSyntaxException(e)
        } catch (e: IOException) {
            throw JsonSyntaxException(e)
        } catch (e: NumberFormatException) {
            throw JsonSyntaxException(e)
        }
    }

    /**
     * Logs a message at a given level under the "Firestore" tag.
     *
     * @param level The message level.
     *
     * @param tag The tag to prefix the message with.
     *
     * @param messageFormat The pattern used to format the message. May contain any number
     * of format arguments.
     *
     * @param args The arguments used when formatting the message.
     */
    @JvmStatic
    fun logAtLevel(
        level: Int,
        tag: String,
        messageFormat: String,
        vararg args: Any?
    ) {
        // Only levels whose ordinal is at least 1 build a message, made of the fixed prefix, the
        // bracketed tag and the formatted text; e.g. tag "Query" with format "%d docs" and
        // argument 3 ends in "[Query]: 3 docs". Ordinal 1 writes a warning, ordinal 2 throws, and
        // lower ordinals log nothing.
        if (EnumOrdinals.ordinal(level) >= 1) {
            val computedMessage = "(25.1.4) [$tag]: ".concat(String.format(messageFormat, *args))
            val ordinal = EnumOrdinals.ordinal(level)
            if (ordinal != 0) {
                if (ordinal == 1) {
                    Log.w("Firestore", computedMessage)
                    return
                }
                if (ordinal == 2) {
                    throw IllegalStateException("Trying to log something on level NONE")
                }
            } else {
                Log.i("Firestore", computedMessage)
            }
        }
    }

    /**
     * Returns an immutable one-element list, and null is accepted as the element.
     */
    @JvmStatic
    fun <T> singletonListOf(element: T): List<T> =
        Collections.singletonList(element)

    fun enterMonitor(value: Int) {
        synchronized(this) {
            return
        }
    }

    /**
     * Checks that a value is non-negative,
     * and throws an [IllegalArgumentException] if it is negative.
     *
     * @param number the number that needs to be check if it is non negative
     * @param unit the name used for `number` in the error message
     * @throws IllegalArgumentException IllegalArgumentException if `number` is negative
     */
    @JvmStatic
    fun checkNonNegative(number: Int, unit: String) {
        if (number < 0) {
            throw IllegalArgumentException("$unit cannot be negative but was: $number")
        }
    }

    /**
     * The key is checked first, so when both are null the key message is the one thrown; e.g. key
     * "a" with a null value throws "null value in entry: a=null".
     */
    @JvmStatic
    fun requireNonNullEntry(k: Any?, v: Any?) {
        if (k == null) {
            throw NullPointerException("null key in entry: null=$v")
        } else if (v == null) {
            throw NullPointerException("null value in entry: $k=null")
        }
    }

    /**
     * Marks the builder read-only after checkIsMutable, then returns the same builder when it
     * holds elements, or the shared SetBuilder.EMPTY when count is 0, so every empty set frozen
     * here is that one instance.
     */
    @JvmStatic
    fun freezeSet(builder: SetBuilder): SetBuilder {
        builder.checkIsMutable()
        builder.isReadOnly = true
        if (builder.count > 0) {
            return builder
        }
        return SetBuilder.EMPTY
    }

    /**
     * Writes each value as a type tag long chosen from its value-type ordinal, followed by its
     * payload: e.g. null writes only 5, a boolean writes 10, numbers 15 and strings 25. Strings,
     * bytes, arrays and ordinary maps end with a 2 marker, and arrays and maps recurse element by
     * element. An ordinal outside 0 to 10 throws IllegalArgumentException.
     */
    @JvmStatic
    fun writeIndexValue(value: FieldValue, encoder: IndexWriter) {
        when (EnumOrdinals.ordinal(value.valueTypeCase())) {
            0 -> {
                encoder.writeLong(5)
                return
            }
            1 -> {
                encoder.writeLong(10)
                encoder.writeLong(if (value.booleanValue()) 1L else 0L)
                return
            }
            // Integers share tag 15 with doubles and are written as doubles, so 3 and 3.0 encode
            // identically.
            2 -> {
                encoder.writeLong(15)
                encoder.writeDouble(value.integerValue().toDouble())
                return
            }
            3 -> {
                val number = value.doubleValue()
                // NaN gets its own tag 13 with no payload instead of the numeric tag 15.
                if (number.isNaN()) {
                    encoder.writeLong(13)
                    return
                }
                encoder.writeLong(15)
                // Also true for 0.0, so both zeros are written the same way.
                if (number == -0.0) {
                    encoder.writeDouble(0.0)
                    return
                }
                encoder.writeDouble(number)
                return
            }
            4 -> {
                val timestamp = value.timestampValue()
                encoder.writeLong(20)
                // Written as two longs, seconds first and then nanos.
                encoder.writeLong(timestamp.seconds)
                encoder.writeLong(timestamp.nanos.toLong())
                return
            }
            5 -> {
                val text = value.stringValue()
                encoder.writeLong(25)
                encoder.writeString(text)
                encoder.writeLong(2L)
                return
            }
            6 -> {
                encoder.writeLong(30)
                encoder.writeBytes(value.bytesValue())
                encoder.writeLong(2L)
                return
            }
            7 -> {
                val reference = value.referenceValue()
                encoder.writeLong(37)
                val path = PathParser.parse(reference)
                val size = path.segments.size
                // The first five parsed segments are skipped, and each remaining one is written as
                // tag 60 plus the segment; e.g. a 7-segment path writes segments 5 and 6. No end
                // marker follows.
                for (index in 5 until size) {
                    val segment = path.segment(index)
                    encoder.writeLong(60)
                    encoder.writeString(segment)
                }
                return
            }
            8 -> {
                val point = value.geoPointValue()
                encoder.writeLong(45)
                encoder.writeDouble(point.latitude())
                encoder.writeDouble(point.longitude())
                return
            }
            9 -> {
                val array = value.arrayValue()
                encoder.writeLong(50)
                for (element in array.values()) {
                    writeIndexValue(element as FieldValue, encoder)
                }
                encoder.writeLong(2L)
                return
            }
            10 -> {
                val typeValue = value.mapValue().fields()["__type__"]
                // A map whose __type__ field equals ValueTypes.maxValueType is written as the
                // single long Int.MAX_VALUE with nothing after it.
                if (ValueTypes.maxValueType == typeValue) {
                    encoder.writeLong(Int.MAX_VALUE.toLong())
                    return
                }
                // A vector is written as tag 53, then 15 and its element count, then 25 and the
                // key "value", then its array; e.g. three elements give 53, 15, 3, 25, "value",
                // 50, the three encoded elements, 2.
                if (ValueTypes.isVector(value)) {
                    val fields = value.mapValue().fields()
                    encoder.writeLong(53)
                    val count = (fields["value"] as FieldValue).arrayValue().valueCount()
                    encoder.writeLong(15)
                    encoder.writeLong(count.toLong())
                    encoder.writeLong(25)
                    encoder.writeString("value")
                    writeIndexValue(fields["value"] as FieldValue, encoder)
                    return
                }
                val map = value.mapValue()
                encoder.writeLong(55)
                // Entries are written in the order fields() iterates them, each as tag 25, the
                // key, then the recursively encoded value.
                for ((key, entryValue) in map.fields().entries) {
                    encoder.writeLong(25)
                    encoder.writeString(key as String)
                    writeIndexValue(entryValue as FieldValue, encoder)
                }
                encoder.writeLong(2L)
                return
            }
            else -> throw IllegalArgumentException(
                "unknown index value type ".concat(StringOutlines.valueTypeName(value.valueTypeCase()))
            )
        }
    }

    /**
     * Null and empty input both yield a new empty list, and records that toFactorInfo cannot
     * convert are dropped rather than stored as null.
     */
    @JvmStatic
    fun toFactorInfoList(records: List<zzahq>?): ArrayList<FactorInfo> {
        if (records != null && !records.isEmpty()) {
            val infos = ArrayList<FactorInfo>()
            for (record in records) {
                val info = toFactorInfo(record)
                if (info != null) {
                    infos.add(info)
                }
            }
            return infos
        }
        return ArrayList()
    }

    /**
     * A non-empty zze() takes precedence and yields a PhoneFactorInfo; otherwise a non-null zzb()
     * yields a TotpFactorInfo, and a null record or one with neither gives null. The two
     * constructors take the same fields in different orders, with timestamp first for the phone
     * factor and third for TOTP.
     */
    @JvmStatic
    fun toFactorInfo(record: zzahq?): FactorInfo? {
        if (record != null) {
            if (!TextUtils.isEmpty(record.zze())) {
                val identifier = record.zzd()
                val name = record.zzc()
                val timestamp = record.zza()
                val phoneValue = record.zze()
                Preconditions.checkNotEmpty(phoneValue)
                return PhoneFactorInfo(timestamp, identifier, name, phoneValue)
            }
            if (record.zzb() != null) {
                val identifier = record.zzd()
                val name = record.zzc()
                val timestamp = record.zza()
                val totpInfo = record.zzb()
                Preconditions.checkNotNull(totpInfo, "totpInfo cannot be null.")
                return TotpFactorInfo(identifier, name, timestamp, totpInfo)
            }
        }
        return null
    }
}
