package tunneling

import events.TunnelCallback

/** The client side of one tunnel, linked back to it through its two callbacks. */
class TunnelClient {
    var primaryCallback: TunnelCallback? = null
    var secondaryCallback: TunnelCallback? = null
}
