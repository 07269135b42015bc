/*
 * Looks up DnsttEngine's public start method once, by reflection, the first time the object is
 * used.
 */
package dnstt

import android.content.Context
import engines.DnsttEngine
import java.lang.reflect.Method

/** The DNSTT engine's static start(Context, String), invoked with the raw connection config. */
object DnsttBridge {
    val startMethod: Method = DnsttEngine::class.java.getMethod("start", Context::class.java, String::class.java)
}
