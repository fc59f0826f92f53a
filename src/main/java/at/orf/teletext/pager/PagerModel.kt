/*
 * Pairs a channel name with a page number as one page request.
 */
package at.orf.teletext.pager

data class PagerModel(val channelName: String, val currentPage: Int)
