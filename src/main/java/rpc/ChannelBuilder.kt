/*
 * build reads options.plaintext, which changes only when refresh is called, so setting mode
 * without calling refresh keeps the previous scheme.
 */
package rpc

/**
 * Builds a channel to a host's authority ("host:port"); options.mode 1 is plaintext, any other TLS.
 */
class ChannelBuilder(val authority: String) {
    val options = Options()

    fun build(): Any = Channel(authority, options.plaintext)

    class Options {
        var mode = 0
        var plaintext = false
            private set

        // Applies the mode that was set.
        fun refresh() {
            // Mode 1 gives plaintext; 0, 2 or any other value gives TLS.
            plaintext = mode == 1
        }
    }
}
