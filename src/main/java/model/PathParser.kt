/*
 * Splits slash-separated paths into non-empty segments that can be read by index.
 */
package model

/** Splits a resource path ("projects/p/databases/d/documents/c/id") into its segments. */
object PathParser {
    class ResourcePath(val segments: List<String>) {
        /**
         * Throws IndexOutOfBoundsException past the last segment; "/a//b/" gives a and b, so
         * segment(1) is b.
         */
        fun segment(index: Int): String = segments[index]
    }

    @JvmStatic
    fun parse(path: String): ResourcePath =
        // Empty pieces from leading, trailing or doubled slashes are dropped.
        ResourcePath(path.split('/').filter { it.isNotEmpty() })
}
