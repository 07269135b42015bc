/*
 * Checks Logger2 and LogState: the entry list is capped, observers are notified through the main
 * looper, clearing empties both, and LogEntry formats its time and compares by content. LogState
 * is shared static state, so every test clears it and removes its observer.
 */
package app.log

import android.os.Looper.getMainLooper
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers.setField
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class LogTest {
  @Test fun keeps500NotifiesAndClears() {
    val o = LogObserver()
    val idle = { shadowOf(getMainLooper()).idle() }
    Logger2().clear()
    try {
      // 501 messages plus "last" make 502, and the cap of 500 drops m0 and m1, so m2 comes first.
      for (i in 0..500) Logger2.log("m$i")
      // The observer is added late yet still sees "last", because delivery is posted to the main
      // looper and runs at idle.
      LogState._observers.add(o)
      Logger2.log("last", 1)
      idle()
      assertEquals(listOf(500, "m2"), listOf(LogState._entries.size, LogState._entries[0].message))
      assertTrue(o.currentLog.value!!.endsWith(" last") && o.logEvent.value != null)
      // Clearing also resets the observer's text to null once the looper runs.
      Logger2().clear()
      idle()
      assertTrue(LogState._entries.isEmpty() && o.currentLog.value == null)
    } finally { LogState._observers.remove(o); Logger2().clear() }
  }

  @Test fun entryTimeAndEquality() {
    // Calendar fields 11, 12 and 13 are the hour of day, minute and second, so formatTime gives
    // "13:05:09".
    val t = Calendar.getInstance().apply { set(11, 13); set(12, 5); set(13, 9) }.timeInMillis
    // The timestamp is forced so that only the arguments differ. a and b hold separate arrays with
    // equal contents.
    val (a, b, c) = listOf(1, 1, 2).map { LogEntry("x", arrayOf(it, "p")).also { e -> setField(e, "timestamp", t) } }
    assertEquals("13:05:09", a.formatTime())
    assertEquals(a, b); assertEquals(a.hashCode(), b.hashCode())
    assertNotEquals(a, c)
    // An entry left with its own creation time differs from a, so the timestamp takes part in
    // equality.
    assertNotEquals(a, LogEntry("x", arrayOf(1, "p")))
  }
}
