package json

import com.google.gson.JsonArray

// The CDN route lines of the "cdns" array.
fun JsonArray.parseCdns(): List<String> = map { it.asString }

// The UDP ports of a "udp_ports" array.
fun JsonArray.parseUdpPorts(): List<Int> = map { it.asInt }
