/*
 * Shows a list of rubrics in a RecyclerView: each row is built and filled by RubricsViewHolder,
 * which receives the click callback so a tapped row reports its Rubric.
 */
package at.orf.teletext.rubrics

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import at.orf.teletext.R
import at.orf.teletext.models.Rubric

class RubricsAdapter(
    private val dataSet: List<Rubric>,
    private val clickCallback: (Rubric) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            // The item layout id is the only view type getItemViewType returns, so any other value
            // means a mismatch and throws.
            R.layout.item_rubrics -> RubricsViewHolder.create(parent, clickCallback)
            else -> throw IllegalArgumentException("unknown view type $viewType")
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder.itemViewType) {
            R.layout.item_rubrics -> (holder as RubricsViewHolder).bind(dataSet[position])
        }
    }

    override fun getItemCount() = dataSet.size

    /**
     * Every row shares one layout, whose resource id also serves as the view type matched above
     * and in onBindViewHolder.
     */
    override fun getItemViewType(position: Int): Int = R.layout.item_rubrics
}
