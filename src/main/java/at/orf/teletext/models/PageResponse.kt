/*
 * Holds one page's data, every field nullable, including neighbouring page numbers and its
 * subpages.
 */
package at.orf.teletext.models

data class PageResponse(
        val number: Int?,
        val channel: String?,
        val previousPage: Int?,
        val nextPage: Int?,
        val statisticCategory: String?,
        val adCategory: String?,
        val subpages: List<SubPage>?
)
