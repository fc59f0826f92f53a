/*
 * Loads the channel behind the rubrics screen: refreshRubrics posts a channel name to a trigger,
 * which oneChannel turns into the repository's LiveData for that name.
 */
package at.orf.teletext.rubrics

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel

import at.orf.teletext.api.Resource
import at.orf.teletext.channels.ChannelSettingRepository
import at.orf.teletext.models.OneChannelResponse

class RubricsViewModel(
    private val teletextRepository: TeletextRepository,
    private val channelSettingRepository: ChannelSettingRepository) : ViewModel() {

    private val rubricRefreshTrigger: MutableLiveData<String> = MutableLiveData()

    fun getRubricRefreshTrigger(): MutableLiveData<String> {
        return rubricRefreshTrigger
    }

    /**
     * switchMap drops the previous repository LiveData whenever a new name arrives, so observers
     * only see the latest channel's Resource.
     */
    private val oneChannel: LiveData<Resource<OneChannelResponse>> = Transformations.switchMap(rubricRefreshTrigger) { teletextRepository.getChannel(it) }

    fun getOneChannel(): LiveData<Resource<OneChannelResponse>> {
        return oneChannel
    }

    fun refreshRubrics(channelName: String?) {
        if (channelName != null) {
            rubricRefreshTrigger.value = channelName
        } else {
            // A null argument falls back to the stored channel name; setting value must happen on
            // the main thread.
            rubricRefreshTrigger.value = channelSettingRepository.getChannelName()
        }
    }
}
