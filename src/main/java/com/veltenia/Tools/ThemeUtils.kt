/*
 * Persists the chosen theme number under KEY_CHANGE_THEME and applies the matching style to an
 * activity when it is created.
 */
package com.veltenia.Tools

import android.app.Activity

import com.veltenia.R
import com.veltenia.Tools.Preferences.KEY_CHANGE_THEME

object ThemeUtils {

    const val THEME_DEFAULT = 0
    const val THEME_BLACK = 1


    /**
     * Only stores the choice; the style changes when onActivityCreateSetTheme next runs for an
     * activity.
     */
    fun changeToTheme(activity: Activity, theme: Int) {
        Preferences.setInt(KEY_CHANGE_THEME, theme)
    }

    fun onActivityCreateSetTheme(activity: Activity) {
        val theme = Preferences.getInt(KEY_CHANGE_THEME, THEME_DEFAULT)
        // Any unknown stored number falls back to AppTheme, like THEME_DEFAULT.
        when (theme) {
            THEME_DEFAULT -> activity.theme.applyStyle(R.style.AppTheme, true)
            THEME_BLACK -> activity.theme.applyStyle(R.style.DarkTheme, true)
            else -> activity.theme.applyStyle(R.style.AppTheme, true)
        }
    }
}
