package text

import java.util.regex.Pattern
import mapping.TypeMapping

/**
 * Splitter class.
 */
class Splitter {
    val parts: ArrayList<Any?>

    /**
     * Construct a splitter with the given input and a default delimiter list.
     * @param input the input string
     */
    constructor(input: String) : this(input, "[,;#]")

    /**
     * Construct a splitter with the given input and delimiters.
     * @param input the input string
     * @param delimiters the delimiter string
     */
    constructor(input: String, delimiters: String) {
        parts = ArrayList()
        processSplit(input, delimiters)
    }

    /**
     * Construct a splitter with an empty parts list.
     */
    constructor(kind: Int) {
        parts = ArrayList()
    }

    /**
     * Construct a splitter over an existing parts list.
     * @param parts the list used as is
     */
    constructor(parts: ArrayList<Any?>) {
        this.parts = parts
    }

    /**
     * Process the split by delimiters.
     * @param input the input string
     * @param delimiters the delimiter string
     */
    private fun processSplit(input0: String, delimiters: String) {
        var input = input0
        if (input.startsWith("rotate=")) {
            input = input.removePrefix("rotate=")
        }

        // The delimiter string is a regex; the default "[,;#]" splits on any one of those
        // characters.
        val pattern = Pattern.compile(delimiters)
        val m = pattern.matcher(input)

        // With no match the whole input is one part, so empty input gives a single empty string.
        val inputParts: List<String> = if (!m.find()) {
            listOf(input)
        } else {
            val parts = ArrayList<String>(10)
            var index = 0
            do {
                parts.add(input.subSequence(index, m.start()).toString())
                index = m.end()
            } while (m.find())
            // The tail after the last match is always added, so adjacent or trailing delimiters
            // give empty parts: "rotate= a;;b," yields "a", "", "b", "".
            parts.add(input.subSequence(index, input.length).toString())
            parts
        }

        val tParts = ArrayList<Any?>((inputParts as List<Any?>?)!!.size)
        for (inputPart in inputParts) {
            tParts.add((inputPart as String).trim())
        }
        parts.addAll(tParts)
    }

    /**
     * Collects the target classes of the entries that map from [theClass]
     * to a subtype of [paClass]; if [theClass] already is one, only [paClass].
     * @param theClass the source class
     * @param paClass the wanted target class
     * @return the matching target classes, without duplicates
     */
    @Synchronized
    fun resolveTypes(
        theClass: Class<*>?,
        paClass: Class<*>
    ): java.util.ArrayList<Class<*>?> {
        val types = ArrayList<Class<*>?>()
        // theClass must be non-null; when it already is a paClass, parts is not consulted at all.
        if (paClass.isAssignableFrom(theClass!!)) {
            types.add(paClass)
        } else {
            // Requires parts to hold TypeMapping entries with non-null source and target classes;
            // a list filled by the string constructors holds Strings and fails this cast.
            for (`class`: TypeMapping in parts as ArrayList<TypeMapping>) {
                if (`class`.sourceClass!!.isAssignableFrom(theClass) && paClass.isAssignableFrom(`class`.targetClass!!)) {
                    // The linear contains check keeps first-seen order while dropping repeats.
                    if (!types.contains(`class`.targetClass)) {
                        types.add(`class`.targetClass!!)
                    }
                }
            }
        }
        return types
    }
}
