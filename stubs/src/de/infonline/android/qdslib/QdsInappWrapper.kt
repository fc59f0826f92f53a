// Stand-in for the INFOnline QDS in-app measurement wrapper, which cannot be had here: it only
// records the sessions that the app starts.
package de.infonline.android.qdslib

import android.content.Context

class QdsInappWrapper(val context: Context) {

    fun startSession(offerId: String, countryCode: String) {
        startedSessions.add(offerId to countryCode)
    }

    companion object {
        val startedSessions = mutableListOf<Pair<String, String>>()
    }
}
