package model

// One CDN route, as the VPN service takes it.
class RouteEntry(val line: String = "")
