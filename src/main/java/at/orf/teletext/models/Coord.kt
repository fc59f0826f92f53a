/*
 * Row, column, width and height of an area; each may be null.
 */
package at.orf.teletext.models

data class Coord(
    val row: Int?,
    val col: Int?,
    val width: Int?,
    val height: Int?
)
