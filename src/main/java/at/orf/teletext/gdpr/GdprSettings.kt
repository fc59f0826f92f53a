/*
 * Mutable settings holder; social defaults to SOCIAL_ACTIVATED, one of three companion integer
 * codes, the rest false or null.
 */
package at.orf.teletext.gdpr

import org.joda.time.DateTime

class GdprSettings {
    var social: Int = SOCIAL_ACTIVATED
    var fromSplash: Boolean = false
    var savedAt: DateTime? = null
    var marketingCookies: Boolean = false

    companion object {
        val SOCIAL_ACTIVATED = 0
        val SOCIAL_ONLY_ONCE = 1
        val SOCIAL_DEACTIVATED = 2
    }
}
