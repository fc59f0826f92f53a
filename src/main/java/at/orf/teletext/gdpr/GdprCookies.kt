package at.orf.teletext.gdpr

import android.content.Context
import android.webkit.CookieManager

/**
 * Writes the privacy choices as cookies for the site the app links to, so its pages opened from
 * the app follow them.
 */
class GdprCookies(val context: Context) {

    companion object {
        const val COOKIE_URL = "https://broadcaster.example"
        const val HIDE_BANNER = "gdpr_hide_banner"
        const val MARKETING = "gdpr_marketing"
        const val SOCIAL_MEDIA = "gdpr_social_media"
    }

    fun setHideBannerCookie() = setCookie(HIDE_BANNER, "true")

    fun setMarketingEnabledCookie(enabled: Boolean) = setCookie(MARKETING, enabled.toString())

    fun setSocialMediaCookie(social: Int) = setCookie(SOCIAL_MEDIA, social.toString())

    private fun setCookie(name: String, value: String) {
        CookieManager.getInstance().apply {
            setCookie(COOKIE_URL, "$name=$value; path=/")
            flush()
        }
    }
}
