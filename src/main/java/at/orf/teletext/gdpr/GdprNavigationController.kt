package at.orf.teletext.gdpr

import android.app.Activity
import androidx.navigation.findNavController
import at.orf.teletext.R

class GdprNavigationController(val activity: Activity) {

    /**
     * Leaves the social-media screen for the screen that opened it.
     */
    fun navigateToCookiesOverview() {
        activity.findNavController(R.id.my_nav_host_fragment).popBackStack()
    }
}
