package f

import android.content.Context
import android.widget.Toast

object a_2 {
    // Shows a plain message.
    fun o(context: Context, text: CharSequence) = Toast.makeText(context, text, Toast.LENGTH_LONG).show()
}
