/*
 * Exposes the channel list as LiveData that reloads from the repository each time the refresh
 * trigger is set.
 */
package at.orf.teletext.channels

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import at.orf.teletext.api.Resource
import at.orf.teletext.models.ChannelsResponse
import at.orf.teletext.rubrics.TeletextRepository

class ChannelsViewModel(private val teletextRepository: TeletextRepository) : ViewModel() {

    private val channelListRefreshTrigger = MutableLiveData<Unit>().apply {
        value = null
    }
    val channels: LiveData<Resource<List<ChannelsResponse>>> =
            Transformations.switchMap(channelListRefreshTrigger) {
                teletextRepository.getChannelList()
            }

    fun refreshChannels() {
        // Setting the value, even to the same null, dispatches again, so switchMap requests a
        // fresh list.
        channelListRefreshTrigger.value = null
    }
}
