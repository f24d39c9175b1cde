/*
 * Wraps the private "sharedData" SharedPreferences in a process-wide singleton that holds one
 * shared Editor. put writes by the value's runtime type and applies at once, while remove only
 * stages the change until commit applies it. get chooses the typed getter from the runtime type of
 * its default value.
 */
package net.alrozo.spacebox.helper

import android.content.Context
import android.content.SharedPreferences

open class SPHelper private constructor(context: Context) {
    private var appContext: Context
    private var prefs: SharedPreferences?
    private var editor: SharedPreferences.Editor?

    init {
        appContext = context.applicationContext
        prefs  = context.getSharedPreferences("sharedData", android.content.Context.MODE_PRIVATE)
        editor = prefs?.edit()
    }

    fun remove(key: String): SPHelper {
        editor?.remove(key)
        return this
    }

    fun commit() {
        editor?.apply()
    }

    /**
     * Types other than String, Int, Boolean, Float and Long are stored as their toString() text.
     */
    fun <T> put(key: String, value: T) {
        when (value) {
            is String -> editor?.putString(key, value)
            is Int -> editor?.putInt(key, value)
            is Boolean -> editor?.putBoolean(key, value)
            is Float -> editor?.putFloat(key, value)
            is Long -> editor?.putLong(key, value)
            else -> editor?.putString(key, value.toString())
        }
        editor?.apply()
    }

    fun <T> get(key: String, defaultValue: T): T {
        val value: Any? = if (defaultValue is String){
             prefs?.getString(key, defaultValue)
        } else if (defaultValue is Int){
            prefs?.getInt(key, defaultValue)
        } else if (defaultValue is Boolean){
            prefs?.getBoolean(key, defaultValue)
        } else if (defaultValue is Float){
            prefs?.getFloat(key, defaultValue)
        } else if (defaultValue is Long){
            prefs?.getLong(key, defaultValue)
        } else {
            // For any other default type this reads a String with a null default, so that default
            // is never returned; the cast below is unchecked, so a type mismatch surfaces only
            // where the caller uses the result.
            prefs?.getString(key, null)
        }
        return value as T
    }

    companion object {

        private var instance: SPHelper? = null

        fun obtain(context: Context): SPHelper {
            // The first caller's context creates the instance, and contexts passed later are
            // ignored.
            if (instance == null) {
                instance = SPHelper(context)
            }
            return instance as SPHelper
        }
    }
}
