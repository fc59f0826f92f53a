/*
 * Holds one subpage's data, every field nullable, including a list of links.
 */
package at.orf.teletext.models

data class SubPage(
        val number: Int?,
        val imageUrl: String?,
        val altText: String?,
        val url: String?,
        val links: List<Link>?
)
