// Stand-in for the INFOnline measurement SDK (de.infonline.lib), which cannot be had here: it only
// records the events that the app logs, per session type.
package de.infonline.lib

class IOLSession private constructor(val type: IOLSessionType) {

    val events = mutableListOf<IOLViewEvent>()

    fun logEvent(event: IOLViewEvent) {
        events.add(event)
    }

    companion object {
        private val sessions = mutableMapOf<IOLSessionType, IOLSession>()

        fun getSessionForType(type: IOLSessionType): IOLSession = sessions.getOrPut(type) { IOLSession(type) }
    }
}
