/*
 * Reads and writes string and int settings in the private preferences file "fercsm". init must run
 * before any other call, or the lateinit sp throws.
 */
package net.telrilia.fercsm.model

import android.content.Context
import android.content.SharedPreferences

/** The app's saved settings. */
object LocalMap {
    private lateinit var sp: SharedPreferences

    fun init(context: Context) {
        sp = context.getSharedPreferences("fercsm", Context.MODE_PRIVATE)
    }

    operator fun get(key: String): String? = sp.getString(key, null)

    /**
     * apply writes in the background. A read right after still sees the new value.
     */
    operator fun set(key: String, value: String) = sp.edit().putString(key, value).apply()

    fun set(key: String, value: Int) = sp.edit().putInt(key, value).apply()

    /**
     * A missing key reads as 0, the same as a stored 0. Use contains to tell them apart.
     */
    fun getInt(key: String) = sp.getInt(key, 0)

    fun contains(key: String) = sp.contains(key)
}
