/*
 * Holds a named entry with a page number, nesting further rubrics recursively.
 */
package at.orf.teletext.models

data class Rubric(
        val name: String?,
        val pageNumber: Int?,
        val rubrics: List<Rubric>?
)
