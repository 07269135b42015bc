/*
 * Shared between the watching worker and connect(); both fields are volatile so each thread sees
 * the other's writes.
 */
package threading

/** The worker watching a connected tunnel; connect() clears running and interrupts the thread. */
class ThreadGuard {
    @Volatile
    var running = false

    @Volatile
    var thread: Any? = null
}
