/*
 * Stores the chosen theme and the notifications toggle in a private preferences file. The theme is
 * saved as its style resource id and mapped back to the enum when it is read.
 */
package com.fenlemex.app.data.sp

import android.content.Context
import android.content.SharedPreferences
import com.fenlemex.app.R

class SharedPreferencesController(val context: Context) {

    private val key = "FenleMex"
    private val colorsKey = "COLORS"
    private val notificationsKey = "NOTIFICATIONS"
    private val sharedPreferences: SharedPreferences = context.getSharedPreferences(key, Context.MODE_PRIVATE)

    fun setPrefTheme(color: Themes) {
        // commit writes synchronously, while the notifications setter uses apply.
        sharedPreferences.edit().putInt(colorsKey, color.theme).commit()
    }

    fun getPrefTheme(): Themes {
        // Any stored id other than GoldTheme, including a missing value, reads back as BLUE.
        return when (sharedPreferences.getInt(colorsKey, Themes.BLUE.theme)) {
            R.style.GoldTheme -> Themes.GOLD
            else -> Themes.BLUE
        }
    }

    fun isNotificationsEnabled(): Boolean {
        // Notifications count as enabled until a value is saved.
        return sharedPreferences.getBoolean(notificationsKey, true)
    }

    fun setNotificationEnabled(isEnabled: Boolean) {
        sharedPreferences.edit().putBoolean(notificationsKey, isEnabled).apply()
    }


    enum class Themes(val theme: Int) {
        BLUE(R.style.BlueTheme),
        GOLD(R.style.GoldTheme)
    }
}
