package jsonparse

import com.google.gson.internal.Streams
import jsonstream.JsonSourceReader
import jsontree.TreeElement

object TreeParser {
    /** Reads the next value as a tree; an empty document gives JsonNull. */
    @JvmStatic
    fun parse(reader: JsonSourceReader): TreeElement = Streams.parse(reader.reader)
}
