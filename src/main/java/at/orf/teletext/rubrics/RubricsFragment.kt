/*
 * Shows the rubrics of the pager's current channel as one flat list and opens the page of the
 * rubric that is tapped. The view first observes the view model's LiveData and then asks it to
 * refresh with the shared currentChannel value. A tap selects the page in the activity-scoped
 * PagerViewModel before navigating to the pager.
 */
package at.orf.teletext.rubrics

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.RecyclerView
import at.orf.teletext.R
import at.orf.teletext.api.Status
import at.orf.teletext.models.Rubric
import at.orf.teletext.pager.PagerViewModel
import at.orf.teletext.util.networkError
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

class RubricsFragment : Fragment() {

    private val rubricsViewModel: RubricsViewModel by viewModel()
    private val pagerViewModel: PagerViewModel by sharedViewModel()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_rubrics, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Each SUCCESS builds a new adapter, and null data gives an empty list. flatten walks
        // depth first, so a rubric A with children B and C, followed by D, lists as A, B, C, D.
        rubricsViewModel.getOneChannel().observe(viewLifecycleOwner) {
            when (it.status) {
                Status.SUCCESS -> requireView().findViewById<RecyclerView>(R.id.rubrics).adapter =
                    RubricsAdapter(flatten(it.data?.rubrics)) { rubric -> openPage(rubric) }
                Status.ERROR -> networkError()
                Status.LOADING -> {}
            }
        }
        // currentChannel may still be null here, and the value is passed on as it is.
        rubricsViewModel.refreshRubrics(pagerViewModel.currentChannel.value)
    }

    /**
     * Nested rubrics follow their parent in the list.
     */
    private fun flatten(rubrics: List<Rubric>?): List<Rubric> =
        rubrics.orEmpty().flatMap { listOf(it) + flatten(it.rubrics) }

    private fun openPage(rubric: Rubric) {
        // The selection goes into the shared model before the navigation, so the pager is opened
        // with it already set.
        pagerViewModel.selectCurrentPage(rubric.pageNumber)
        findNavController().navigate(RubricsFragmentDirections.actionRubricsFragmentToPagerFragment())
    }
}
