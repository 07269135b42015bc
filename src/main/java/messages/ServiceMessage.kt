/*
 * Names the messages the VPN service's receiver handles and sends them as broadcasts limited to
 * this package. The constant's name is the value sent, so renaming one changes what receivers see.
 */
package messages

import android.content.Context
import android.content.Intent

/** Messages to the VPN service, delivered to its StatusReceiver ("DT_ACTION_SERVICE"). */
enum class ServiceMessage {
    MSG_REGISTER_CLIENT,
    MSG_PING_RESULT;

    // The broadcast stays inside this app: "message" is this name, "text" the optional payload.
    fun send(context: Context, text: String? = null) {
        context.sendBroadcast(
            Intent("DT_ACTION_SERVICE").setPackage(context.packageName)
                .putExtra("message", name)
                .putExtra("text", text)
        )
    }
}
