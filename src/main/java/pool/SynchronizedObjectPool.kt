/*
 * Serializes ObjectPool's acquire and release by running each base call while holding the monitor
 * of lock.
 */
package pool

/**
 * Synchronized object pool.
 */
class SynchronizedObjectPool(maxSize: Int) : ObjectPool(maxSize) {
    val lock = Any()

    override fun acquire(): Any? {
        synchronized(lock) {
            return super.acquire()
        }
    }

    override fun release(instance: Any): Boolean {
        synchronized(lock) {
            return super.release(instance)
        }
    }
}
