package app.build.compat

import android.os.Build
import B.c_2
import java.util.Locale

public object BuildVersions {
  // Each lookup's result is discarded
  init {
    if (Build.VERSION.SDK_INT >= 30) c_2.e(30) else Unit
    if (Build.VERSION.SDK_INT >= 30) c_2.e(31) else Unit
    if (Build.VERSION.SDK_INT >= 30) c_2.e(33) else Unit
    if (Build.VERSION.SDK_INT >= 30) c_2.e(1000000) else Unit
  }

  @JvmStatic
  public fun isAtLeastAndroid15(): Boolean = when {
    Build.VERSION.SDK_INT >= 35 -> true
    // Compares codenames as uppercase strings, so a pre-release SDK 34 build named VanillaIceCream
    // or later counts. Release builds report "REL".
    Build.VERSION.SDK_INT >= 34 && "REL" != Build.VERSION.CODENAME && Build.VERSION.CODENAME.uppercase(Locale.ROOT) >= "VanillaIceCream".uppercase(Locale.ROOT) -> true
    else -> false }
}
