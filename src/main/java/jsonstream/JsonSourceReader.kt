package jsonstream

import com.google.gson.Strictness
import com.google.gson.stream.JsonReader
import java.io.Reader

/** Gson's syntax error for a malformed document. */
typealias MalformedSourceException = com.google.gson.stream.MalformedJsonException

/**
 * Gson's JsonReader with its strictness and tokens as ints (ordinal + 1): strictness 1 lenient,
 * 2 legacy strict, 3 strict; token 10 is the end of the document.
 */
class JsonSourceReader(source: Reader) {
    val reader = JsonReader(source)

    var strictness: Int
        get() = reader.strictness.ordinal + 1
        set(value) = applyStrictness(value)

    fun applyStrictness(value: Int) {
        reader.strictness = Strictness.entries[value - 1]
    }

    /** The kind of the next token without consuming it. */
    fun peekToken(): Int = reader.peek().ordinal + 1

    override fun toString(): String = reader.toString()
}
