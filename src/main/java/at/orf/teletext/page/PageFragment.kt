/*
 * Loads one teletext page through its own PageViewModel and shows its subpages in a ViewPager2
 * whose swiping is switched off. The shared PagerViewModel sends page numbers on refreshPage,
 * selectUp and selectDown, and each fragment acts on them only when the number matches its own
 * argument and it is resumed. A successful load either asks the pager to replace this entry with
 * the page the server returned, or installs a new SubPageAdapter and returns to the remembered
 * subpage. While a rotating page is resumed, a main-looper handler moves to the next subpage every
 * ten seconds, and onPause removes that callback.
 */
package at.orf.teletext.page

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import at.orf.teletext.R
import at.orf.teletext.api.Status
import at.orf.teletext.models.PageResponse
import at.orf.teletext.pager.PagerViewModel
import at.orf.teletext.pager.UpdatePagerModel
import at.orf.teletext.util.networkError
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * One teletext page in the pager. Only while it is resumed, that is the page on screen, does it
 * hand its neighbours, share URL and subpage arrows to the shared PagerViewModel.
 */
class PageFragment : Fragment() {

    /**
     * Scoped to this fragment, so subPagePosition outlives the view, and showPage can restore it
     * after a reload.
     */
    private val pageViewModel: PageViewModel by viewModel()
    /**
     * Koin's sharedViewModel belongs to the activity, so every page, the pager and the rubrics
     * list share one instance.
     */
    private val pagerViewModel: PagerViewModel by sharedViewModel()
    /**
     * Stays null until the first successful load; until then subPageCount gives 0 and
     * publishToPager does nothing.
     */
    private var page: PageResponse? = null
    private val autorotateHandler = Handler(Looper.getMainLooper())
    /**
     * The position wraps around with the modulo, so with three subpages, position 2 goes to (2 +
     * 1) % 3 = 0. The callback reposts itself even when there is only one subpage, so rotation
     * begins as soon as a later load brings more.
     */
    private val autorotate = object : Runnable {
        override fun run() {
            if (subPageCount() > 1) {
                showSubPage((pageViewModel.subPagePosition + 1) % subPageCount())
            }
            autorotateHandler.postDelayed(this, AUTOROTATE_MILLIS)
        }
    }

    /**
     * The `!!` throws when the fragment was not built through create.
     */
    private val channelName: String
        get() = requireArguments().getString(ARG_CHANNEL_NAME)!!

    private val pageNumber: Int
        get() = requireArguments().getInt(ARG_PAGE_NUMBER)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_page, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Subpages change only through the arrows and autorotation, never by swiping.
        view.findViewById<ViewPager2>(R.id.subpages).isUserInputEnabled = false
        observePage()
        // LiveData replays its last value, so each signal is taken only by the page on screen.
        pagerViewModel.refreshPage.observe(viewLifecycleOwner) {
            // A refresh keeps subPagePosition, so showPage comes back to the same subpage, clamped
            // to the new count.
            if (it == pageNumber && isResumed) pageViewModel.refreshPage(channelName, pageNumber)
        }
        pagerViewModel.selectUp.observe(viewLifecycleOwner) {
            // The arrows stop at the ends and never wrap, unlike autorotation.
            if (it == pageNumber && isResumed && pageViewModel.subPagePosition > 0) {
                showSubPage(pageViewModel.subPagePosition - 1)
            }
        }
        pagerViewModel.selectDown.observe(viewLifecycleOwner) {
            // With three subpages, down is accepted only from positions 0 and 1.
            if (it == pageNumber && isResumed && pageViewModel.subPagePosition < subPageCount() - 1) {
                showSubPage(pageViewModel.subPagePosition + 1)
            }
        }
        pageViewModel.refreshPage(channelName, pageNumber)
    }

    private fun observePage() {
        pageViewModel.page.observe(viewLifecycleOwner) {
            // The spinner shows only during LOADING, so both SUCCESS and ERROR hide it.
            requireView().findViewById<ProgressBar>(R.id.page_loading).visibility =
                if (it.status == Status.LOADING) View.VISIBLE else View.GONE
            when (it.status) {
                // A success without data leaves the subpages already shown in place.
                Status.SUCCESS -> it.data?.let { data -> showPage(data) }
                Status.ERROR -> networkError()
                Status.LOADING -> {}
            }
        }
    }

    private fun showPage(data: PageResponse) {
        // The server answered with its fallback page: the pager replaces this entry with that page.
        if (data.number != null && data.number != pageNumber) {
            pagerViewModel.updatePager(UpdatePagerModel(channelName, data.number, pageNumber))
            return
        }
        // This is stored before the adapter is built, because subPageCount and publishToPager read
        // it.
        page = data
        requireView().findViewById<ViewPager2>(R.id.subpages).adapter = SubPageAdapter(
            data.subpages.orEmpty(),
            { pagerViewModel.linkClick(it) },
            { pagerViewModel.somethingElseClicked(true) }
        )
        // The upper bound is raised to at least 0 so the range stays valid when there are no
        // subpages. For example, position 2 with two subpages becomes 1, and any position with
        // none becomes 0.
        showSubPage(pageViewModel.subPagePosition.coerceIn(0, (subPageCount() - 1).coerceAtLeast(0)))
    }

    private fun subPageCount() = page?.subpages?.size ?: 0

    /**
     * The position is saved first, so the arrow guards and publishToPager read the new value.
     */
    private fun showSubPage(position: Int) {
        pageViewModel.subPagePosition = position
        view?.findViewById<ViewPager2>(R.id.subpages)?.setCurrentItem(position, false)
        // This keeps a page that loads off screen from overwriting the buttons of the page that is
        // on screen.
        if (isResumed) publishToPager()
    }

    private fun publishToPager() {
        page?.let {
            pagerViewModel.setPreviousPageNumber(it.previousPage)
            pagerViewModel.setNextPageNumber(it.nextPage)
            pagerViewModel.setShareUrl(it.subpages?.getOrNull(pageViewModel.subPagePosition)?.imageUrl)
            // At position 0 of 3, up is hidden and down is shown. A position with no subpage gives
            // a null share URL.
            pagerViewModel.upVisible.value = pageViewModel.subPagePosition > 0
            pagerViewModel.downVisible.value = pageViewModel.subPagePosition < subPageCount() - 1
        }
    }

    override fun onResume() {
        super.onResume()
        // Posted, since the pager adds the neighbours to its adapter, which it cannot do while its
        // fragments are being resumed.
        view?.post { if (isResumed) publishToPager() }
        // Only the front pages that shouldAutorotate names rotate, and the first step comes ten
        // seconds after the page resumes.
        if (shouldAutorotate(channelName, pageNumber)) {
            autorotateHandler.postDelayed(autorotate, AUTOROTATE_MILLIS)
        }
    }

    override fun onPause() {
        super.onPause()
        // This stops rotation off screen and prevents a second pending callback from building up
        // by the next resume.
        autorotateHandler.removeCallbacks(autorotate)
    }

    companion object {
        private const val ARG_CHANNEL_NAME = "channel_name"
        private const val ARG_PAGE_NUMBER = "page_number"
        const val AUTOROTATE_MILLIS = 10_000L

        /**
         * The getters read their values only from these arguments, so pages should be built here.
         */
        fun create(channelName: String, pageNumber: Int): PageFragment {
            return PageFragment().apply {
                arguments = bundleOf(ARG_CHANNEL_NAME to channelName, ARG_PAGE_NUMBER to pageNumber)
            }
        }
    }
}
