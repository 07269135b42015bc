// Stand-in for the V2Ray engine (native code that cannot run on a JVM): a plain local object
// that takes the start call and records the config it was given.
package engines

import android.content.Context

object V2RayEngine {
    @Volatile
    var config: String? = null
        private set

    @JvmStatic
    fun start(context: Context, config: String) {
        this.config = config
    }
}
