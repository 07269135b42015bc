/*
 * Tests ObjectPool(2): releasing a held object again throws, releasing into a full pool gives
 * false, acquire is last in, first out and then null, and capacity 0 throws.
 */
package pool

import org.junit.Assert.*
import org.junit.Test

class ObjectPoolTest {
  @Test fun lifoDoubleReleaseAndFull() {
    val p = ObjectPool(2)
    val a = Any(); val b = Any()
    assertTrue(p.release(a) && p.release(b))
    assertThrows(IllegalStateException::class.java) { p.release(a) }
    assertFalse(p.release(Any()))
    assertEquals(listOf(b, a, null), List(3) { p.acquire() })
    assertTrue(p.release(a))
    assertThrows(IllegalArgumentException::class.java) { ObjectPool(0) }
  }
}
