/*
 * format uses the fallback when the body is empty or only whitespace; for example, format("  ",
 * "Done") gives "Done". toCharSequence then renders HTML tags such as <b> as styled text.
 */
package viewmodel

import androidx.core.text.HtmlCompat

/**
 * Turns a message body into what a toast shows; a blank body shows the fallback.
 */
class MessageFormatter {
    fun format(body: String, fallback: String) = Message(body.ifBlank { fallback })

    class Message(val text: String) {
        // The text may carry HTML marks.
        fun toCharSequence(): CharSequence = HtmlCompat.fromHtml(text, HtmlCompat.FROM_HTML_MODE_LEGACY)
    }
}
