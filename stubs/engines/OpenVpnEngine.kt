// Stand-in for the OpenVPN engine (native code that cannot run on a JVM): a plain local object
// that takes the start call and records the config it was given.
package engines

import android.content.Context

object OpenVpnEngine {
    @Volatile
    var config: String? = null
        private set

    @JvmStatic
    fun start(context: Context, config: String) {
        this.config = config
    }
}
