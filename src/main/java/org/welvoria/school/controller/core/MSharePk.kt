/*
 * Reads and writes string, boolean and long settings in the private app_prefs file; each call
 * fetches that file again from the given context.
 */
package org.welvoria.school.controller.core

import android.content.Context
import android.content.SharedPreferences

/**
 * The app's key-value settings, kept in one SharedPreferences file.
 */
object MSharePk {

    private fun prefs(context: Context): SharedPreferences =
        context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)

    /**
     * A stored null falls back to defValue, so the result is never null.
     */
    @JvmStatic
    fun getString(context: Context, key: String, defValue: String): String = prefs(context).getString(key, defValue) ?: defValue

    /**
     * Every put uses apply(), which updates the in-memory values at once and writes to disk in the
     * background, so a read right after a put sees the new value.
     */
    @JvmStatic
    fun putString(context: Context, key: String, value: String) = prefs(context).edit().putString(key, value).apply()

    @JvmStatic
    fun getBoolean(context: Context, key: String, defValue: Boolean): Boolean = prefs(context).getBoolean(key, defValue)

    @JvmStatic
    fun putBoolean(context: Context, key: String, value: Boolean) = prefs(context).edit().putBoolean(key, value).apply()

    @JvmStatic
    fun getLong(context: Context, key: String, defValue: Long): Long = prefs(context).getLong(key, defValue)

    @JvmStatic
    fun putLong(context: Context, key: String, value: Long) = prefs(context).edit().putLong(key, value).apply()

    @JvmStatic
    fun clearAll(context: Context) = prefs(context).edit().clear().apply()
}
