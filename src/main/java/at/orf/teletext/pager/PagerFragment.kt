/*
 * Shows the teletext pages of one channel in a horizontally swiped ViewPager2 and adds pages to it
 * as their neighbours become known. The activity-shared PagerViewModel drives it. A new selectPage
 * value rebuilds the adapter around that page. The previousPageNumber and nextPageNumber values
 * then prepend or append the adjacent pages, and each swipe writes the selected position and page
 * number back to the view model. Choosing a channel sets loadInitialPage, so page 100 opens once
 * the channel's data arrives. Back presses pop the view model's back stack before leaving the
 * screen.
 */
package at.orf.teletext.pager

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import at.orf.teletext.R
import at.orf.teletext.api.Status
import at.orf.teletext.channels.ChannelSettingRepository
import at.orf.teletext.channels.ChannelsViewModel
import at.orf.teletext.oewa.OewaPath
import at.orf.teletext.oewa.OewaTracker
import at.orf.teletext.page.PageFragment
import at.orf.teletext.util.AppSettingRepository
import at.orf.teletext.util.ShareImage
import at.orf.teletext.util.inputDialog
import at.orf.teletext.util.networkError
import at.orf.teletext.util.selectChannelDialog
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.ext.isInt

class PagerFragment : Fragment() {

    /**
     * Scoped to the activity through Koin's sharedViewModel, so its selected page, channel and
     * back stack outlive this fragment's view; loadInitial relies on that to tell a first start
     * from a recreation.
     */
    private val pagerViewModel: PagerViewModel by sharedViewModel()
    private val channelListViewModel: ChannelsViewModel by viewModel()
    private lateinit var adapter: ViewPagerAdapter
    /**
     * Kept so the callback registered for one adapter can be unregistered when
     * initViewPagerAdapter installs the next one.
     */
    private var pageChangeCallback: ViewPager2.OnPageChangeCallback? = null
    private val channelSettingRepository: ChannelSettingRepository by inject()
    private val appSettingRepository: AppSettingRepository by inject()
    private val oewaTracker: OewaTracker by inject()

