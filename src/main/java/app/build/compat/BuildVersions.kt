/*
 * Answers whether the device runs API 35 or higher, or an API 34 preview build whose codename
 * sorts at or after VanillaIceCream. The first use of the object also queries several SDK
 * extension versions on API 30 and above.
 */
package app.build.compat

import android.os.Build
import android.os.ext.SdkExtensions
import java.util.Locale

public object BuildVersions {
  // Each lookup's result is discarded
  init {
    if (Build.VERSION.SDK_INT >= 30) SdkExtensions.getExtensionVersion(30) else Unit
    if (Build.VERSION.SDK_INT >= 30) SdkExtensions.getExtensionVersion(31) else Unit
    if (Build.VERSION.SDK_INT >= 30) SdkExtensions.getExtensionVersion(33) else Unit
    if (Build.VERSION.SDK_INT >= 30) SdkExtensions.getExtensionVersion(1000000) else Unit
  }

  @JvmStatic
  public fun isAtLeastAndroid15(): Boolean = when {
    Build.VERSION.SDK_INT >= 35 -> true
    // Release builds report REL as their codename, so this test only applies to preview builds.
    // Uppercasing both sides makes the string comparison ignore case.
    Build.VERSION.SDK_INT >= 34 && "REL" != Build.VERSION.CODENAME && Build.VERSION.CODENAME.uppercase(Locale.ROOT) >= "VanillaIceCream".uppercase(Locale.ROOT) -> true
    else -> false }
}
