package at.orf.teletext.oewa

import de.infonline.lib.IOLSession
import de.infonline.lib.IOLSessionType
import de.infonline.lib.IOLViewEvent

/**
 * Wraps the OEWA measuring framework and remembers the path that has been sent to OEWA last.
 */
class OewaTracker {

    /**
     * Stays empty until the first trackCategory call.
     */
    var previousPath = ""
        private set

    fun trackCategory(path: String) {
        // Recorded before logging, so it is updated even if the session call throws.
        previousPath = path

        IOLSession
                .getSessionForType(IOLSessionType.OEWA)
                .logEvent(IOLViewEvent(IOLViewEvent.IOLViewEventType.Appeared, path, null))
    }
}
