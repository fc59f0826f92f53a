package at.orf.teletext.gdpr

import android.content.SharedPreferences
import com.google.gson.Gson
import org.joda.time.DateTime

class GdprRepository(
        val gson: Gson,
        val sharedPreferences: SharedPreferences
) {

    companion object {
        const val SETTINGS_STORE = "my_gdpr_settings"
    }

    /**
     * Falls back to GdprSettings() when nothing is stored.
     */
    val settings: GdprSettings
        get() = gson.fromJson(sharedPreferences.getString(SETTINGS_STORE, ""), GdprSettings::class.java)
                ?: GdprSettings()

    /**
     * userChoice is true when the user confirmed the settings, which stamps savedAt.
     */
    fun saveSettings(settings: GdprSettings, userChoice: Boolean) {
        if (userChoice) {
            settings.savedAt = DateTime.now()
        }
        sharedPreferences.edit().putString(SETTINGS_STORE, gson.toJson(settings)).commit()
    }

    fun hasData(): Boolean {
        return sharedPreferences.getString(SETTINGS_STORE, "") != ""
    }
}
