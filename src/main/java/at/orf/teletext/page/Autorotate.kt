/*
 * Returns true only for pages 100, 150 or 300 on ORF1 or ORF2, or page 100 on SPORTPLUS, ignoring
 * channel case; null input gives false.
 */
package at.orf.teletext.page

fun shouldAutorotate(channelName: String?, pageNumber: Int?): Boolean {
    return (channelName?.uppercase() == "ORF1" && (pageNumber == 100 || pageNumber == 150 || pageNumber == 300)) ||
            (channelName?.uppercase() == "ORF2" && (pageNumber == 100 || pageNumber == 150 || pageNumber == 300)) ||
            (channelName?.uppercase() == "SPORTPLUS" && pageNumber == 100)
}
