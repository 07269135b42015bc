/*
 * Runs on the service side: the "message" extra names a ServiceMessage, which decides the reply.
 * tellActivity sends that reply back as a "DT_ACTION_ACTIVITY" broadcast limited to this package,
 * and ActivityActionReceiver turns it into LiveData. Each MSG_REGISTER_CLIENT gets the state as it
 * is at that moment, so repeating it keeps the screen current.
 */
package receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.velrifen.service.DtVpnService
import com.velrifen.service.VpnServiceManager
import messages.ServiceMessage
import java.lang.ref.SoftReference

/** The service's side of "DT_ACTION_SERVICE": answers the activity's ServiceMessages. */
class StatusReceiver(private val serviceRef: SoftReference<DtVpnService>?) : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        // Answers go out from the service while it is alive, otherwise from the receiving context.
        val sender = serviceRef?.get() ?: context
        // Matching is by the enum constant's name; unknown messages and a missing extra are
        // ignored.
        when (intent.getStringExtra("message")) {
            // A newly registered activity learns the current state.
            ServiceMessage.MSG_REGISTER_CLIENT.name -> tellActivity(sender, "state", VpnServiceManager.state)
            ServiceMessage.MSG_PING_RESULT.name -> tellActivity(sender, "ping", intent.getStringExtra("text"))
        }
    }

    companion object {
        // The one way to reach the activity: a broadcast inside this app, "DT_ACTION_ACTIVITY" with
        // the extra "state" (VpnServiceManager.state) or "ping" (the ping text).
        fun tellActivity(context: Context, extra: String, value: String?) {
            // setPackage keeps the broadcast inside this app. A null value is still sent, as a
            // null extra, which ActivityActionReceiver skips.
            context.sendBroadcast(
                Intent("DT_ACTION_ACTIVITY").setPackage(context.packageName).putExtra(extra, value)
            )
        }
    }
}
