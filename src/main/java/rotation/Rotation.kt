/*
 * Holds one process-wide mutable map shared by all callers; it is a plain HashMap, so callers on
 * different threads must synchronize themselves.
 */
package rotation

object Rotation {
    // The last picked position for each occurrence.
    val positions = HashMap<Int, Int>()
}
