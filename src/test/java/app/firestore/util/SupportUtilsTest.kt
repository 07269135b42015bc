/*
 * Exercises SupportUtils under Robolectric: drawable fallbacks, reading a hand-built font's
 * metadata table, decor flags per API level, lenient JSON parsing, level-filtered logging,
 * argument checks and index-value encoding. Several tests change shared static state, such as
 * vectorDrawablesEnabled and SDK_INT. fails runs a block and returns the exception it must throw,
 * so one assertion can check the messages.
 */
package app.firestore.util

import android.app.Dialog
import android.content.ContextWrapper
import android.content.res.Resources
import android.os.Build
import android.view.View
import app.startup.IndexWriter
import auth.*
import collect.SetBuilder
import com.google.android.gms.internal.firebase_auth_api.zzahq
import com.google.gson.*
import com.google.gson.stream.JsonReader
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.shadows.ShadowLog
import org.robolectric.util.ReflectionHelpers
import proto.FieldValue
import proto.FieldValue.Kind.*
import java.io.*
import java.nio.*
import java.nio.channels.FileChannel

/**
 * Fails the test unless the block throws a T, and returns that throwable so its message can be
 * checked.
 */
private inline fun <reified T : Throwable> fails(noinline f: () -> Any?): T = assertThrows(T::class.java) { f() }
private val U = SupportUtils

@RunWith(RobolectricTestRunner::class)
class SupportUtilsTest {
  private val app = RuntimeEnvironment.getApplication()
  private val id = android.R.drawable.ic_delete

  /**
   * Only the first getResources call throws e and later calls succeed, so the fallback path in
   * getCompatDrawable can be observed.
   */
  class Ctx(val e: Throwable, val pkg: String) : ContextWrapper(RuntimeEnvironment.getApplication()) {
    var n = 0
    override fun getResources(): Resources = if (n++ == 0) throw e else super.getResources()
    override fun getPackageName() = pkg
  }

  @Test fun compatDrawableAndFallbacks() {
    assertNotNull(U.getCompatDrawable(app, app, id, app.theme))
    fun get(e: Throwable, pkg: String = app.packageName) = U.getCompatDrawable(app, Ctx(e, pkg), id, null)
    // An IllegalStateException is rethrown when the context's package is the app's own, but a
    // foreign package gets a drawable.
    fails<IllegalStateException> { get(IllegalStateException()) }
    assertNotNull(get(IllegalStateException(), "other"))
    assertNotNull(get(Resources.NotFoundException()))
    assertTrue(U.vectorDrawablesEnabled)
    // NoClassDefFoundError switches vectorDrawablesEnabled off for good, so finally restores it
    // for the other tests.
    try {
      assertNotNull(get(NoClassDefFoundError()))
      assertFalse(U.vectorDrawablesEnabled)
    } finally { U.vectorDrawablesEnabled = true }
  }

  /**
   * Builds a 96-byte font: a header with the table count, a table record at 28 tagged meta that
   * points to 44, and at 56 two data maps, the second with offset 40. From there the reader
   * reaches 84 (44 plus 40), adds the little-endian root offset 8 to get 92, and subtracts the 4
   * stored at 92 to get vtable 88, whose first short is 6.
   */
  private fun font(count: Int, meta: Int = 0x6D657461): MappedByteBuffer {
    val b = ByteBuffer.allocate(96).putInt(0x10000).putShort(count.toShort())
    b.position(28); b.putInt(meta).putInt(0).putInt(44)
    b.position(56); b.putInt(2).putInt(1).putInt(0).putInt(0).putInt(0x456D6A69).putInt(40)
    b.order(ByteOrder.LITTLE_ENDIAN).putInt(84, 8).putInt(92, 4).putShort(88, 6)
    val f = File.createTempFile("font", null).apply { writeBytes(b.array()); deleteOnExit() }
    return RandomAccessFile(f, "r").channel.use { it.map(FileChannel.MapMode.READ_ONLY, 0, 96) }
  }

  @Test fun readMetadata() {
    val buf = font(2)
    val t = U.readMetadata(buf)
    // The final 0 shows that readMetadata leaves the caller's buffer at position 0.
    assertEquals(listOf(92, 88, 6, 0), listOf(t.position, t.vtableStart, t.vtableSize, buf.position()))
    // A table count of 101 is rejected, and so is a record whose tag is not meta.
    fails<IOException> { U.readMetadata(font(101)) }
    fails<IOException> { U.readMetadata(font(2, 0x68656164)) }
  }

  @Test fun decorFlagsPerApi() {
    val w = List(3) { Dialog(app).window!! }
    val d = w[2].decorView.apply { systemUiVisibility = View.SYSTEM_UI_FLAG_LOW_PROFILE }
    // Windows at levels 35 and 30 stop fitting system windows, while the one at 29 keeps fitting
    // them and gets 0x700 ORed onto its existing low-profile flag.
    for ((i, sdk) in listOf(35, 30, 29).withIndex()) {
      ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", sdk)
      U.setDecorFlags(w[i])
    }
    assertEquals(listOf(false, false, true), w.map { it.decorFitsSystemWindows() })
    assertEquals(View.SYSTEM_UI_FLAG_LOW_PROFILE or 0x700, d.systemUiVisibility)
  }

  @Test fun parseJson() {
    // Unquoted keys and surrounding spaces are accepted, and the result is printed back in normal
    // form.
    assertEquals("{\"a\":[1]}", U.parseJsonString(" {a:[1]} ").toString())
    assertSame(JsonNull.INSTANCE, U.parseJsonString("null"))
    // Trailing values and unclosed objects both throw JsonSyntaxException.
    for (s in listOf("1 2", "{")) fails<JsonSyntaxException> { U.parseJsonString(s) }
    val r = JsonReader(StringReader("{a:1}")).apply { strictness = Strictness.STRICT }
    fails<JsonSyntaxException> { U.parseJsonReader(r) }
    val r2 = JsonReader(StringReader("1"))
    U.parseJsonReader(r2)
    // Each reader ends with the strictness it started with, and a STRICT reader still rejects
    // unquoted names.
    assertEquals(listOf(Strictness.STRICT, Strictness.LEGACY_STRICT), listOf(r.strictness, r2.strictness))
  }

