/*
 * Holds one fixed epg value, read-only and the same in every instance.
 */
package at.orf.teletext.models

class AutoScrollConfiguration {
    val epg: Int = 4342038
}
