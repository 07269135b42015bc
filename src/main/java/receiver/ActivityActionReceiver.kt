/*
 * Copies the "state" and "ping" extras of each broadcast into the view model's LiveData, which the
 * connection screen observes.
 */
package receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import viewmodel.ConnectionViewModel

/**
 * Takes the service's "DT_ACTION_ACTIVITY" broadcasts: its connection state and ping results.
 */
class ActivityActionReceiver(val viewModel: ConnectionViewModel) : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // An absent extra leaves its LiveData unchanged, and a broadcast that carries both extras
        // updates both.
        intent.getStringExtra("state")?.let { viewModel.connectionState.value = it }
        intent.getStringExtra("ping")?.let { viewModel.ping.value = it }
    }
}
