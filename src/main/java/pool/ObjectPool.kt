package pool

import items.PooledItem

/**
 * A very basic thread-unsafe object pool.
 */
open class ObjectPool {
    /** Instance array. */
    val items: Array<Any?>

    /** The current pool size. */
    var size: Int = 0

    /**
     * Construct an object pool with a given size.
     * @param maxSize the maximum number of items in the pool
     */
    constructor(maxSize: Int) {
        if (maxSize <= 0) {
            throw IllegalArgumentException("The max pool size must be > 0")
        }
        items = arrayOfNulls<Any>(maxSize)
    }

   constructor() {
     /* default = 256 */
      items = arrayOfNulls<Any>(256)
   }

    /**
     * LIFO: hands back the most recently released item, or null when empty; slots below size never
     * hold null, so the cast holds.
     */
    open fun acquire(): Any? {
        if (size > 0) {
            val idx = size - 1
            val o = items[idx] as Any
            // Clearing the slot leaves the pool with no reference to an item it has handed out.
            items[idx] = null
            size--
            return o
        }
        return null
    }

    /**
     * Unlike release, this skips the duplicate scan and gives no signal when the pool is full.
     */
    fun push(instance: PooledItem) {
        if (size < items.size) {
            items[size++] = instance
        }
    }

    open fun release(instance: Any): Boolean {
        // Identity scan over the live slots, so releasing the same instance twice throws.
        for (i in 0 until size) {
            if (items[i] === instance) {
                throw IllegalStateException("Already in the pool!")
            }
        }
        if (size < items.size) {
            items[size++] = instance
            return true
        }
        return false
    }

}