    // Set when a channel is selected, so page 100 is opened once its rubrics are loaded
    private var loadInitialPage = false

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // Registered with this fragment as lifecycle owner, so the dispatcher removes the callback
        // when the fragment is destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(
            this, object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    // With more than one back-stack entry, the press only goes back a page.
                    // Otherwise the callback disables itself before re-dispatching, so the
                    // activity's next handler gets the press instead of this one again.
                    if (pagerViewModel.backStack.size > 1) {
                        pagerViewModel.popBackStack()
                    } else if (isEnabled) {
                        isEnabled = false
                        requireActivity().onBackPressed()
                    }
                }
            }
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_pager, container, false)
    }

    /**
     * Order matters here: the adapter must exist before the observers are registered, because
     * LiveData delivers any current value at once and several observers use the lateinit adapter.
     * loadInitial comes after the observers, so the channel load it starts is seen by
     * observeRubrics.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViewPagerAdapter()
        initClickListeners()
        observePreviousPageNumber()
        observeNextPageNumber()
        observeChannels()
        observeRubrics()
        observeCurrentPage()
        observeSubPageUp()
        observeSubPageDown()
        observePagerUpdate()
        observeLinkClick()
        observeSomethingElseClick()
        loadInitial()
        togglePagerNavigationBar()
    }

    /**
     * Exactly one of the two page-number displays is visible: the bottom navigation bar when the
     * setting is true, otherwise the top page number. The setting is read once per view creation.
     */
    private fun togglePagerNavigationBar() {
        val navBar = requireView().findViewById<ConstraintLayout>(R.id.pager_navigation_bar)

        navBar.visibility = when (appSettingRepository.getShowPagerNavigationBar()) {
            true -> View.VISIBLE
            else -> View.GONE
        }

        val pageNumberTop = requireView().findViewById<TextView>(R.id.page_number_top)

        pageNumberTop.visibility = when (appSettingRepository.getShowPagerNavigationBar()) {
            true -> View.GONE
            else -> View.VISIBLE
        }
    }

    /**
     * Runs only when the view model has neither a selected page nor a channel. After a recreation
     * the retained values are redelivered to the observers instead.
     */
    private fun loadInitial() {
        if (pagerViewModel.selectPage.value == null && pagerViewModel.currentChannel.value == null) {
            loadInitialPage = true
            pagerViewModel.selectChannel(channelSettingRepository.getChannelName())
        }
    }

    private fun initClickListeners() {
        requireView().findViewById<ImageView>(R.id.refresh)?.setOnClickListener {
            // Refreshes the page at the pager's current position, as stored by onPageSelected.
            pagerViewModel.refreshPage(adapter.getPageNumberByPosition(pagerViewModel.currentPagerIndex))
        }

        requireView().findViewById<ImageView>(R.id.channels)?.setOnClickListener {
            // The dialog opens only once the channel list has loaded data; before that the click
            // does nothing.
            channelListViewModel.channels.value?.data?.let {
                selectChannelDialog(
                    it,
                    channelSettingRepository.getChannelName()
                ) { selectedChannel ->
                    loadInitialPage = true
                    pagerViewModel.selectChannel(selectedChannel.name)
                    oewaTracker.trackCategory(OewaPath.Builder().category(OewaPath.Categories.channels()).build())
                }
            }
        }

        requireView().findViewById<TextView>(R.id.page_number)?.setOnClickListener {
            selectPageNumberDialog()
        }

        // Sends the page number at the current position; what counts as the sub-page above is
        // decided by the view model.
        requireView().findViewById<ImageView>(R.id.subpage_up)?.setOnClickListener {
            pagerViewModel.selectUp.value =
                adapter.getPageNumberByPosition(pagerViewModel.currentPagerIndex)

            oewaTracker.trackCategory(
                OewaPath.Builder()
                    .category(OewaPath.Categories.teletext())
                    .action(OewaPath.Actions.actionPreviousSubpage())
                    .build()
            )
        }

        requireView().findViewById<ImageView>(R.id.subpage_down)?.setOnClickListener {
            pagerViewModel.selectDown.value =
                adapter.getPageNumberByPosition(pagerViewModel.currentPagerIndex)

            oewaTracker.trackCategory(
                OewaPath.Builder()
                    .category(OewaPath.Categories.teletext())
                    .action(OewaPath.Actions.actionNextSubpage())
                    .build()
            )
        }

        // Moves one position without smooth scrolling. ViewPager2 clamps the index to the item
        // range, so pressing it at either end stays on the same page.
        requireView().findViewById<TextView>(R.id.next_page)?.setOnClickListener {
            requireView().findViewById<ViewPager2>(R.id.view_pager)?.setCurrentItem(
                requireView().findViewById<ViewPager2>(R.id.view_pager).currentItem + 1,
                false
            )
        }

        requireView().findViewById<TextView>(R.id.previous_page)?.setOnClickListener {
            requireView().findViewById<ViewPager2>(R.id.view_pager)?.setCurrentItem(
                requireView().findViewById<ViewPager2>(R.id.view_pager).currentItem - 1,
                false
            )
        }

        requireView().findViewById<ImageView>(R.id.share)?.setOnClickListener {
            pagerViewModel.shareUrl.value?.let { url ->
                shareTeletextImage(url)
            }
        }

        requireView().findViewById<TextView>(R.id.page_number_top)?.setOnClickListener {
            selectPageNumberDialog()
        }

        // The logo always jumps to page 100 of the current channel.
        requireView().findViewById<ImageView>(R.id.logo)?.setOnClickListener {
            pagerViewModel.selectCurrentPage(100)
        }
    }

    private fun shareTeletextImage(url: String) {
        // With no context, for example after detach, nothing is shared and nothing is tracked.
        context?.let {
            ShareImage(
                it,
                requireView().findViewById(R.id.share_image_view)
            ).shareImage(url)

            oewaTracker.trackCategory(OewaPath.Builder().category(OewaPath.Categories.sharing()).build())
        }
    }

    private fun selectPageNumberDialog() {
        // Numeric input of at most three characters. Input such as "050" passes the check and
        // selects page 50; no range check happens here.
        inputDialog(
            getString(R.string.select_page), "", 3,
            getString(R.string.ok), InputType.TYPE_CLASS_NUMBER, true
        ) {
            if (it.isNotEmpty() && it.isInt()) {
                pagerViewModel.selectCurrentPage(it.toInt())

                oewaTracker.trackCategory(OewaPath.Builder().category(OewaPath.Categories.pageInput()).build())
            }
        }
    }

    /**
     * A successful channel load stores its last page, which observeNextPageNumber uses as its
     * upper bound. loadInitialPage is cleared after one use, so later emissions of the same data
     * do not jump back to 100.
     */
    private fun observeRubrics() {
        pagerViewModel.oneChannel.observe(viewLifecycleOwner) {
            when (it?.status) {
                Status.SUCCESS -> {
                    hideChannelsLoading()
                    it.data?.let { channelsResponse ->
                        pagerViewModel.setLastPage(channelsResponse.lastPage)

                        if (loadInitialPage) {
                            pagerViewModel.selectCurrentPage(100)
                            loadInitialPage = false
                        }
                    }
                }
                Status.ERROR -> {
                    hideChannelsLoading()
                    networkError()
                }
                Status.LOADING -> {
                    showChannelsLoading()
                }
                // A null resource leaves the loading indicator and the UI unchanged.
                null -> {}
            }
        }
    }

    private fun observeCurrentPage() {
        // Every selected page updates both page-number labels and rebuilds the pager around that
        // page.
        pagerViewModel.selectPage.observe(viewLifecycleOwner) {
            it?.let { pageNumber ->
                requireView().findViewById<TextView>(R.id.page_number_top)?.text =
                    pageNumber.toString()
                requireView().findViewById<TextView>(R.id.page_number)?.text =
                    pageNumber.toString()

                loadPage(pageNumber)
            }
        }
    }

    private fun observeSubPageUp() {
        pagerViewModel.upVisible.observe(viewLifecycleOwner) {
            // INVISIBLE rather than GONE keeps the arrow's space in the layout. An arrow shows
            // only if the view model allows it and the user setting is on.
            requireView().findViewById<ImageView>(R.id.subpage_up)?.visibility =
                if (it && appSettingRepository.getShowUpDownArrows()) View.VISIBLE else View.INVISIBLE
        }
    }

    private fun observeSubPageDown() {
        pagerViewModel.downVisible.observe(viewLifecycleOwner) {
            requireView().findViewById<ImageView>(R.id.subpage_down)?.visibility =
                if (it && appSettingRepository.getShowUpDownArrows()) View.VISIBLE else View.INVISIBLE
        }
    }

    /**
     * initViewPagerAdapter discards the previous list and its fragments. The new adapter therefore
     * holds just this page at position 0, and its neighbours are added later by the previous and
     * next observers.
     */
    private fun loadPage(pageNumber: Int) {
        initViewPagerAdapter()

        if (!adapter.pageExists(pageNumber)) {
            adapter.addAfter(
                PagerModel(
                    channelName = channelName,
                    currentPage = pageNumber
                )
            )
        }
    }

    private fun observePagerUpdate() {
        // Replaces the matching adapter entry in place and shows the new page number, without
        // rebuilding the adapter the way loadPage does.
        pagerViewModel.updatePager.observe(viewLifecycleOwner) {
            it?.let { event ->
                adapter.updateItem(event)
                requireView().findViewById<TextView>(R.id.page_number_top)?.text =
                    event.newCurrentPage.toString()
                requireView().findViewById<TextView>(R.id.page_number)?.text =
                    event.newCurrentPage.toString()
            }
        }

    }

    private fun observeChannels() {
        // Only toggles the shared loading indicator and reports errors; the channel data itself is
        // read when the channels button is clicked.
        channelListViewModel.channels.observe(viewLifecycleOwner) {
            when (it?.status) {
                Status.SUCCESS -> {
                    hideChannelsLoading()
                }
                Status.ERROR -> {
                    hideChannelsLoading()
                    networkError()
                }
                Status.LOADING -> {
                    showChannelsLoading()
                }
                null -> {}
            }
        }
    }

    private fun showChannelsLoading() {
        requireView().findViewById<ProgressBar>(R.id.channels_loading)?.visibility = View.VISIBLE
    }

    private fun hideChannelsLoading() {
        requireView().findViewById<ProgressBar>(R.id.channels_loading)?.visibility = View.GONE
    }

    /**
     * Resetting the neighbour numbers to null first hides both buttons until the view model posts
     * new ones. Each call creates a fresh adapter on childFragmentManager, so the fragments of the
     * old list are dropped.
     */
    private fun initViewPagerAdapter() {
        pagerViewModel.setPreviousPageNumber(null)
        pagerViewModel.setNextPageNumber(null)
        adapter = ViewPagerAdapter(childFragmentManager, lifecycle)
        requireView().findViewById<ViewPager2>(R.id.view_pager)?.adapter = adapter
        // The callback of the previous adapter is replaced, so each swipe is handled once.
        pageChangeCallback?.let { requireView().findViewById<ViewPager2>(R.id.view_pager)?.unregisterOnPageChangeCallback(it) }
        requireView().findViewById<ViewPager2>(R.id.view_pager)
            ?.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                // Maps the position to its page number, e.g. list [99, 100, 101] and position 2
                // give 101. Both values go back to the view model, and the labels follow the
                // swipe.
                override fun onPageSelected(position: Int) {
                    super.onPageSelected(position)
                    val pageNumber = adapter.getPageNumberByPosition(position)

                    pagerViewModel.currentPagerIndex = position
                    pagerViewModel.setPagerIndex(pageNumber)
                    requireView().findViewById<TextView>(R.id.page_number_top)?.text =
                        pageNumber.toString()
                    requireView().findViewById<TextView>(R.id.page_number)?.text =
                        pageNumber.toString()
                }
            }.also { pageChangeCallback = it })
    }

    /**
     * Lowest page allowed for the previous button.
     */
    private val firstPage: Int
        get() = 100

    /**
     * Falls back to 999 until a channel load has stored its last page.
     */
    private val lastPage: Int
        get() = pagerViewModel.lastPage.value ?: 999

    /**
     * Pages added before any channel is known are created for "ORF1".
     */
    private val channelName: String
        get() = pagerViewModel.currentChannel.value ?: "ORF1"

    private fun observePreviousPageNumber() {
        pagerViewModel.previousPageNumber.observe(viewLifecycleOwner) {
            // Null, 0 or anything below 100 hides the button. For example, 99 next to page 100 is
            // hidden and adds no page.
            if (it == null || it == 0 || it < firstPage) {
                requireView().findViewById<TextView>(R.id.previous_page)?.visibility = View.GONE
            } else {
                requireView().findViewById<TextView>(R.id.previous_page)?.text =
                    if (appSettingRepository.getShowPrevNextNumbers()) it.toString() else ""
                requireView().findViewById<TextView>(R.id.previous_page)?.visibility = View.VISIBLE

                // A valid previous page not yet in the list is inserted at the front, so swiping
                // left reaches it.
                if (!adapter.pageExists(it)) {
                    adapter.addPre(
                        PagerModel(
                            channelName = channelName,
                            currentPage = it
                        )
                    )
                }
            }
        }
    }

    private fun observeNextPageNumber() {
        pagerViewModel.nextPageNumber.observe(viewLifecycleOwner) {
            // Null, 0 or anything above the channel's last page hides the button. For example,
            // with last page 899, 900 is hidden and not appended.
            if (it == null || it == 0 || it > lastPage) {
                requireView().findViewById<TextView>(R.id.next_page)?.visibility = View.GONE
            } else {
                requireView().findViewById<TextView>(R.id.next_page)?.text =
                    if (appSettingRepository.getShowPrevNextNumbers()) it.toString() else ""
                requireView().findViewById<TextView>(R.id.next_page)?.visibility = View.VISIBLE
                // A valid next page not yet in the list is appended, so swiping right reaches it.
                if (!adapter.pageExists(it)) {
                    adapter.addAfter(
                        PagerModel(
                            channelName = channelName,
                            currentPage = it
                        )
                    )
                }
            }
        }
    }

    private fun observeLinkClick() {
        pagerViewModel.linkClicked.observe(viewLifecycleOwner) {
            it?.let { link ->
                if (link.type == "external") {
                    link.url?.let { l ->
                        val intent = Intent(Intent.ACTION_VIEW)
                        intent.data = Uri.parse(l)
                        startActivity(intent)
                    }
                } else {
                    if (link.channel != pagerViewModel.currentChannel.value) {
                        pagerViewModel.selectChannel(link.channel)
                    }

                    pagerViewModel.selectCurrentPage(link.page)
                }

                // Clearing the value means that when the LiveData redelivers its last value to a
                // new view, the null is ignored and the link is not opened a second time.
                pagerViewModel.linkClick(null)
            }
        }
    }

    private fun observeSomethingElseClick() {
        pagerViewModel.somethingElseClicked.observe(viewLifecycleOwner) {
            if (it != null) {
                selectPageNumberDialog()

                // Cleared after handling for the same reason as a clicked link, so a recreated
                // view does not reopen the dialog.
                pagerViewModel.somethingElseClicked(null)
            }
        }
    }

    /**
     * Holds the pager's pages in display order, with addPre prepending and addAfter appending.
     * Each item id is its page number, and containsItem uses the same number, so
     * FragmentStateAdapter keys and restores page fragments by page number.
     */
    class ViewPagerAdapter(fragmentManager: FragmentManager, lifecycle: Lifecycle) :
        FragmentStateAdapter(fragmentManager, lifecycle) {

        private val list = arrayListOf<PagerModel>()

        override fun getItemCount(): Int = list.size

        override fun createFragment(position: Int): Fragment {
            return PageFragment.create(list[position].channelName, list[position].currentPage)
        }

        fun addAfter(pagerModel: PagerModel) {
            list.add(pagerModel)
            // Only the new last position is announced, so existing pages keep their fragments.
            notifyItemInserted(list.size - 1)
        }

        fun addPre(pagerModel: PagerModel) {
            list.add(0, pagerModel)
            // Inserting at 0 shifts every existing entry one position to the right.
            notifyItemInserted(0)
        }

        /**
         * Every entry whose page equals toUpdatePage is replaced by the new channel and page.
         * Because the item id changes with the page number, the adapter drops the old fragment and
         * creates a new one for the new page. If no entry matches, nothing changes.
         */
        fun updateItem(updatePagerModel: UpdatePagerModel) {
            list.find { it.currentPage == updatePagerModel.toUpdatePage }?.let {
                list.forEachIndexed { i, model ->
                    if (model.currentPage == updatePagerModel.toUpdatePage) {
                        list[i] = PagerModel(
                            updatePagerModel.channelName,
                            updatePagerModel.newCurrentPage
                        )
                        notifyDataSetChanged()
                    }
                }
            }
        }

        /**
         * The page number, e.g. 101, is the stable id, so two entries with the same page would
         * share one id.
         */
        override fun getItemId(position: Int): Long {
            return list[position].currentPage.toLong()
        }

        override fun containsItem(itemId: Long) = pageExists(itemId.toInt())

        /**
         * Linear search over the list; callers use it to avoid adding a page twice.
         */
        fun pageExists(pageNumber: Int) = list.find { it.currentPage == pageNumber } != null

        /**
         * The position must lie within the list; the callers pass the pager's current or selected
         * position.
         */
        fun getPageNumberByPosition(position: Int): Int {
            return list[position].currentPage
        }
    }

}
