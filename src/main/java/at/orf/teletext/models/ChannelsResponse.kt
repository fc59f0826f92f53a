/*
 * A channel's name, language and logo URL; each may be null.
 */
package at.orf.teletext.models

data class ChannelsResponse(
    val name: String?,
    val language: String?,
    val logoUrl: String?
)
