/*
 * Loads one teletext page: refreshPage wraps a channel and page number in a PagerModel trigger,
 * and page re-queries the repository through switchMap on each new trigger, so observers see only
 * the latest request's result.
 */
package at.orf.teletext.page

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel

import at.orf.teletext.api.Resource
import at.orf.teletext.models.PageResponse
import at.orf.teletext.pager.PagerModel
import at.orf.teletext.rubrics.TeletextRepository

class PageViewModel(private val teletextRepository: TeletextRepository) : ViewModel() {
    var subPagePosition: Int = 0

    private val teletextRefreshTrigger = MutableLiveData<PagerModel>()
    val page: LiveData<Resource<PageResponse>> = Transformations.switchMap(teletextRefreshTrigger) { (channelName, currentPage) ->
        teletextRepository.getPage(channelName, currentPage) }

    fun refreshPage(channelName: String?, pageNumber: Int?) {
        // A null channel, a null page number or page 0 is ignored, so page keeps its previous
        // value.
        if (channelName != null && pageNumber != null && pageNumber != 0) {
            teletextRefreshTrigger.value = PagerModel(channelName, pageNumber)
        }
    }
}
