/*
 * Checks the settings tab: switches that change the pager and survive a new activity, the rows
 * that depend on the navigation-bar switch, the first-start default for short screens, and the
 * privacy choices written as cookies for the broadcaster URL. Activities built again inside one
 * test share the same Application and stored preferences. Cookies live in the CookieManager, so
 * they carry over as well, while Koin is stopped only after each test.
 */
package at.orf.teletext

import android.net.Uri
import android.view.View
import android.webkit.CookieManager
import android.widget.RadioButton
import android.widget.Switch
import at.orf.teletext.gdpr.GdprRepository
import at.orf.teletext.gdpr.GdprSettings
import at.orf.teletext.settings.SettingsFragment
import at.orf.teletext.util.AppSettingRepository
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

class SettingsTest : AppTest() {

    /**
     * Idling once lets the navigation transaction finish before the test reads the views.
     */
    private fun MainActivity.openTab(id: Int) {
        findViewById<BottomNavigationView>(R.id.bottom_nav_view).selectedItemId = id
        shadowOf(android.os.Looper.getMainLooper()).idle()
    }

    private fun MainActivity.switch(id: Int) = findViewById<Switch>(id)

    /**
     * Reads the cookies of the same URL that GdprCookies writes, as one name=value string, so the
     * checks use contains.
     */
    private fun cookies() = CookieManager.getInstance().getCookie("https://broadcaster.example")

    @Test
    fun settingsAreStoredAndChangeThePager() {
        val activity = launch().apply { waitForPage(100) }
        activity.openTab(R.id.settingsFragment)
        assertEquals("2.0.1 (1021)", activity.text(R.id.app_version))
        // With neighbour numbers off, the next button stays shown with a blank label. With arrows
        // off, subpage_down stays invisible.
        activity.switch(R.id.setting_prevnext_numbers).isChecked = false
        activity.switch(R.id.setting_updown_arrows).isChecked = false
        activity.openTab(R.id.pagerFragment)
        activity.waitForPage(100)
        waitUntil("blank neighbour number") { activity.findViewById<View>(R.id.next_page).isShown && activity.text(R.id.next_page) == "" }
        assertEquals(View.INVISIBLE, activity.findViewById<View>(R.id.subpage_down).visibility)
        activity.openTab(R.id.settingsFragment)
        activity.switch(R.id.setting_show_pager_navigation_bar).isChecked = false
        activity.click(R.id.imprint)
        assertEquals(Uri.parse("https://broadcaster.example/stories/impressum/"), shadowOf(activity).nextStartedActivity.data)
        activity.click(R.id.gpdr)
        assertEquals(Uri.parse("https://broadcaster.example/stories/datenschutz/"), shadowOf(activity).nextStartedActivity.data)

        // A new activity reads the stored switch, so it shows page_number_top in place of the
        // hidden navigation bar.
        val restarted = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitUntil("page 100") { restarted.text(R.id.page_number_top) == "100" }
        assertEquals(View.GONE, restarted.findViewById<View>(R.id.pager_navigation_bar).visibility)
        assertEquals(View.VISIBLE, restarted.findViewById<View>(R.id.page_number_top).visibility)
        restarted.openTab(R.id.settingsFragment)
        assertFalse(restarted.switch(R.id.setting_show_pager_navigation_bar).isChecked)
    }

    @Test
    fun dependentRowsFollowTheNavigationBarSwitch() {
        val activity = launch()
        activity.openTab(R.id.settingsFragment)
        val row = activity.findViewById<View>(R.id.setting_updown_arrows_row)
        activity.switch(R.id.setting_show_pager_navigation_bar).isChecked = false
        // Both dependent rows hide with the bar switch off and come back when it is on.
        assertEquals(View.GONE, row.visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.setting_prevnext_numbers_row).visibility)
        activity.switch(R.id.setting_show_pager_navigation_bar).isChecked = true
        assertEquals(View.VISIBLE, row.visibility)
    }

    @Test
    @Config(qualifiers = "w360dp-h600dp-xxhdpi")
    fun firstStartHidesTheBarOnScreensUpTo2000Pixels() {
        // 600 dp at xxhdpi is 1800 px tall, so the first start stores the bar as hidden. A later
        // save of true is kept when the next activity is built.
        launch()
        val settings = koinGet<AppSettingRepository>()
        assertFalse(settings.getShowPagerNavigationBar())
        settings.saveShowPagerNavigationBar(true)
        Robolectric.buildActivity(MainActivity::class.java).setup()
        assertTrue(settings.getShowPagerNavigationBar())
    }

    @Test
    fun socialMediaChoiceIsStoredWithItsCookie() {
        val activity = launch()
        // Even with no choice made, starting the app writes social value 0. The toolbar is hidden
        // on the pager and shown on the settings tab.
        assertTrue(cookies().contains("gdpr_social_media=0"))
        assertFalse(activity.findViewById<View>(R.id.toolbar).isShown)
        activity.openTab(R.id.settingsFragment)
        assertTrue(activity.findViewById<View>(R.id.toolbar).isShown)
        activity.click(R.id.social_media)
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertEquals(activity.getString(R.string.social_media), activity.text(R.id.toolbar_title))
        // The stored default shows as activated. Deactivated is saved as 2, and saving returns to
        // SettingsFragment.
        assertTrue(activity.findViewById<RadioButton>(R.id.activated).isChecked)
        activity.findViewById<RadioButton>(R.id.deactivated).performClick()
        activity.click(R.id.saveButton)
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertTrue(activity.navHostChild() is SettingsFragment)
        assertTrue(cookies().contains("gdpr_social_media=2"))

        val restarted = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        restarted.openTab(R.id.settingsFragment)
        restarted.click(R.id.social_media)
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertTrue(restarted.findViewById<RadioButton>(R.id.deactivated).isChecked)
    }

    @Test
    fun storedPrivacyChoiceRoundTripsAndDrivesTheCookies() {
        launch()
        val repository = koinGet<GdprRepository>()
        // Starting the app already stores settings, with marketing enabled.
        assertTrue(repository.hasData())
        assertTrue(cookies().contains("gdpr_marketing=true"))
        // apply changes the object read from storage, and saveSettings with true stamps savedAt
        // before the JSON round trip.
        val choice = repository.settings.apply {
            social = GdprSettings.SOCIAL_ONLY_ONCE
            marketingCookies = false
        }
        repository.saveSettings(choice, true)
        val stored = repository.settings
        assertEquals(GdprSettings.SOCIAL_ONLY_ONCE, stored.social)
        assertEquals(choice.savedAt, stored.savedAt)
        assertNotNull(stored.savedAt)
        // A new activity writes the cookies again from the stored choice: marketing false, and
        // SOCIAL_ONLY_ONCE as 1.
        Robolectric.buildActivity(MainActivity::class.java).setup()
        assertTrue(cookies().contains("gdpr_marketing=false"))
        assertTrue(cookies().contains("gdpr_social_media=1"))
    }
}
