// Stand-in for the DNSTT engine (a native DNS-tunnel transport that cannot run on a JVM): a plain local object
// that takes the start call and records the config it was given.
package engines

import android.content.Context

object DnsttEngine {
    @Volatile
    var config: String? = null
        private set

    @JvmStatic
    fun start(context: Context, config: String) {
        this.config = config
    }
}
