/*
 * Opens the rubrics tab from the pager and checks the list for each channel, the tracked path,
 * opening a page from a row, and the error snackbar. openRubrics selects the tab and waits until
 * the RecyclerView has an adapter, which RubricsFragment sets only on SUCCESS.
 */
package at.orf.teletext

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import at.orf.teletext.oewa.OewaTracker
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Test

class RubricsTest : AppTest() {

    private fun MainActivity.openRubrics(): RecyclerView {
        findViewById<BottomNavigationView>(R.id.bottom_nav_view).selectedItemId = R.id.rubricsFragment
        waitUntil("rubrics") { findViewById<RecyclerView>(R.id.rubrics).adapter != null }
        return findViewById(R.id.rubrics)
    }

    /**
     * Joins the name and the page number of a row, for example "Inland 102".
     */
    private fun RecyclerView.row(index: Int) =
        getChildAt(index).findViewById<TextView>(R.id.name).text.toString() + " " +
            getChildAt(index).findViewById<TextView>(R.id.page_number).text

    @Test
    fun rubricsListTheChannelsPagesAndOpenThem() {
        val activity = launch().apply { waitForPage(100) }
        var rubrics = activity.openRubrics()
        assertEquals("RedCont/Nachrichten/Nachrichtenueberblick/ta2teletext/rubrics/", koinGet<OewaTracker>().previousPath)
        // ORF1 gives five rows once the nested rubrics are flattened into the list.
        assertEquals(5, rubrics.adapter!!.itemCount)
        assertEquals("Inland 102", rubrics.row(1))
        // Row 2 opens page 150.
        rubrics.getChildAt(2).performClick()
        activity.waitForPage(150)
        activity.chooseChannel(1)
        waitUntil("ORF2") { activity.subpages().adapter!!.itemCount == 2 }
        // After the switch to ORF2, the list is loaded again, with three rows and Programm 101
        // first.
        rubrics = activity.openRubrics()
        assertEquals("Programm 101", rubrics.row(0))
        assertEquals(3, rubrics.adapter!!.itemCount)
    }

    @Test
    fun rubricsLoadingErrorShowsNoNetwork() {
        val activity = launch().apply { waitForPage(100) }
        // The server is stopped only after page 100 has loaded, so only the rubrics request fails.
        StandInServer.stop()
        activity.findViewById<BottomNavigationView>(R.id.bottom_nav_view).selectedItemId = R.id.rubricsFragment
        waitUntil("snackbar") { activity.snackbarText() == activity.getString(R.string.no_network) }
    }
}
