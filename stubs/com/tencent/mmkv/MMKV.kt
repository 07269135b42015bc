// Stand-in for Tencent's MMKV key-value store, whose native library does not load on a JVM: the
// members the app calls, kept in SharedPreferences.
package com.tencent.mmkv

import android.content.Context
import android.content.SharedPreferences

class MMKV private constructor(private val prefs: SharedPreferences) {
    fun getBoolean(key: String, default: Boolean) = prefs.getBoolean(key, default)

    /**
     * Each put here waits for SharedPreferences.commit to write the whole file, unlike MMKV, which
     * writes into memory-mapped files.
     */
    fun putBoolean(key: String, value: Boolean): MMKV = apply { prefs.edit().putBoolean(key, value).commit() }

    fun getLong(key: String, default: Long) = prefs.getLong(key, default)

    fun putLong(key: String, value: Long): MMKV = apply { prefs.edit().putLong(key, value).commit() }

    fun getString(key: String, default: String?) = prefs.getString(key, default)

    fun putString(key: String, value: String?): MMKV = apply { prefs.edit().putString(key, value).commit() }

    companion object {
        private var context: Context? = null

        @JvmStatic
        fun initialize(context: Context): String {
            this.context = context.applicationContext
            return context.filesDir.absolutePath + "/mmkv"
        }

        @JvmStatic
        fun defaultMMKV(): MMKV {
            val ctx = checkNotNull(context) { "MMKV is not initialized" }
            return MMKV(ctx.getSharedPreferences("mmkv.default", Context.MODE_PRIVATE))
        }
    }
}
