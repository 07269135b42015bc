package jsonerrors

/** Gson's error for a document that could not be turned into a tree. */
typealias TreeParseException = com.google.gson.JsonParseException
