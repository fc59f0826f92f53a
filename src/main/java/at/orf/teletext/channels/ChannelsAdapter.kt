/*
 * Shows the channel list in a RecyclerView, binding each row to its channel and passing the
 * current channel name and click callback into every holder it creates.
 */
package at.orf.teletext.channels

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import at.orf.teletext.R
import at.orf.teletext.models.ChannelsResponse

class ChannelsAdapter(
        private val dataSet: List<ChannelsResponse>,
        private val currentChannelName: String,
        private val clickCallback: (ChannelsResponse) -> Unit
) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // The layout id doubles as the view type, so any other value is rejected.
        return when (viewType) {
            R.layout.item_channels -> ChannelsViewHolder.create(
                    parent,
                    currentChannelName,
                    clickCallback
            )
            else -> throw IllegalArgumentException("unknown view type $viewType")
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder.itemViewType) {
            R.layout.item_channels -> (holder as ChannelsViewHolder).bind(dataSet[position])
        }
    }

    override fun getItemCount(): Int {
        return dataSet.size
    }

    /**
     * Every row reports the same type, which keeps onCreateViewHolder on its single branch.
     */
    override fun getItemViewType(position: Int): Int {
        return R.layout.item_channels
    }
}
