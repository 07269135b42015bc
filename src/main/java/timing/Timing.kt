package timing

import org.koin.core.time.measureDuration

object Timing {
    // Runs the call and gives its duration in milliseconds.
    fun measureMillis(code: () -> Unit): Double = measureDuration(code)
}
