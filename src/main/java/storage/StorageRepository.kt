/*
 * Keeps strings in MMKV by key. put overwrites any earlier value, and read decodes a stored JSON
 * document with Gson into the requested class.
 */
package storage

import com.google.gson.Gson
import com.tencent.mmkv.MMKV

/**
 * The app's stored data: JSON documents in MMKV under fixed keys.
 */
class StorageRepository(val mmkv: MMKV) {
    val gson = Gson()

    /**
     * Gives null when nothing is stored under the key, because null is the default passed to MMKV.
     */
    fun get(key: String): String? = mmkv.getString(key, null)

    fun put(key: String, value: String) {
        mmkv.putString(key, value)
    }

    // Parses the document stored under key, or gives null when there is none.
    fun <T> read(key: String, type: Class<T>): T? = get(key)?.let { gson.fromJson(it, type) }
}
