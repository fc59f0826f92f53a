/*
 * Hosts one NavController that drives a toolbar and a bottom navigation bar, with the pager,
 * rubrics and settings screens as top-level destinations. On each destination change it shows or
 * hides the toolbar, reports a tracking category and moves the toolbar title into a separate title
 * view. On create it writes consent cookies from stored GDPR choices and decides once, from screen
 * height, whether the pager navigation bar is shown. It also keeps the first bottom item titled
 * with the channel from the shared PagerViewModel, and starts a delayed measurement session on
 * each resume that a pause cancels.
 */
package at.orf.teletext

import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.navigation.NavController
import androidx.navigation.findNavController
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.setupActionBarWithNavController
import androidx.navigation.ui.setupWithNavController
import at.orf.teletext.gdpr.GdprCookies
import at.orf.teletext.gdpr.GdprRepository
import at.orf.teletext.gdpr.GdprSettings
import at.orf.teletext.oewa.OewaPath
import at.orf.teletext.oewa.OewaTracker
import at.orf.teletext.pager.PagerViewModel
import at.orf.teletext.util.AppSettingRepository
import com.google.android.material.bottomnavigation.BottomNavigationView
import de.infonline.android.qdslib.QdsInappWrapper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

class MainActivity : AppCompatActivity() {

    private val pagerViewModel: PagerViewModel by viewModel()

    private val appSettingRepository: AppSettingRepository by inject()

    private val oewaTracker: OewaTracker by inject()

    private val gdprRepository: GdprRepository by inject()

    private lateinit var appBarConfiguration: AppBarConfiguration

    private lateinit var gdprCookies: GdprCookies

    /**
     * Holds the delayed job started in onResume so onPause can cancel it; null until the first
     * resume.
     */
    private var oewaSession: Job? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        val navController = this.findNavController(R.id.my_nav_host_fragment)

        // Top-level destinations, later passed to setupActionBarWithNavController
        appBarConfiguration = AppBarConfiguration.Builder(
                setOf(
                        R.id.pagerFragment,
                        R.id.rubricsFragment,
                        R.id.settingsFragment
                )
        )
            .setDrawerLayout(null)
            .setFallbackOnNavigateUpListener {
                // Returning false reports up navigation as not handled when the controller has
                // nothing to go up to.
                false
            }
            .build()

        // Set up ActionBar
        findViewById<Toolbar>(R.id.toolbar)?.let {
            setSupportActionBar(it)
        }

        // Must run after setSupportActionBar above, since setupActionBarWithNavController works on
        // the support action bar.
        setupBottomNavMenu(navController)
        setupActionBar(navController, appBarConfiguration)
        setUpActionBarVariations(navController)

