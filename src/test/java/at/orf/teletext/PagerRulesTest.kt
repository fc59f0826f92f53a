/*
 * Checks the edge rules of the pager against the running app: rejected page input, neighbour
 * buttons past the page bounds, repeated pages in the history, taps just outside a link, the error
 * snackbar, and which pages rotate. Each UI test launches through AppTest and waits for page 100
 * first, except the one that launches with the server stopped.
 */
package at.orf.teletext

import android.view.View
import at.orf.teletext.page.shouldAutorotate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog

/** The rules the pager's jobs rest on: input, bounds, history, link areas, error paths. */
class PagerRulesTest : AppTest() {

    @Test
    fun emptyOrNonNumericInputChangesNothing() {
        val activity = launch().apply { waitForPage(100) }
        // Both the empty text and the letters are confirmed with OK, and each time selectPage must
        // still be 100.
        for (input in listOf("", "ab")) {
            activity.click(R.id.page_number)
            typePage(input, pressOk = true)
            assertEquals(100, activity.pagerViewModel().selectPage.value)
        }
    }

    @Test
    fun neighboursOutsideFirstAndLastPageAreNotOffered() {
        val activity = launch().apply { waitForPage(100) }
        val model = activity.pagerViewModel()
        // With 150 as the last page, 200 is hidden and 150 is shown. 99 lies below the first page,
        // so the previous button hides.
        model.setLastPage(150)
        model.setNextPageNumber(200)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.next_page).visibility)
        model.setNextPageNumber(150)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.next_page).visibility)
        model.setPreviousPageNumber(99)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.previous_page).visibility)
    }

    @Test
    fun reopeningTheShownPageAddsNoHistory() {
        val activity = launch().apply { waitForPage(100) }
        // The logo reopens page 100 while 100 is already shown, so the history holds only 100 and
        // 101.
        activity.click(R.id.logo)
        activity.waitForPage(100)
        activity.click(R.id.next_page)
        activity.waitForPage(101)
        assertEquals(listOf(100, 101), activity.pagerViewModel().backStack)
    }

    @Test
    fun tapsBesideALinkOpenPageInputInstead() {
        val activity = launch().apply { waitForPage(100) }
        // The link to 101 covers columns 2-13 and rows 3-4.
        for ((col, row) in listOf(14 to 3, 5 to 5, 1 to 4)) {
            val dialogs = ShadowDialog.getShownDialogs().size
            activity.tapCell(col, row)
            // Each miss opens exactly one more dialog.
            assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size)
        }
        assertEquals(100, activity.pagerViewModel().selectPage.value)
    }

    @Test
    fun missingPageWithoutFallbackShowsNoNetwork() {
        val activity = launch().apply { waitForPage(100) }
        activity.click(R.id.page_number)
        // Typing the digits without pressing OK is enough to request the page, and 099 has no
        // fallback page.
        typePage("099")
        waitUntil("snackbar") { activity.snackbarText() == activity.getString(R.string.no_network) }
        assertEquals(View.GONE, activity.shownPage().requireView().findViewById<View>(R.id.page_loading).visibility)
    }

    @Test
    fun unreachableServerShowsNoNetwork() {
        // Starting without the server makes the channel load fail, and its spinner must be hidden
        // again afterwards.
        val activity = launch(server = false)
        waitUntil("snackbar") { activity.snackbarText() == activity.getString(R.string.no_network) }
        assertEquals(View.GONE, activity.findViewById<View>(R.id.channels_loading).visibility)
    }

    @Test
    fun autorotationIsForTheChannelsFrontPages() {
        // The channel name is matched in any case, SPORTPLUS rotates only on 100, and a null
        // channel never rotates.
        assertTrue(shouldAutorotate("orf1", 150))
        assertTrue(shouldAutorotate("SPORTPLUS", 100))
        assertFalse(shouldAutorotate("ORF1", 101))
        assertFalse(shouldAutorotate("SPORTPLUS", 150))
        assertFalse(shouldAutorotate(null, 100))
    }
}
