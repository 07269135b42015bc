/*
 * Carries a connection request and turns it into one JSON string with Gson, with the profile as a
 * nested object and the routes as a string array.
 */
package launcher

import com.google.gson.Gson
import com.google.gson.JsonObject
import servers.ServerProfile

/** What to connect: the server profile, the CDN route lines and whether the ping service runs. */
class LaunchRequest(val profile: ServerProfile, val routes: List<String>, val pingService: Boolean) {

    // The JSON VpnServiceManager.start reads: "config" (the profile), "cdns" and "ping".
    fun toJson(): String = JsonObject().apply {
        add("config", Gson().toJsonTree(profile))
        add("cdns", Gson().toJsonTree(routes))
        addProperty("ping", pingService)
    }.toString()
}
