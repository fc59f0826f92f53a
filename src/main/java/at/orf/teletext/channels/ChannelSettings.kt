/*
 * Holds the selected channel name, defaulting to ORF1 when omitted.
 */
package at.orf.teletext.channels

data class ChannelSettings(val channelName : String =  "ORF1")
