package events

import tunneling.TunnelConnection

/** Links a tunnel's client back to its tunnel. */
class TunnelCallback(val tunnel: TunnelConnection)
