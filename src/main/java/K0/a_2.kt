package K0

import android.content.Context

// Serves files from the app's assets; a.b is the context whose assets are read.
class a_2(context: Context) {
    val a = Helper(context)

    class Helper(val b: Context)
}
