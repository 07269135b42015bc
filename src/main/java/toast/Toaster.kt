package toast

import android.content.Context

object Toaster {
    fun show(context: Context, text: String) = f.a_2.o(context, text)
}
