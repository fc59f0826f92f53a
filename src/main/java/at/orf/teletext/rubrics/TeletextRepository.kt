/*
 * Wraps teletext API calls in LiveData streams that report loading first, then success or error,
 * so observers can show progress and failures. Each method builds a new liveData block that runs
 * when observed, and any exception inside it is caught and emitted as an error. Selecting a
 * channel also stores its name through the channel settings repository. A page request that fails
 * can retry once with a fallback page.
 */
package at.orf.teletext.rubrics

import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import at.orf.teletext.api.Resource
import at.orf.teletext.api.TeletextApi
import at.orf.teletext.channels.ChannelSettingRepository
import at.orf.teletext.models.ChannelsResponse
import at.orf.teletext.models.OneChannelResponse
import at.orf.teletext.models.PageResponse
import org.json.JSONObject

class TeletextRepository constructor(
    private val teletextApi: TeletextApi,
    private val channelSettingRepository: ChannelSettingRepository
) {
    fun getChannelList(): LiveData<Resource<List<ChannelsResponse>>> = liveData {
        try {
            emit(Resource.loading())
            emit(Resource.success(teletextApi.getChannels()))
        } catch (e: Exception) {
            emit(Resource.error(e))
        }
    }

    fun getChannel(name: String): LiveData<Resource<OneChannelResponse>> = liveData {
        try {
            emit(Resource.loading())
            // The name is saved before the fetch, so it stays stored even when the request then
            // fails.
            channelSettingRepository.saveChannelName(name)
            emit(Resource.success(teletextApi.getChannelByName(name)))
        } catch (e: Exception) {
            emit(Resource.error(e))
        }
    }

    fun getPage(channelName: String, page: Int): LiveData<Resource<PageResponse>> = liveData {
        try {
            emit(Resource.loading())
            val response = teletextApi.getPage(channelName, page)
            if (response.isSuccessful) {
                emit(Resource.success(response.body()))
            } else {
                // The error body names the page to fall back to
                val jsonErrorObject = JSONObject(response.errorBody()?.string())
                // A previousPage of 0 means there is no fallback: a failed page whose error body
                // holds 0 emits an error without a second request.
                if (jsonErrorObject.getInt("previousPage") == 0) {
                    emit(Resource.error(Exception("Invalid server response")))
                    return@liveData
                }
                // Only one fallback request is made; its body is emitted as success, its failure as
                // an error.
                val previousPage = teletextApi.getPage(channelName, jsonErrorObject.getInt("previousPage"))
                emit(if (previousPage.isSuccessful) Resource.success(previousPage.body()) else Resource.error(Exception("Invalid server response")))
            }
        } catch (e: Exception) {
            emit(Resource.error(e))
        }
    }
}
