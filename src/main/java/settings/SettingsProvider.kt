/*
 * Builds an AppConfig from the JSON object stored under KEY, with every key turned into a String.
 * Gson reads numbers in an untyped Map as Double, so a stored 3 comes back as 3.0.
 */
package settings

import config.AppConfig
import storage.StorageRepository

class SettingsProvider(val storage: StorageRepository) {
    // The settings stored under APP_CONFIG as a JSON object; none stored gives an empty set.
    fun settings(): AppConfig = AppConfig(storage.read(KEY, Map::class.java).orEmpty().mapKeys { it.key.toString() })

    companion object {
        const val KEY = "APP_CONFIG"
    }
}
