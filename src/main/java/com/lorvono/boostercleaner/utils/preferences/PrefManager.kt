/*
 * Exposes app settings, mostly timestamps plus one first-open flag, as plain Kotlin properties
 * stored in one private SharedPreferences file. Each property is delegated to a sealed delegate.
 * On get, the delegate reads the stored value or its default. On set, it writes the value through
 * an asynchronous apply.
 */
package com.lorvono.boostercleaner.utils.preferences

import android.content.Context
import kotlin.properties.ReadWriteProperty

class PrefManager(context: Context) {
    private val preferences = context.getSharedPreferences("my_pref", Context.MODE_PRIVATE)

    var lastVisitedTime by PrefFieldDelegate.Long("last_visited_time")

    var lastShowPopupTime by PrefFieldDelegate.Long("last_show_popup_time")

    /**
     * Reads true until something stores false, because the Boolean delegate defaults to true.
     */
    var isFirstOpen by PrefFieldDelegate.Boolean("is_first_open")

    var batteryLastOptimizedTime by PrefFieldDelegate.Long("battery_last_optimized_time")

    var junkLastOptimizedTime by PrefFieldDelegate.Long("junk_last_optimized_time")

    /**
     * The property name and the stored key differ; changing the key would leave values already
     * saved under the old key unread.
     */
    var optimizerLastOptimizedTime by PrefFieldDelegate.Long("cpu_last_optimized_time")

    var phoneLastOptimizedTime by PrefFieldDelegate.Long("phone_last_optimized_time")

    var listJunkFilesLastOptimizedTime by PrefFieldDelegate.Long("list_junk_files_last_optimized_time")

    /**
     * Each subclass reaches the owning PrefManager's private preferences through thisRef, so these
     * delegates can only serve PrefManager properties.
     */
    private sealed class PrefFieldDelegate<T : Any>(val key: String, val default: T) :
        ReadWriteProperty<PrefManager, T> {

        // A key that was never written reads as 0.
        class Long(key: String, default: kotlin.Long = 0) : PrefFieldDelegate<kotlin.Long>(key, default) {
            override fun getValue(thisRef: PrefManager, property: kotlin.reflect.KProperty<*>): kotlin.Long =
                thisRef.preferences.getLong(key, default)

            override fun setValue(thisRef: PrefManager, property: kotlin.reflect.KProperty<*>, value: kotlin.Long) {
                // apply updates the in-memory value at once, so a following get sees it; the disk
                // write happens later and reports no result.
                thisRef.preferences.edit().putLong(key, value).apply()
            }
        }

        class Boolean(key: String, default: kotlin.Boolean = true) : PrefFieldDelegate<kotlin.Boolean>(key, default) {
            override fun getValue(thisRef: PrefManager, property: kotlin.reflect.KProperty<*>): kotlin.Boolean =
                thisRef.preferences.getBoolean(key, default)

            override fun setValue(thisRef: PrefManager, property: kotlin.reflect.KProperty<*>, value: kotlin.Boolean) {
                thisRef.preferences.edit().putBoolean(key, value).apply()
            }
        }
    }
}
