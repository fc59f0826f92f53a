/*
 * Displays one teletext sub page image and turns taps on it into link clicks or other clicks. bind
 * stores the SubPage, loads its image with Glide and installs a touch listener. On finger down the
 * touch point is matched against link rectangles on a 40 by 24 cell grid, and on finger up either
 * the link callback or the fallback callback fires.
 */
package at.orf.teletext.page

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import at.orf.teletext.R
import at.orf.teletext.models.Link
import at.orf.teletext.models.SubPage

import com.bumptech.glide.Glide

class SubPageViewHolder(
    view: View,
    val linkClickCallback: (Link) -> Unit,
    val somethingClickCallback: () -> Unit
) : RecyclerView.ViewHolder(view) {

    private var subPage: SubPage? = null

    fun bind(subPage: SubPage) {
        this.subPage = subPage
        setImage()
        initGrid()
    }

    private fun setImage() {
        subPage?.imageUrl?.let { url ->
            Glide.with(itemView.context)
                .load(url)
                .into(itemView.findViewById<ImageView>(R.id.image_view))
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun initGrid() {
        // Shared by the DOWN and UP events of one gesture, so the link found on press is the one
        // reported on release.
        var link: Link? = null
        itemView.findViewById<ImageView>(R.id.image_view)?.setOnTouchListener { view, event ->
            when (event.action) {
                // Only DOWN picks the link; moving the finger before UP does not change it.
                MotionEvent.ACTION_DOWN -> link = calculateIfClick(event.x, event.y)
                MotionEvent.ACTION_UP ->
                    if (link != null) {
                        linkClicked(link)
                        link = null
                    } else {
                        somethingElseClicked()
                    }
            }
            // Returning true consumes every event, so the view goes on receiving the gesture
            // through UP.
            true
        }
    }

    private fun calculateIfClick(x: Float, y: Float): Link? {
        val imageWidth = itemView.findViewById<ImageView>(R.id.image_view).width
        val imageHeight = itemView.findViewById<ImageView>(R.id.image_view).height
        // the teletext page is a grid of 40 columns by 24 rows
        val cellWidth = imageWidth / 40
        // Integer division drops the remainder: a 1010 px wide image gives 25 px cells, leaving
        // the last 10 px outside every link.
        val cellHeight = imageHeight / 24
        // Returns the first link whose rectangle contains the point, or null when there is no
        // SubPage, no links, or no match.
        return subPage?.links?.firstOrNull { link ->
            link.coords?.let { coords ->
                if (coords.col == null || coords.row == null || coords.height == null || coords.width == null) {
                    false
                } else {
                    val left = coords.col * cellWidth
                    val right = coords.col * cellWidth + coords.width * cellWidth
                    // row is offset by 1 while col is not. With 25 px cells, a link at col 2, row
                    // 3, width 4, height 1 spans x 50 to 150 and y 50 to 75. The strict
                    // comparisons make a touch exactly on an edge miss.
                    val top = (coords.row - 1) * cellHeight
                    val bottom = (coords.row - 1) * cellHeight + coords.height * cellHeight
                    x > left && x < right && y > top && y < bottom
                }
            } ?: false
        }
    }

    private fun linkClicked(link: Link?) {
        link?.let { linkClickCallback.invoke(it) }
    }

    private fun somethingElseClicked() {
        somethingClickCallback.invoke()
    }

    companion object {
        /**
         * Inflates item_subpage without attaching it to parent; RecyclerView attaches the view
         * itself.
         */
        fun create(parent: ViewGroup, linkClickCallback: (Link) -> Unit, somethingClickCallback: () -> Unit): SubPageViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_subpage, parent, false)
            return SubPageViewHolder(view, linkClickCallback, somethingClickCallback)
        }
    }
}
