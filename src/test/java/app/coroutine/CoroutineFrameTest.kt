/*
 * Drives a CoroutineFrame by hand. Its body reads the resumed Result from the frame, and any
 * return value other than COROUTINE_SUSPENDED is passed to the outer frame as a Result.
 */
package app.coroutine

import org.junit.Assert.*
import org.junit.Test
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED

class CoroutineFrameTest {
  @Test fun resumeRunsBodyWithResumedValue() {
    val seen = ArrayList<Any?>()
    // The outer frame records every result handed up to it and always suspends, so nothing resumes
    // past it.
    val outer = CoroutineFrame({ seen += it.result; COROUTINE_SUSPENDED }, null)
    val f = CoroutineFrame({
      val v = (it.result as Result<*>).getOrThrow()
      if (v == "wait") COROUTINE_SUSPENDED else "got $v"
    }, outer)
    // A suspending body hands nothing up and leaves the frame's label negative.
    f.resumeWith(Result.success("wait"))
    assertTrue(seen.isEmpty() && f.label < 0)
    val e = RuntimeException()
    // The frame can be resumed again: the value 1 comes out as a success holding "got 1".
    f.resumeWith(Result.success(1))
    // getOrThrow rethrows e inside the body, and the frame hands it up as a failure instead of
    // letting it escape.
    f.resumeWith(Result.failure(e))
    assertEquals(listOf(Result.success("got 1"), Result.failure<Any>(e)), seen)
  }
}
