/*
 * Holds state shared by the pager screen and its pages: a back stack of visited page numbers, and
 * many MutableLiveData fields that callers set through the setter methods and observe. Setting
 * currentChannel makes oneChannel fetch that channel from the repository through switchMap.
 * popBackStack goes back by pushing the previous page number into selectPage.
 */
package at.orf.teletext.pager

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel

import at.orf.teletext.api.Resource
import at.orf.teletext.models.Link
import at.orf.teletext.models.OneChannelResponse
import at.orf.teletext.rubrics.TeletextRepository

class PagerViewModel(private val teletextRepository: TeletextRepository) : ViewModel() {

    var currentPagerIndex: Int = 0

    var backStack = ArrayList<Int>()

    /**
     * A number equal to the top of the stack is not pushed again: pushing 100, 100, 101 leaves
     * [100, 101].
     */
    fun setPagerIndex(pageNumber: Int) {
        if (backStack.isEmpty() || backStack.last() != pageNumber) {
            backStack.add(pageNumber)
        }
    }

    /**
     * Expects at least two entries. With [100, 101] it selects 100 and leaves [100]. The page is
     * selected before the top entry is removed.
     */
    fun popBackStack() {
        val size = backStack.size
        selectCurrentPage(backStack[size - 2])
        backStack.removeAt(size - 1)
    }

    val refreshPage = MutableLiveData<Int>()

    val nextPageNumber = MutableLiveData<Int?>()

    val previousPageNumber = MutableLiveData<Int?>()

    val lastPage = MutableLiveData<Int?>()

    val currentChannel = MutableLiveData<String?>()

    val selectPage = MutableLiveData<Int?>()

    val updatePager = MutableLiveData<UpdatePagerModel>()

    val linkClicked = MutableLiveData<Link?>()

    val somethingElseClicked = MutableLiveData<Boolean?>()

    val upVisible = MutableLiveData<Boolean>()

    val selectUp = MutableLiveData<Int>()

    val downVisible = MutableLiveData<Boolean>()

    val selectDown = MutableLiveData<Int>()

    val shareUrl = MutableLiveData<String?>()

    fun setShareUrl(imageUrl: String?) {
        shareUrl.value = imageUrl
    }

    fun setNextPageNumber(pageNumber: Int?) {
        nextPageNumber.value = pageNumber
    }

    fun setPreviousPageNumber(pageNumber: Int?) {
        previousPageNumber.value = pageNumber
    }

    fun refreshPage(pageNumber: Int) {
        refreshPage.value = pageNumber
    }

    fun selectChannel(channelName: String?) {
        currentChannel.value = channelName
    }

    fun selectCurrentPage(pageNumber: Int?) {
        selectPage.value = pageNumber
    }

    fun setLastPage(pageNumber: Int?) {
        lastPage.value = pageNumber
    }

    fun updatePager(model: UpdatePagerModel) {
        updatePager.value = model
    }

    fun linkClick(link: Link?) {
        linkClicked.value = link
    }

    fun somethingElseClicked(clicked: Boolean?) {
        somethingElseClicked.value = clicked
    }

    val oneChannel: LiveData<Resource<OneChannelResponse>> =
        Transformations.switchMap(currentChannel) {
            // A null channel name returns no source, so no repository request is made for it.
            it?.let { name -> teletextRepository.getChannel(name) }
        }
}
