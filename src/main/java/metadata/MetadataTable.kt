/*
 * Holds mutable offsets into a ByteBuffer; a table is read relative to its position and its
 * vtable.
 */
package metadata

import java.nio.ByteBuffer

/** The root table of a font's emoji metadata: where it sits in the buffer and its vtable. */
class MetadataTable {
    var buffer: ByteBuffer? = null
    var position: Int = 0
    var vtableStart: Int = 0
    var vtableSize: Int = 0
}
