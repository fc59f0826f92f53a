/*
 * A channel's name, language, logo URL, last page number and rubric list, all nullable.
 */
package at.orf.teletext.models

data class OneChannelResponse(
    val name: String?,
    val language: String?,
    val logoUrl: String?,
    val lastPage: Int?,
    val rubrics: List<Rubric>?
)
