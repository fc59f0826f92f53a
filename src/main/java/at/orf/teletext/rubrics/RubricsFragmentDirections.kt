/*
 * Builds the argument-free navigation action from the rubrics screen to the pager screen; the
 * class itself cannot be instantiated.
 */
package at.orf.teletext.rubrics

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

import at.orf.teletext.R

class RubricsFragmentDirections private constructor() {
  companion object {
    fun actionRubricsFragmentToPagerFragment(): NavDirections = ActionOnlyNavDirections(R.id.action_rubricsFragment_to_pagerFragment)
  }
}
