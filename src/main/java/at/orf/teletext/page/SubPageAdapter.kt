/*
 * Shows a fixed list of SubPage items in a RecyclerView and hands the same two click callbacks to
 * every SubPageViewHolder it creates, so taps on any sub page reach one pair of handlers.
 */
package at.orf.teletext.page

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import at.orf.teletext.models.Link
import at.orf.teletext.models.SubPage

class SubPageAdapter(
    private val dataSet: List<SubPage>,
    private val linkClickCallback: (Link) -> Unit,
    private val somethingElseCallback: () -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return SubPageViewHolder.create(parent, linkClickCallback, somethingElseCallback)
    }

    /**
     * The cast holds because onCreateViewHolder only creates SubPageViewHolder instances.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as SubPageViewHolder).bind(dataSet[position])
    }

    override fun getItemCount() = dataSet.size

}