        initCookieManager()
        observeCurrentChannel()
        initShowPagerNavigationBar()
    }

    private fun initShowPagerNavigationBar() {
        // Runs only on the first launch; the saved flag keeps later launches from overwriting the
        // stored choice. A display 2400 px tall in its orientation at that launch saves true, one
        // 1920 px tall saves false.
        if (!appSettingRepository.getInitialSetShowPagerNavigationBar()) {
            val height = resources.displayMetrics.heightPixels
            appSettingRepository.saveShowPagerNavigationBar(height > 2000)
            appSettingRepository.saveInitialSetShowPagerNavigationBar(true)
        }
    }

    private fun initCookieManager() {
        gdprCookies = GdprCookies(this)
        // Written on every create, whether or not GDPR data exists.
        gdprCookies.setHideBannerCookie()

        // With stored data the saved choices drive the cookies. Otherwise the current settings are
        // saved and fixed defaults are written: marketing true, social activated.
        if (gdprRepository.hasData()) {
            gdprCookies.setMarketingEnabledCookie(gdprRepository.settings.marketingCookies)
            gdprCookies.setSocialMediaCookie(gdprRepository.settings.social)
        } else {
            gdprRepository.saveSettings(gdprRepository.settings, false)
            gdprCookies.setMarketingEnabledCookie(true)
            gdprCookies.setSocialMediaCookie(GdprSettings.SOCIAL_ACTIVATED)
        }
    }

    private fun observeCurrentChannel() {
        // Bound to the activity's lifecycle, so titles update only while it is started and the
        // observer goes away on destroy; item 0 is taken to be the pager entry.
        pagerViewModel.currentChannel.observe(this, Observer { channelName ->
            findViewById<BottomNavigationView?>(R.id.bottom_nav_view)?.menu!!.apply {
                getItem(0).title = channelName.toString()
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so each return to the foreground starts a new session after 3000
        // ms, unless the activity pauses first.
        oewaSession = GlobalScope.launch(Dispatchers.Main) {
            delay(3000)
            openOewaFrom()
        }
    }

    override fun onPause() {
        super.onPause()
        // The delay is cancellable, so pausing within 3000 ms of a resume means openOewaFrom is
        // never called for that resume.
        oewaSession?.cancel()
    }

    fun openOewaFrom() {
        QdsInappWrapper(this).startSession("OFFER_ID_PLACEHOLDER", "at")
    }

    private fun setupBottomNavMenu(navController: NavController) {
        findViewById<BottomNavigationView?>(R.id.bottom_nav_view)?.let { bottomNavBar ->

            bottomNavBar.setupWithNavController(navController)

            // Tapping the pager item while already on the pager asks the view model for page 100;
            // reselecting other items does nothing here.
            bottomNavBar.setOnNavigationItemReselectedListener { item ->
                if (item.itemId == R.id.pagerFragment) {
                    pagerViewModel.selectCurrentPage(100)
                }
            }
        }
    }

    private fun setupActionBar(navController: NavController, appBarConfig : AppBarConfiguration) {
        setupActionBarWithNavController(navController, appBarConfig)
    }

    private fun setUpActionBarVariations(navController: NavController) {
        navController.addOnDestinationChangedListener { _, destination, _ ->
            // Only the pager hides the toolbar.
            findViewById<Toolbar?>(R.id.toolbar)?.visibility =
                if (destination.id == R.id.pagerFragment) View.GONE else View.VISIBLE

            // Destinations outside these three ids produce no tracking call.
            when (destination.id) {
                R.id.rubricsFragment -> {
                    oewaTracker.trackCategory(
                        OewaPath.Builder()
                            .category(OewaPath.Categories.rubrics())
                            .build()
                    )
                }
                R.id.settingsFragment -> {
                    oewaTracker.trackCategory(
                        OewaPath.Builder()
                            .category(OewaPath.Categories.settings())
                            .build()
                    )
                }
                R.id.pagerFragment -> {
                    oewaTracker.trackCategory(
                        OewaPath.Builder()
                            .category(OewaPath.Categories.teletext())
                            .build()
                    )
                }
            }
            // This listener is added after the one from setupActionBarWithNavController, so the
            // toolbar title already holds the new destination's label when it is copied.
            setupTitle()
        }
    }

    private fun setupTitle() {
        // The label moves into the custom title view and the toolbar's own title is cleared so the
        // text is not drawn twice.
        findViewById<TextView>(R.id.toolbar_title).text = findViewById<Toolbar>(R.id.toolbar).title
        findViewById<Toolbar>(R.id.toolbar )?.apply {
            title = ""
        }
    }

    private fun isDarkMode(): Boolean {
        // Masking uiMode leaves only the night bits, so only UI_MODE_NIGHT_YES gives true; NO and
        // UNDEFINED give false.
        val nightModeFlags: Int = resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
        return nightModeFlags == Configuration.UI_MODE_NIGHT_YES
    }

    override fun onSupportNavigateUp(): Boolean {
        val navController = findNavController(R.id.my_nav_host_fragment)
        // Returns false when there is nothing to go up to, which leaves the up press unhandled.
        return navController.navigateUp()
    }

    private fun loadConfig() {
    }
}