  @Test fun logAtLevel() {
    // Level 1 is dropped before formatting, so the %d with a String argument never throws.
    U.logAtLevel(1, "T", "%d", "not formatted")
    U.logAtLevel(2, "T", "v=%d", 5)
    val l = ShadowLog.getLogsForTag("Firestore").single()
    // Priority 5 is Log.WARN. The message gets a prefix with the caller's tag in brackets and is
    // logged under the tag Firestore.
    assertEquals(listOf(5, "(25.1.4) [T]: v=5"), listOf(l.type, l.msg))
    fails<IllegalStateException> { U.logAtLevel(3, "T", "x") }
  }

  @Test fun argumentChecks() {
    U.checkNonNegative(0, "n")
    U.requireNonNullEntry("k", "v")
    assertEquals(listOf("n cannot be negative but was: -1", "null key in entry: null=null", "null value in entry: k=null"),
      listOf(fails<IllegalArgumentException> { U.checkNonNegative(-1, "n") },
        fails<NullPointerException> { U.requireNonNullEntry(null, null) },
        fails<NullPointerException> { U.requireNonNullEntry("k", null) }).map { it.message })
    val s = SetBuilder()
    // An empty builder freezes to the shared EMPTY, and the builder cannot be frozen a second
    // time.
    assertSame(SetBuilder.EMPTY, U.freezeSet(s))
    fails<UnsupportedOperationException> { U.freezeSet(s) }
  }

  private fun v(k: FieldValue.Kind, x: Any? = null) = FieldValue(k, x)
  private fun arr(vararg x: FieldValue) = v(ARRAY, FieldValue.ArrayValue(x.toList()))
  private fun map(vararg p: Pair<String, FieldValue>) = v(MAP, FieldValue.MapValue(mapOf(*p)))
  /**
   * Every writer call is recorded in order, and bytes are turned into a List so that equality
   * compares their contents.
   */
  private fun enc(x: FieldValue) = ArrayList<Any>().also { o ->
    U.writeIndexValue(x, object : IndexWriter {
      override fun writeLong(value: Long) { o.add(value) }
      override fun writeDouble(value: Double) { o.add(value) }
      override fun writeString(value: String) { o.add(value) }
      override fun writeBytes(value: ByteArray) { o.add(value.toList()) }
    })
  }

  @Test fun writeIndexValue() {
    // Traced: the array writes 50, then null writes 5 and true writes 10 and 1. Integer 3 shares
    // code 15 with doubles and is written as 3.0. NaN writes only 13, and -0.0 becomes 0.0. The
    // timestamp writes 20, 7 and 8. The string and byte values are each followed by 2. The
    // reference drops everything up to documents and writes 60 before each segment. The geo point
    // writes 45 and its two doubles, and a final 2 closes the array.
    assertEquals(listOf(50L, 5L, 10L, 1L, 15L, 3.0, 13L, 15L, 0.0, 15L, 1.5, 20L, 7L, 8L, 25L, "s", 2L,
      30L, listOf<Byte>(1), 2L, 37L, 60L, "c", 60L, "i", 45L, 1.0, 2.0, 2L), enc(arr(v(NULL), v(BOOLEAN, true),
      v(INTEGER, 3L), v(DOUBLE, Double.NaN), v(DOUBLE, -0.0), v(DOUBLE, 1.5), v(TIMESTAMP, FieldValue.Timestamp(7, 8)),
      v(STRING, "s"), v(BYTES, byteArrayOf(1)), v(REFERENCE, "projects/p/databases/d/documents/c/i"),
      v(GEO_POINT, FieldValue.GeoPoint(1.0, 2.0)))))
    // A map marked __max__ writes only Int.MAX_VALUE.
    assertEquals(listOf(Int.MAX_VALUE.toLong()), enc(map("__type__" to v(STRING, "__max__"))))
    // The vector writes 53, then its length as 15 and 1L, then the key "value" and the array
    // itself.
    assertEquals(listOf(53L, 15L, 1L, 25L, "value", 50L, 15L, 1.0, 2L),
      enc(map("__type__" to v(STRING, "__vector__"), "value" to arr(v(DOUBLE, 1.0)))))
    // Map keys get no trailing 2, but each map ends with one, so nesting gives two closing 2s.
    assertEquals(listOf(55L, 25L, "a", 55L, 25L, "b", 5L, 2L, 2L), enc(map("a" to map("b" to v(NULL)))))
    fails<IllegalArgumentException> { enc(v(NOT_SET)) }
  }

  @Test fun factorInfos() {
    // Entries with a non-empty phone become PhoneFactorInfo, and an empty phone with a value in
    // the second slot becomes TotpFactorInfo. The entry with neither is dropped.
    val l = U.toFactorInfoList(listOf(zzahq(1, "t", "n", "u1", "+1"), zzahq(2, "t", null, "u2", ""),
      zzahq(3, null, null, "u3", null)))
    assertEquals(listOf("u1 n 1 +1", "u2 null 2 t"), l.map {
      "${it.identifier} ${it.name} ${it.timestamp} " + ((it as? PhoneFactorInfo)?.phone ?: (it as TotpFactorInfo).totpInfo) })
    assertTrue(U.toFactorInfoList(null).isEmpty())
    assertNull(U.toFactorInfo(null))
  }
}
