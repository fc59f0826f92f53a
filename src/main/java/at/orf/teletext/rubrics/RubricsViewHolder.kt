/*
 * Holds one rubric row: bind stores the rubric and writes its name and page number into the row's
 * text views, and a click hands the stored rubric to the callback.
 */
package at.orf.teletext.rubrics

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import at.orf.teletext.R
import at.orf.teletext.models.Rubric

class RubricsViewHolder(view: View, clickCallback: (Rubric) -> Unit) :
    RecyclerView.ViewHolder(view) {
    private var rubric: Rubric? = null

    fun bind (rubric: Rubric?) {
        this.rubric = rubric
        setName()
        setPageNumber()
    }

    init {
        // The field is read at click time, so a click reports the last bound rubric and is ignored
        // while none is bound.
        view.setOnClickListener { rubric?.let { clickCallback(it) } }
    }

    private fun setPageNumber() {
        itemView.findViewById<TextView>(R.id.page_number)?.text = rubric?.pageNumber.toString()
    }

    private fun setName() {
        itemView.findViewById<TextView>(R.id.name)?.text = rubric?.name
    }

    companion object {
        /**
         * The row is inflated without attaching, since RecyclerView adds it to the parent itself.
         */
        fun create(parent: ViewGroup, clickCallback: (Rubric) -> Unit) = RubricsViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_rubrics, parent, false), clickCallback
        )
    }
}
