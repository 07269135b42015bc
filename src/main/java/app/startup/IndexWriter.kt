package app.startup

/** Receives the parts of an encoded index value in order (SupportUtils.writeIndexValue). */
interface IndexWriter {
    fun writeLong(value: Long)

    fun writeDouble(value: Double)

    fun writeString(value: String)

    fun writeBytes(value: ByteArray)
}
