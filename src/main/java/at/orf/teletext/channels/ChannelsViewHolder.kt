/*
 * Renders one channel row: bind stores the channel, loads its logo with Glide and shows the
 * selection mark when its name equals the current channel name. The click listener is set once in
 * init and reports whichever channel was last bound, so a recycled holder reports its current row.
 */
package at.orf.teletext.channels

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import at.orf.teletext.R
import at.orf.teletext.models.ChannelsResponse
import com.bumptech.glide.Glide
import timber.log.Timber

class ChannelsViewHolder(
        view: View,
        val currentChannelName: String,
        clickCallback: (ChannelsResponse) -> Unit
) :
        RecyclerView.ViewHolder(view) {

    /**
     * Null until bind is first called; clicks before then do nothing.
     */
    private var channelsResponse: ChannelsResponse? = null

    init {
        view.setOnClickListener {
            channelsResponse?.let {
                clickCallback(it)
            }
        }
    }

    fun bind(channelsResponse: ChannelsResponse) {
        this.channelsResponse = channelsResponse
        setLogo()
        isChannelSelected()
    }

    /**
     * Both branches set visibility explicitly, since a recycled row may still show the mark from
     * an earlier channel.
     */
    private fun isChannelSelected() {
        channelsResponse?.let {
            if (it.name == currentChannelName) {
                itemView.findViewById<ImageView>(R.id.is_selected).visibility = View.VISIBLE
            } else {
                itemView.findViewById<ImageView>(R.id.is_selected).visibility = View.GONE
            }
        }
    }

    private fun setLogo() {
        // Rows without a logoUrl skip loading, leaving whatever image the view already has.
        channelsResponse?.let { cr ->
            cr.logoUrl?.let {
                Timber.d("!!!!!!!!!!!! $it")
                Glide.with(this.itemView).load(it).into(this.itemView.findViewById<ImageView>(R.id.logo))
            }
        }
    }

    companion object {
        fun create(
                parent: ViewGroup,
                currentChannelName: String,
                clickCallback: (ChannelsResponse) -> Unit
        ): ChannelsViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(
                    R.layout.item_channels,
                    parent,
                    false
            )
            return ChannelsViewHolder(view, currentChannelName, clickCallback)
        }
    }
}
