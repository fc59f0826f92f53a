/*
 * Checks app start and measurement tracking under the shared AppTest setup: the first test expects
 * page 100 of the first channel, plus a measurement session started after a delay; the second
 * clicks subpage down and expects the same OEWA path in the tracker and in the session's latest
 * event.
 */
package at.orf.teletext

import android.os.Looper
import android.webkit.CookieManager
import at.orf.teletext.oewa.OewaPath
import at.orf.teletext.oewa.OewaTracker
import com.google.android.material.bottomnavigation.BottomNavigationView
import de.infonline.android.qdslib.QdsInappWrapper
import de.infonline.lib.IOLSession
import de.infonline.lib.IOLSessionType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.time.Duration

class StartTest : AppTest() {

    @Test
    fun startShowsPage100OfTheDefaultChannel() {
        val activity = launch()
        val nav = activity.findViewById<BottomNavigationView>(R.id.bottom_nav_view)
        assertEquals(R.id.pagerFragment, nav.selectedItemId)
        activity.waitForPage(100)
        assertEquals("ORF1", nav.menu.getItem(0).title)
        assertEquals(3, activity.subpages().adapter!!.itemCount)
        assertEquals("101", activity.text(R.id.next_page))
        assertTrue(CookieManager.getInstance().getCookie("https://broadcaster.example").contains("gdpr_hide_banner=true"))
        // The stub's session list is a companion-level list that lives on across tests, so the
        // check counts up from this baseline instead of expecting exactly one entry.
        val sessions = QdsInappWrapper.startedSessions.size
        // Advances the main looper's clock by three seconds so that work posted with a delay up to
        // then gets run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertEquals(sessions + 1, QdsInappWrapper.startedSessions.size)
    }

    @Test
    fun trackedActionsReachTheMeasurementSession() {
        val activity = launch().apply { waitForPage(100) }
        activity.click(R.id.subpage_down)
        val path = OewaPath.Builder().category(OewaPath.Categories.teletext())
            .action(OewaPath.Actions.actionNextSubpage()).build()
        assertEquals(path, koinGet<OewaTracker>().previousPath)
        assertEquals(path, IOLSession.getSessionForType(IOLSessionType.OEWA).events.last().category)
    }
}
