/*
 * Checks the numbered kinds of KoinModules, ModuleAction, ModuleConfigurer and DefinitionFactory.
 * Each constructor's integer picks a behaviour, and invoking the object runs it. m matches
 * "{a,b|c}", whose group holds the options a, b and c used by the rotation and random-pick kinds.
 */
package app.startup

import android.app.Dialog
import app.coroutine.ThreadState
import com.velrifen.service.DtVpnService
import config.AppConfig
import kotlinx.coroutines.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import rotation.Rotation
import screens.*
import servers.*
import ui.BackPressHandle
import java.net.URISyntaxException
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.*
import kotlin.jvm.internal.Ref

@RunWith(RobolectricTestRunner::class)
class StartupKindsTest {
  private val app = RuntimeEnvironment.getApplication()
  private val m = Regex("\\{(.*)\\}").find("{a,b|c}")

  @Test fun buildHostRequest() {
    assertEquals("h.example", KoinModules.buildHostRequest(-1, "h.example").authority)
    // An authority that is not valid raises IllegalArgumentException and keeps the
    // URISyntaxException as its cause.
    val e = assertThrows(IllegalArgumentException::class.java) { KoinModules.buildHostRequest(1, "a b") }
    assertTrue(e.cause is URISyntaxException)
  }

  @Test fun groupLookupAndRotation() {
    // Kind 1 returns the matcher's group with the given number: group 2 of "ab" is "b".
    assertEquals("b", ModuleAction("(a)(b)".toPattern().matcher("ab").apply { find() }, 1)(2))
    // Rotation positions are shared static state, and clearing them makes the sequence start
    // fresh.
    Rotation.positions.clear()
    val r = Ref.IntRef()
    // The Ref is reset before each call, yet the picks still advance b, c, a, so the position
    // lives in Rotation.positions.
    assertEquals(listOf("b", "c", "a"), List(3) { r.element = 0; ModuleAction(r, 2)(m) })
    // The Ref reads 1 after a and 2 after b. A match with a single option always returns it.
    assertEquals(listOf(1, "b", 2, "x"), listOf(r.element, ModuleAction(r, 2)(m), r.element, ModuleAction(r, 2)(Regex("(x)").find("x"))))
  }

  @Test fun pingSettingAndBackDialogs() {
    ModuleAction(Robolectric.buildService(DtVpnService::class.java).get(), 3)(7L)
    val i = Shadows.shadowOf(app).broadcastIntents.last()
    // The ping value 7 is sent as the two-digit text "07".
    assertEquals(listOf("DT_ACTION_SERVICE", "MSG_PING_RESULT", "07"), listOf(i.action, i.getStringExtra("message"), i.getStringExtra("text")))
    val b = AtomicBoolean(true)
    // Kind 4 copies APP_DIALOG_ERROR_ENABLED into the flag, and a missing key gives false.
    ModuleAction(b, 4)(AppConfig(emptyMap())); assertFalse(b.get())
    ModuleAction(b, 4)(AppConfig(mapOf("APP_DIALOG_ERROR_ENABLED" to true))); assertTrue(b.get())
    for (k in 5..6) {
      val d = Dialog(app)
      val s: Any = if (k == 5) DialogScreen(d) else PromptScreen(d)
      val h = BackPressHandle()
      // Kinds 5 and 6 show the dialog and mark the back press consumed.
      ModuleAction(s, k)(h); assertTrue(d.isShowing && h.consumed)
      // A handle that is already consumed is ignored, so the dismissed dialog stays hidden until a
      // fresh handle arrives.
      d.dismiss(); ModuleAction(s, k)(h); assertFalse(d.isShowing)
      ModuleAction(s, k)(BackPressHandle()); assertTrue(d.isShowing)
    }
  }

  @Test fun configurerMappingsAndRandomPick() {
    assertEquals("lang: en", ModuleConfigurer(5)(mapOf("lang" to "en").entries.first()))
    // Kind 6 returns a dispatcher element unchanged and gives null for any other context element.
    assertSame(Dispatchers.IO, ModuleConfigurer(6)(Dispatchers.IO))
    assertNull(ModuleConfigurer(6)(CoroutineName("n")))
    // Kind 7 picks at random, so 60 draws are expected to hit all three options.
    assertEquals(setOf("a", "b", "c"), List(60) { ModuleConfigurer(7)(m) }.toSet())
    // An empty group yields an empty string.
    assertEquals("", ModuleConfigurer(7)(Regex("()").find("")))
  }

  @Test fun definitionFoldsAndSorters() {
    fun f(k: Int, a: Any?, b: Any?) = DefinitionFactory(k)(a, b)
    val n = CoroutineName("n")
    val t1 = ThreadLocal<Int>().asContextElement(1)
    val t2 = ThreadLocal<Int>().asContextElement(2)
    assertEquals(true, f(3, true, n))
    for (k in 4..5) assertSame(n, (f(k, EmptyCoroutineContext, n) as CoroutineContext)[CoroutineName])
    // Kind 6 adds one to the count for each element, so 2 becomes 3.
    assertEquals(3, f(6, 2, n))
    // Kind 7 keeps the first thread-context element it meets, turns a second one into the count 2
    // and adds one for each further one. Other elements leave the count alone, so 5 with a name
    // stays 5.
    assertEquals(listOf(t1, 2, 3, 5), listOf(f(7, 0, t1), f(7, t1, t2), f(7, 2, t1), f(7, 5, n)))
    // Kind 8 keeps the first thread-context element found and gives null when none is seen.
    assertEquals(listOf(t1, t1, null), listOf(f(8, null, t1), f(8, t1, t2), f(8, null, n)))
    val s = ThreadState()
    assertSame(s, f(9, s, n))
    // Kinds 10 and 11 subtract the sorters: 3 minus 5 is -2, and 5 minus 3 is 2.
    assertEquals(listOf(-2, 2), listOf(f(10, ServerGroup(sorter = 3), ServerGroup(sorter = 5)),
      f(11, ServerProfile(sorter = 5), ServerProfile(sorter = 3))))
  }
}
