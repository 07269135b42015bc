/*
 * Reads and writes server profiles and groups through StorageRepository under three fixed keys.
 */
package config

import servers.ServerGroup
import servers.ServerProfile
import storage.StorageRepository

/**
 * The server profiles and their groups, and the profile selected for connecting.
 */
class ConfigProvider(val storage: StorageRepository) {
    fun profile(): ServerProfile? = storage.read(CURRENT, ServerProfile::class.java)

    /**
     * Returns the same as profile(), under a second name.
     */
    fun getCurrentProfile() = profile()

    /**
     * Stores the profile as JSON under CURRENT, where profile() reads it back.
     */
    fun select(profile: ServerProfile) = storage.put(CURRENT, storage.gson.toJson(profile))

    /**
     * An empty key gives an empty list, not null.
     */
    fun profiles(): List<ServerProfile> = storage.read(PROFILES, Array<ServerProfile>::class.java).orEmpty().toList()

    fun categories(): List<ServerGroup> = storage.read(CATEGORIES, Array<ServerGroup>::class.java).orEmpty().toList()

    companion object {
        const val CURRENT = "CURRENT_CONFIG"
        const val PROFILES = "CONFIGS"
        const val CATEGORIES = "CATEGORIES"
    }
}
