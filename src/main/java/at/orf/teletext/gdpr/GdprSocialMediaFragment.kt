/*
 * Lets the user pick a social media setting from three radio buttons and store it. When the view
 * is created it takes the settings object from the injected repository and checks the button for
 * its social code. A listener then keeps that object's social field in step with the selection.
 * Save hands the object back to the repository, sets the social media cookie from it and opens the
 * cookies overview.
 */
package at.orf.teletext.gdpr

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RadioGroup

import androidx.fragment.app.Fragment

import at.orf.teletext.R

import org.koin.android.ext.android.inject

class GdprSocialMediaFragment : Fragment() {

    /**
     * Set by loadSettings; the checked-change listener and saveSetting both use it, so neither may
     * run before it is set.
     */
    lateinit var gdprSettings: GdprSettings
    lateinit var gdprCookies: GdprCookies
    val gdprRepository: GdprRepository by inject()

    companion object {
        fun create(): GdprSocialMediaFragment {
            return GdprSocialMediaFragment()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_gdpr_social_media, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        loadSettings()
        initCookieManager()
        // Attached after loadSettings so the initial check call does not fire it.
        initRadioGroupListener()
        requireView().findViewById<Button>(R.id.saveButton).setOnClickListener {
            saveSetting()
            // A null activity skips navigation after the save.
            val gdprNavigationController = activity?.let { GdprNavigationController(it) }
            gdprNavigationController?.navigateToCookiesOverview()
        }
    }

    private fun initCookieManager() {
        gdprCookies = GdprCookies(requireActivity())
    }

    private fun loadSettings() {
        gdprSettings = gdprRepository.settings
        // A code outside the three constants matches no branch and leaves the group's checked
        // state untouched.
        when (gdprSettings.social) {
            GdprSettings.SOCIAL_ACTIVATED -> requireView().findViewById<RadioGroup>(R.id.gdpr_radio_group).check(R.id.activated)
            GdprSettings.SOCIAL_ONLY_ONCE -> requireView().findViewById<RadioGroup>(R.id.gdpr_radio_group).check(R.id.only_once)
            GdprSettings.SOCIAL_DEACTIVATED -> requireView().findViewById<RadioGroup>(R.id.gdpr_radio_group).check(R.id.deactivated)
        }
    }

    private fun initRadioGroupListener() {
        requireView().findViewById<RadioGroup>(R.id.gdpr_radio_group).setOnCheckedChangeListener { radioGroup, viewId ->
            // each radio button carries its social setting value in its tag
            val view = radioGroup.findViewById<View>(viewId)
            // A tag of "1" yields SOCIAL_ONLY_ONCE; a missing or non-numeric tag throws
            // NumberFormatException.
            gdprSettings.social = view.tag.toString().toInt()
        }
    }

    private fun saveSetting() {
        gdprRepository.saveSettings(gdprSettings, true)
        gdprCookies.setSocialMediaCookie(gdprSettings.social)
    }

}
