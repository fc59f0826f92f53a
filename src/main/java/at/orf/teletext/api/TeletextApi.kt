/*
 * Declares suspending Retrofit calls for listing channels, fetching one channel by name, and
 * fetching one numbered page, the last wrapped in Response so callers can inspect the HTTP status.
 */
package at.orf.teletext.api

import at.orf.teletext.models.ChannelsResponse
import at.orf.teletext.models.OneChannelResponse
import at.orf.teletext.models.PageResponse
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Path

interface TeletextApi {

    @GET("channels")
    suspend fun getChannels(): List<ChannelsResponse>

    @GET("channels/{name}")
    suspend fun getChannelByName(@Path("name") name: String): OneChannelResponse?

    @GET("channels/{name}/pages/{page}")
    suspend fun getPage(@Path("name") name: String, @Path("page") page: Int): Response<PageResponse>
}
