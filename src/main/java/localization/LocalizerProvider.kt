/*
 * Returns the app's stored texts, read through StorageRepository, as a StringCatalog, or an empty
 * catalog when STRINGS holds nothing.
 */
package localization

import model.StringCatalog
import storage.StorageRepository

class LocalizerProvider(val storage: StorageRepository) {
    // The texts stored under STRINGS as a JSON object of key to text.
    @Suppress("UNCHECKED_CAST")
    fun strings() = StringCatalog(storage.read(KEY, Map::class.java).orEmpty() as Map<String, String>)

    companion object {
        const val KEY = "STRINGS"
    }
}
