/*
 * One functional interface lets a frame-based suspend method body be handed around and re-entered
 * by a single call.
 */
package app.coroutine

/**
 * A suspend method in frame form: it runs from [CoroutineFrame.label] with the frame's saved
 * locals and returns its value, or COROUTINE_SUSPENDED after saving them.
 */
fun interface CoroutineBody {
    fun execute(frame: CoroutineFrame): Any?
}
