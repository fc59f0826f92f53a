/*
 * Persists the chosen channel name as Gson JSON in SharedPreferences under a single key; reads
 * fall back to ORF1 when nothing parseable is stored.
 */
package at.orf.teletext.channels

import android.content.SharedPreferences
import com.google.gson.Gson

class ChannelSettingRepository(
        val gson: Gson,
        val sharedPreferences: SharedPreferences
) {

    companion object {
        var SETTINGS_STORE = "my_channel"
            private set
    }

    /**
     * An empty stored string makes Gson return null, which the elvis operator turns into the ORF1
     * default.
     */
    private fun getSettings(): ChannelSettings {
        return gson.fromJson(
                sharedPreferences.getString(SETTINGS_STORE, ""),
                ChannelSettings::class.java
        )
                ?: ChannelSettings(channelName = "ORF1")
    }

    private fun saveSettings(channelSettings: ChannelSettings) {
        // commit writes synchronously on the calling thread.
        sharedPreferences.edit().putString(SETTINGS_STORE, gson.toJson(channelSettings))
                .commit()
    }

    fun saveChannelName(channelName: String) {
        saveSettings(ChannelSettings(channelName))
    }

    fun getChannelName(): String {
        return getSettings().channelName
    }

    /**
     * Only checks that some non-empty string is stored, not that it parses.
     */
    fun hasData(): Boolean {
        return sharedPreferences.getString(SETTINGS_STORE, "") != ""
    }

    fun hasSaveData(): Boolean {
        return gson.fromJson(
                sharedPreferences.getString(SETTINGS_STORE, ""),
                ChannelSettings::class.java
        ) != null
    }
}
