/*
 * Builds slash-terminated tracking paths from a fixed base plus an optional category and action,
 * whose segment names come from Categories and Actions. The outer class only holds a finished
 * path.
 */
package at.orf.teletext.oewa

class OewaPath(val path: String) {
    data class Builder(var category: String? = null,
                       var action: String? = null) {
        fun category(category: String?) = apply { this.category = category }
        fun action(action: String?) = apply { this.action = action }

        fun build(): String {
            val basePath = "RedCont/Nachrichten/Nachrichtenueberblick/ta2teletext/"
            // A null or empty category leaves the base unchanged; for example, "rubrics" yields
            // the base followed by "rubrics/".
            val categoryPath = if (category.isNullOrEmpty()) basePath else "$basePath$category/"
            // The action is appended even when the category was skipped, so it then follows the
            // base directly.
            return if (action.isNullOrEmpty()) categoryPath else "$categoryPath$action/"
        }
    }

    object Categories {
        fun channels() = "channels"
        fun teletext() = "teletext"
        fun pageInput() = "pageInput"
        fun rubrics() = "rubrics"
        fun appDidBecomeActive() = "appDidBecomeActive"
        fun settings() = "settings"
        fun sharing() = "sharing"
    }

    object Actions {
        fun actionNextSubpage() = "action-nextSubpage"
        fun actionPreviousSubpage() = "action-previousSubpage"
    }
}
