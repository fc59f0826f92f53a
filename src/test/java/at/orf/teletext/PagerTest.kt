/*
 * Drives the pager as a user would: neighbour buttons, taps on grid cells, page input, back,
 * refresh, logo and tab, channel choice and share. Each test starts from page 100 of the first
 * channel, and waitUntil idles the main looper until the view shows the expected state. Links on
 * the ORF1 front page lead to page 101, to ORF2 and to an outside URL.
 */
package at.orf.teletext

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.ImageView
import androidx.lifecycle.ViewModelProvider
import at.orf.teletext.channels.ChannelSettingRepository
import at.orf.teletext.page.PageViewModel
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

/** The pager's jobs, each from the app's start. */
class PagerTest : AppTest() {

    @Test
    fun neighbourButtonsMoveThroughThePages() {
        val activity = launch().apply { waitForPage(100) }
        // Page 100 has no previous page on offer.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.previous_page).visibility)
        activity.click(R.id.next_page)
        activity.waitForPage(101)
        // PageFragment posts publishToPager after resuming, so the neighbour labels are polled
        // rather than asserted at once.
        waitUntil("neighbours of 101") { activity.text(R.id.previous_page) == "100" && activity.text(R.id.next_page) == "102" }
        activity.click(R.id.previous_page)
        activity.waitForPage(100)
    }

    @Test
    fun tapOnTheImageOpensPageInput() {
        val activity = launch().apply { waitForPage(100) }
        // No link covers this cell, so the tap opens the page input dialog.
        activity.tapCell(30, 20)
        typePage("150")
        activity.waitForPage(150)
    }

    @Test
    fun missingPageShowsTheServersFallback() {
        val activity = launch().apply { waitForPage(100) }
        activity.click(R.id.page_number)
        // Page 120 is missing, so the server answers with 102 and the pager swaps the entry.
        typePage("120")
        activity.waitForPage(102)
    }

    @Test
    fun subpageArrowsStepThroughTheSubpages() {
        val activity = launch().apply { waitForPage(100) }
        val up = activity.findViewById<View>(R.id.subpage_up)
        val down = activity.findViewById<View>(R.id.subpage_down)
        // Page 100 has three subpages. Up is hidden on the first one, and two taps on down reach
        // index 2, where down hides.
        assertEquals(View.INVISIBLE, up.visibility)
        activity.click(R.id.subpage_down)
        activity.click(R.id.subpage_down)
        waitUntil("last subpage") { up.visibility == View.VISIBLE && down.visibility == View.INVISIBLE }
        assertEquals(2, activity.subpages().currentItem)
        activity.click(R.id.subpage_up)
        waitUntil("middle subpage") { down.visibility == View.VISIBLE && activity.subpages().currentItem == 1 }
    }

    @Test
    fun autorotatingPageStepsThroughItsSubpages() {
        val activity = launch().apply { waitForPage(100) }
        // Moving the looper clock ten seconds fires the autorotate callback once, which takes the
        // page from subpage 0 to 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        assertEquals(1, activity.subpages().currentItem)
        // 102 has two subpages but does not rotate.
        activity.click(R.id.page_number)
        typePage("102")
        activity.waitForPage(102)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        assertEquals(0, activity.subpages().currentItem)
    }

    @Test
    fun linkTapsOpenTheirTargets() {
        val activity = launch().apply { waitForPage(100) }
        // Cell (5, 11) opens an outside URL, cell (5, 7) switches to ORF2's page 100, which has
        // two subpages, and the same cell (5, 3) there leads back to ORF1.
        activity.tapCell(5, 11)
        assertEquals(Uri.parse("https://broadcaster.example/"), shadowOf(activity).nextStartedActivity.data)
        activity.tapCell(5, 7)
        activity.waitForPage(100)
        waitUntil("ORF2") { activity.subpages().adapter!!.itemCount == 2 }
        // The first bottom-navigation item is titled with the current channel's name.
        assertEquals("ORF2", activity.findViewById<BottomNavigationView>(R.id.bottom_nav_view).menu.getItem(0).title)
        activity.tapCell(5, 3)
        waitUntil("back on ORF1") { activity.pagerViewModel().currentChannel.value == "ORF1" }
    }

    @Test
    fun backReturnsThroughThePageHistory() {
        val activity = launch().apply { waitForPage(100) }
        // On ORF1's page 100, cell (5, 3) is the link to page 101.
        activity.tapCell(5, 3)
        activity.waitForPage(101)
        activity.click(R.id.next_page)
        activity.waitForPage(102)
        // Back steps through the history 102, 101, 100, and one more back finishes the activity.
        activity.onBackPressed()
        activity.waitForPage(101)
        activity.onBackPressed()
        activity.waitForPage(100)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun refreshReloadsTheShownPage() {
        val activity = launch().apply { waitForPage(100) }
        // The fragment is given as the owner, so this returns the same PageViewModel the fragment
        // uses.
        val pageViewModel = ViewModelProvider(activity.shownPage()).get(PageViewModel::class.java)
        val loaded = pageViewModel.page.value
        activity.click(R.id.refresh)
        // Identity is compared, so a reload counts even when the new value has the same content.
        waitUntil("reload") { pageViewModel.page.value !== loaded && pageViewModel.page.value?.data != null }
    }

    @Test
    fun logoAndPagerTabOpenPage100() {
        val activity = launch().apply { waitForPage(100) }
        activity.click(R.id.next_page)
        activity.waitForPage(101)
        activity.click(R.id.logo)
        activity.waitForPage(100)
        activity.click(R.id.next_page)
        activity.waitForPage(101)
        // Selecting the pager tab again, while the pager is already open, also returns to page
        // 100.
        activity.findViewById<BottomNavigationView>(R.id.bottom_nav_view).selectedItemId = R.id.pagerFragment
        activity.waitForPage(100)
    }

    @Test
    fun chosenChannelIsStoredAndOpensItsPage100() {
        val activity = launch().apply { waitForPage(100) }
        activity.click(R.id.next_page)
        activity.waitForPage(101)
        val list = activity.chooseChannel(1)
        // Right after the click, the check mark is still on row 0, the channel that was in use
        // when the list opened.
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById<ImageView>(R.id.is_selected).visibility)
        assertEquals(View.GONE, list.getChildAt(1).findViewById<ImageView>(R.id.is_selected).visibility)
        activity.waitForPage(100)
        waitUntil("ORF2 page 100") { activity.subpages().adapter!!.itemCount == 2 }
        // The choice is persisted, not only shown.
        assertEquals("ORF2", koinGet<ChannelSettingRepository>().getChannelName())
        assertEquals("ORF2", activity.findViewById<BottomNavigationView>(R.id.bottom_nav_view).menu.getItem(0).title)
    }

    @Test
    fun shareSavesThePngAndStartsAChooser() {
        val activity = launch().apply { waitForPage(100) }
        activity.click(R.id.share)
        waitUntil("chooser") { shadowOf(activity).peekNextStartedActivity() != null }
        // The started activity is a chooser, and its EXTRA_INTENT holds the actual send intent
        // with the PNG stream.
        val share = shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("image/png", share.type)
        val uri = share.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("content://at.orf.teletext.provider/my_images/Image_Teletext.png", uri.toString())
        // The content URI and the file in the external cache share the path
        // my_images/Image_Teletext.png.
        assertTrue(File(activity.externalCacheDir, "my_images/Image_Teletext.png").length() > 0)
    }
}
