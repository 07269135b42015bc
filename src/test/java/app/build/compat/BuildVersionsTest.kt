/*
 * Checks BuildVersions.isAtLeastAndroid15 against forced SDK_INT and CODENAME values under
 * Robolectric. Each answer is collected in order, and the whole list is compared once.
 */
package app.build.compat

import android.os.Build
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.util.ReflectionHelpers.setStaticField

@RunWith(RobolectricTestRunner::class)
class BuildVersionsTest {
  @Test fun isAtLeastAndroid15() {
    val v = Build.VERSION::class.java
    // The first answer uses the runner's own SDK level, which the expected list requires to count
    // as Android 15 or later.
    val r = mutableListOf(BuildVersions.isAtLeastAndroid15())
    setStaticField(v, "SDK_INT", 34)
    // At level 34 only the codename VanillaIceCream counts, so REL and UpsideDownCake give false.
    for (c in listOf("REL", "UpsideDownCake", "VanillaIceCream")) {
      setStaticField(v, "CODENAME", c); r += BuildVersions.isAtLeastAndroid15()
    }
    // CODENAME still holds VanillaIceCream here, so the false shows that the codename alone is not
    // enough at level 33.
    setStaticField(v, "SDK_INT", 33); r += BuildVersions.isAtLeastAndroid15()
    assertEquals(listOf(true, false, false, true, false), r)
  }
}
