package at.orf.teletext

import org.junit.Assert.assertEquals
import org.junit.Test

class StartTest : AppTest() {

    @Test
    fun startShowsPage100OfTheDefaultChannel() {
        val activity = launch()
        activity.waitForPage(100)
        assertEquals(3, activity.subpageCount())
        assertEquals("101", activity.text(R.id.next_page))
    }
}
