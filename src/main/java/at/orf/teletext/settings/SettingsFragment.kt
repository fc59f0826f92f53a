/*
 * Drives the settings screen. It inflates the layout, reads three stored switches from the
 * repository, then attaches listeners that save each change at once. The navigation-bar switch
 * also shows or hides the two dependent rows, both when the screen loads and when the switch
 * flips. The imprint and privacy rows open web pages with ACTION_VIEW, and the social-media row
 * navigates to another fragment. The app version label is filled from a fixed string.
 */
package at.orf.teletext.settings

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController

import at.orf.teletext.R
import at.orf.teletext.util.AppSettingRepository

import org.koin.android.ext.android.inject

class SettingsFragment : Fragment() {
    /**
     * The Koin delegate is lazy, so the repository is resolved on first access, which happens in
     * initSettings.
     */
    private val appSettingRepository by inject<AppSettingRepository>()

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // Passing false for attachToRoot leaves adding the view to the container to the fragment
        // manager.
        return inflater.inflate(R.layout.fragment_settings, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Switch states are loaded before any listener is attached, so setting isChecked here does
        // not fire a listener that would save the value back or change row visibility.
        initSettings()
        initClickListeners()
        showAppVersion()
    }

    private fun showAppVersion() {
        // The text is a literal, so it changes only when this line is edited, not from build
        // metadata.
        requireView().findViewById<TextView>(R.id.app_version).text = "2.0.1 (1021)"
    }

    private fun initSettings() {
        // The numbers and arrows rows depend on the navigation bar setting. Their switches are
        // always loaded, but the rows are shown only while the bar is enabled.
        requireView().findViewById<Switch>(R.id.setting_show_pager_navigation_bar)?.isChecked = appSettingRepository.getShowPagerNavigationBar()
        requireView().findViewById<Switch>(R.id.setting_prevnext_numbers)?.isChecked = appSettingRepository.getShowPrevNextNumbers()
        requireView().findViewById<Switch>(R.id.setting_updown_arrows)?.isChecked = appSettingRepository.getShowUpDownArrows()
        // GONE removes the rows from the layout entirely, so the items below them move up instead
        // of leaving a blank gap.
        if (appSettingRepository.getShowPagerNavigationBar()) {
            requireView().findViewById<LinearLayout>(R.id.setting_prevnext_numbers_row)?.visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.setting_updown_arrows_row)?.visibility = View.VISIBLE
        } else {
            requireView().findViewById<LinearLayout>(R.id.setting_prevnext_numbers_row)?.visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.setting_updown_arrows_row)?.visibility = View.GONE
        }
    }

    private fun initClickListeners() {
        requireView().findViewById<TextView>(R.id.imprint)?.setOnClickListener {
            startActivity(Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://broadcaster.example/stories/impressum/")))
        }

        requireView().findViewById<TextView>(R.id.gpdr)?.setOnClickListener {
            startActivity(Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://broadcaster.example/stories/datenschutz/")))
        }

        requireView().findViewById<TextView>(R.id.social_media)?.setOnClickListener {
            findNavController().navigate(R.id.action_settingsFragment_to_gdprSocialMediaFragment)
        }

        // Each switch is saved on every toggle; the screen has no separate save step.
        requireView().findViewById<Switch>(R.id.setting_prevnext_numbers)?.setOnCheckedChangeListener { _, checked ->
            appSettingRepository.saveShowPrevNextNumbers(checked)
        }

        requireView().findViewById<Switch>(R.id.setting_updown_arrows)?.setOnCheckedChangeListener { _, checked ->
            appSettingRepository.saveShowUpDownArrows(checked)
        }

        // The visibility update here matches the branch in initSettings, so the rows look the same
        // after a toggle as after reopening the screen. Hiding the rows leaves their stored values
        // unchanged.
        requireView().findViewById<Switch>(R.id.setting_show_pager_navigation_bar)?.setOnCheckedChangeListener { _, checked ->
            appSettingRepository.saveShowPagerNavigationBar(checked)
            requireView().findViewById<LinearLayout>(R.id.setting_prevnext_numbers_row)?.visibility = if (checked) View.VISIBLE else View.GONE
            requireView().findViewById<LinearLayout>(R.id.setting_updown_arrows_row)?.visibility = if (checked) View.VISIBLE else View.GONE
        }
    }
}
