/*
 * Wraps a SharedPreferences instance with typed getters and setters for four boolean flags, each
 * under its own key. Every save uses apply(), which updates the in-memory values at once, so a
 * getter called right after sees the new value while the disk write finishes later. Every getter
 * supplies a default for a key that was never written.
 */
package at.orf.teletext.util

import android.content.SharedPreferences

class AppSettingRepository(val sharedPreferences: SharedPreferences) {
    fun saveShowUpDownArrows(visible: Boolean) {
        // apply() does not report failure and does not block; use commit() if a caller needs a
        // synchronous write result.
        sharedPreferences
                .edit()
                .putBoolean(SETTINGS_UPDOWN_ARROWS, visible)
                .apply()
    }

    fun getShowUpDownArrows(): Boolean {
        // The default of true means the arrows show on a fresh install until the user turns them
        // off.
        return sharedPreferences.getBoolean(SETTINGS_UPDOWN_ARROWS, true)
    }

    fun saveShowPrevNextNumbers(visible: Boolean) {
        sharedPreferences
                .edit()
                .putBoolean(SETTINGS_PREVNEXT_NUMBERS, visible)
                .apply()
    }

    fun getShowPrevNextNumbers(): Boolean {
        return sharedPreferences.getBoolean(SETTINGS_PREVNEXT_NUMBERS, true)
    }

    fun saveShowPagerNavigationBar(visible: Boolean) {
        sharedPreferences
                .edit()
                .putBoolean(SETTINGS_SHOW_PAGER_NAVIGATION_BAR, visible)
                .apply()
    }

    fun getShowPagerNavigationBar(): Boolean {
        return sharedPreferences.getBoolean(SETTINGS_SHOW_PAGER_NAVIGATION_BAR, true)
    }

    fun saveInitialSetShowPagerNavigationBar(visible: Boolean) {
        sharedPreferences
                .edit()
                .putBoolean(INITIAL_SET_SHOW_PAGER_NAVIGATION_BAR, visible)
                .apply()
    }

    fun getInitialSetShowPagerNavigationBar(): Boolean {
        // Unlike the other getters, this one defaults to false, so it returns false until true has
        // been saved.
        return sharedPreferences.getBoolean(INITIAL_SET_SHOW_PAGER_NAVIGATION_BAR, false)
    }

    /**
     * These strings are the stored keys. Changing one makes existing installs fall back to the
     * default for that flag.
     */
    companion object {
        val SETTINGS_UPDOWN_ARROWS = "my_updown_arrows"
        val SETTINGS_PREVNEXT_NUMBERS = "my_prevnext_numbers"
        val SETTINGS_SHOW_PAGER_NAVIGATION_BAR = "settings_show_pager_navigation_bar"
        val INITIAL_SET_SHOW_PAGER_NAVIGATION_BAR = "initial_set_show_pager_navigation_bar"
    }
}
