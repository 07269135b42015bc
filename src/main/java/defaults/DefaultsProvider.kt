/*
 * Reads the default credentials stored under DEFAULTS, or an all-null set when nothing is stored.
 */
package defaults

import model.DefaultCredentials
import storage.StorageRepository

class DefaultsProvider(val storage: StorageRepository) {
    fun defaults(): DefaultCredentials = storage.read(KEY, DefaultCredentials::class.java) ?: DefaultCredentials()

    companion object {
        const val KEY = "DEFAULTS"
    }
}
