package jsontree

// The JSON tree is Gson's.
typealias TreeElement = com.google.gson.JsonElement
typealias TreeNull = com.google.gson.JsonNull
typealias TreeSyntaxException = com.google.gson.JsonSyntaxException
