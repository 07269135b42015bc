/*
 * Reads the CDN route list from StorageRepository on every call and gives an empty list when
 * nothing is stored under KEY.
 */
package routes

import model.RouteEntry
import storage.StorageRepository

class RouteListProvider(val storage: StorageRepository) {
    // The CDN routes stored under CDNS as a JSON array.
    fun routes(): List<RouteEntry> = storage.read(KEY, Array<RouteEntry>::class.java).orEmpty().toList()

    companion object {
        const val KEY = "CDNS"
    }
}
