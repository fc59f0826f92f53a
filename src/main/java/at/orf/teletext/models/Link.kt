/*
 * Link data: type, channel, page number, url and an optional Coord area, all nullable.
 */
package at.orf.teletext.models

data class Link(
    val type: String?,
    val channel: String?,
    val page: Int?,
    val url: String?,
    val coords: Coord?
)
