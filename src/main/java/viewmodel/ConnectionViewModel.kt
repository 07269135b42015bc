/*
 * Collects the connection screen's LiveData. It holds the log observer registered in LogState, the
 * traffic counters, the state and ping set by ActivityActionReceiver, and one-shot Event streams
 * for requests, toasts and page scripts. send and sendCustomEvent turn strings into JavaScript for
 * pageScript, and tickerOn polls the service. onCleared removes the log observer and stops the
 * timer.
 */
package viewmodel

import android.app.Application
import android.content.Context
import android.net.TrafficStats
import android.os.Process
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import app.log.LogObserver
import app.log.LogState
import app.log.Logger2
import com.google.gson.Gson
import messages.ServiceMessage
import receiver.ActivityActionReceiver
import servers.ServerProfile
import java.util.Timer
import kotlin.concurrent.timerTask

/**
 * The connection screen's state: the log, the traffic, the service's state and the requests and
 * messages of the pages.
 */
class ConnectionViewModel(application: Application) : AndroidViewModel(application) {
    val logger = Logger2
    /**
     * Added once on construction and removed in onCleared.
     */
    val logObserver = LogObserver().also { LogState._observers.add(it) }
    /**
     * First the bytes received, then the bytes sent, as updateTraffic sets them.
     */
    val traffic = MutableLiveData<Pair<Long, Long>>()
    val connectionState = MutableLiveData<String>()
    val ping = MutableLiveData<String>()
    val airplaneMode = MutableLiveData<Boolean>()
    var activityReceiver: ActivityActionReceiver? = null

    val sessionExpired = MutableLiveData<Event<String>>()
    val startVpnRequest = MutableLiveData<Event<Any>>()
    val stopVpnRequest = MutableLiveData<Event<ServerProfile?>>()
    val customEvent = MutableLiveData<Event<String>>()
    val notificationData = MutableLiveData<Event<String>>()
    val tickerInterval = MutableLiveData<Event<String>>()
    val outgoingMessage = MutableLiveData<Event<String>>()
    val connectionError = MutableLiveData<Event<String>>()
    val airplaneModeError = MutableLiveData<Event<String>>()
    val reconnectMessage = MutableLiveData<Event<String>>()
    val profileMessage = MutableLiveData<Event<String>>()
    val successToast = MutableLiveData<Event<String>>()
    val errorToast = MutableLiveData<Event<String>>()

    // Scripts for the page, run in the order given.
    val pageScript = MutableLiveData<Event<String>>()
    /**
     * At most one timer runs at a time: tickerOn cancels the previous one, and onCleared cancels
     * the last.
     */
    private var ticker: Timer? = null

    fun context(): Context = getApplication()

    // Bytes received and sent by this app so far.
    fun updateTraffic() {
        val uid = Process.myUid()
        // setValue must run on the main thread; TrafficStats gives UNSUPPORTED (-1) on devices
        // that do not count traffic per uid.
        traffic.value = Pair(TrafficStats.getUidRxBytes(uid), TrafficStats.getUidTxBytes(uid))
    }

    // Dispatches the data to the page as a DOM event.
    fun sendCustomEvent(data: String) {
        // Gson writes data as a quoted, escaped JSON string, so quotes inside it cannot end the
        // literal; for example, "on" becomes detail: "on".
        pageScript.value = Event("window.dispatchEvent(new CustomEvent('dtunnel', {detail: ${Gson().toJson(data)}}))")
    }

    // Posts the data to the page as a message.
    fun send(data: String) {
        // Quoted the same way as in sendCustomEvent; for example, send("x") gives the script
        // window.postMessage("x", '*').
        pageScript.value = Event("window.postMessage(${Gson().toJson(data)}, '*')")
    }

    // Asks the service for its state every intervalMs; a new interval replaces the old one.
    fun tickerOn(intervalMs: Int) {
        ticker?.cancel()
        ticker = Timer().apply {
            // Runs on the Timer's own thread, first at once (delay 0) and then every intervalMs;
            // an interval of 0 or less makes scheduleAtFixedRate throw.
            scheduleAtFixedRate(timerTask { ServiceMessage.MSG_REGISTER_CLIENT.send(context()) }, 0, intervalMs.toLong())
        }
    }

    override fun onCleared() {
        ticker?.cancel()
        LogState._observers.remove(logObserver)
    }
}
