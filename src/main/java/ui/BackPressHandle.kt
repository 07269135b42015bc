/*
 * consumed only ever goes from false to true; nothing resets it.
 */
package ui

// One back press, handled by the first handler that consumes it.
class BackPressHandle {
    var consumed = false
        private set

    fun consume() {
        consumed = true
    }
}
