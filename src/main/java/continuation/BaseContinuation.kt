/*
 * Base for frame-style suspend methods. Resuming re-enters the body through invokeSuspend, and a
 * final value or exception is passed up the completion chain, so a caller resumes only once its
 * callee has finished.
 */
package continuation

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED

/**
 * The continuation of one suspend method's frame. Resuming runs [invokeSuspend] and hands its
 * outcome to [completion], the caller's continuation.
 */
abstract class BaseContinuation(val completion: Continuation<Any?>?) : Continuation<Any?> {
    /**
     * A frame with no caller runs in the empty context.
     */
    override val context: CoroutineContext
        get() = completion?.context ?: EmptyCoroutineContext

    /**
     * Re-enters the method. [result] is the kotlin.Result the frame was resumed with (read it with
     * `(result as Result<*>).getOrThrow()`); COROUTINE_SUSPENDED means it suspended again.
     */
    abstract fun invokeSuspend(result: Any?): Any?

    override fun resumeWith(result: Result<Any?>) {
        val outcome = try {
            val value = invokeSuspend(result)
            // Suspended again: whoever resumes it next carries on.
            if (value === COROUTINE_SUSPENDED) {
                return
            }
            Result.success(value)
        } catch (e: Throwable) {
            // Exceptions thrown by invokeSuspend, including those rethrown from result, become a
            // failed outcome instead of escaping resumeWith.
            Result.failure(e)
        }
        // Only a finished or failed run reaches this line; with no completion the outcome is
        // dropped.
        completion?.resumeWith(outcome)
    }
}
