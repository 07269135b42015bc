// Stand-in for tun2socks, the packet engine (native code that cannot run on a JVM) that moves the VPN
// interface's packets to a SOCKS port: a plain local object that takes the start call and records what
// it was given.
package engines

import android.os.ParcelFileDescriptor

object Tun2SocksEngine {
    @Volatile
    var socksPort = 0
        private set

    @Volatile
    var udp: Pair<Boolean, List<Int>>? = null
        private set

    @JvmStatic
    fun start(descriptor: ParcelFileDescriptor?, socksPort: Int, udpProxy: Boolean, udpRange: List<Int>) {
        this.socksPort = socksPort
        udp = udpProxy to udpRange
    }
}
