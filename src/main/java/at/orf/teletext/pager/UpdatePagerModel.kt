package at.orf.teletext.pager

/**
 * Values a single updatePager emission carries to its observers.
 */
data class UpdatePagerModel(val rubricName: String, val newCurrentPage: Int, val toUpdatePage: Int)
