/*
 * Groups a channel, its new current page and the page to update.
 */
package at.orf.teletext.pager

data class UpdatePagerModel(val channelName: String, val newCurrentPage: Int, val toUpdatePage: Int)
