/*
 * Fragment extension helpers for user feedback. The three snackbar functions post short messages
 * anchored to the activity's nav host view and do nothing while the fragment has no activity. The
 * two dialog functions return their results through callbacks: inputDialog collects text, and
 * selectChannelDialog lets the user pick a channel from a list.
 */
package at.orf.teletext.util

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import at.orf.teletext.R
import at.orf.teletext.channels.ChannelsAdapter
import at.orf.teletext.models.ChannelsResponse

import com.google.android.material.snackbar.Snackbar

fun Fragment.networkError() {
    activity?.let {
        // The activity's layout must contain a view with this id, because it is the snackbar's
        // anchor.
        val snackbar = Snackbar.make(
                it.findViewById<View>(R.id.my_nav_host_fragment),
                it.resources.getString(R.string.no_network),
                Snackbar.LENGTH_SHORT
        )
        snackbar.show()
    }
}

fun Fragment.message(message: String) {
    activity?.let {
        Snackbar.make(it.findViewById<View>(R.id.my_nav_host_fragment), message, Snackbar.LENGTH_LONG)
                .apply {
                    // Raising maxLines to four lets longer messages wrap instead of being cut
                    // short, which suits the longer LENGTH_LONG display.
                    view.findViewById<TextView>(R.id.snackbar_text).maxLines = 4
                }
                .show()
    }
}

fun Fragment.permissionDenied() {
    activity?.let {
        val snackbar = Snackbar.make(
                it.findViewById<View>(R.id.my_nav_host_fragment),
                it.resources.getString(R.string.permission_denied),
                Snackbar.LENGTH_SHORT
        )
        snackbar.show()
    }
}

/**
 * title is shown as the dialog message. A null maxInputLength skips the length filter. cancelable
 * controls both back-button dismissal and whether a Cancel button is added. callback receives the
 * entered text.
 */
fun Fragment.inputDialog(
        title: String?,
        defaultInput: String?,
        maxInputLength: Int?,
        buttonText: String?,
        inputType: Int,
        cancelable: Boolean,
        callback: ((text: String) -> Unit)
) {
    val input = EditText(activity).apply {
        setText(defaultInput)
        this.inputType = inputType
        requestFocus()
    }
    val inputMethodManager = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    // The keyboard is forced open before the dialog exists, so it is already visible when the
    // input field appears.
    inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0)

    if (maxInputLength != null) {
        // The filter is set after setText, so it limits later edits and pastes but not
        // defaultInput itself.
        input.filters = arrayOf(InputFilter.LengthFilter(maxInputLength))
    }
    val builder = AlertDialog.Builder(activity)
            .setMessage(title)
            .setView(input)
            .setCancelable(cancelable)
            .setOnDismissListener {
                val imm = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0)
            }
            .setPositiveButton(buttonText) { _, _ ->
                callback.invoke(input.text.toString())
            }
            .apply {
                if (cancelable) {
                    // The empty handler is enough, because AlertDialog closes itself after any
                    // button click.
                    setNegativeButton(getString(R.string.cancel), { _: DialogInterface, _: Int -> })
                }
            }
    // The dialog is created before the input listeners are attached, because those listeners
    // dismiss this dialog.
    val dialog = builder.create()
    dialog.show()

    input.setOnEditorActionListener { view, actionId, _ ->
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            // Dismissing runs the dismiss listener, which toggles the keyboard closed.
            dialog.dismiss()
            callback.invoke(view.editableText.toString())
            // Returning true consumes the Done action; any other action is passed on with false.
            true
        } else {
            false
        }
    }
    input.addTextChangedListener(object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            // Submit automatically once three characters have been entered.
            if (s.toString().length >= 3) {
                // For example, typing "1", "0", "0" submits "100" on the third keystroke, and
                // pasting "12345" submits all five characters at once.
                dialog.dismiss()
                callback.invoke(s.toString())
            }
        }
    })
}

fun Fragment.selectChannelDialog(
        list: List<ChannelsResponse>,
        currentChannelName: String,
        callback: (channel: ChannelsResponse) -> Unit
) {
    val dialog = AlertDialog.Builder(activity)
            .setView(R.layout.dialog_select_channel)
            .setCancelable(true)
            .create()
    // show() runs before the lookup, because the dialog's views, including the RecyclerView, exist
    // only once it has been shown.
    dialog.show()

    // On a pick, the caller's callback runs first and then the dialog closes.
    val adapter = ChannelsAdapter(list, currentChannelName, {
        callback.invoke(it)
        dialog.dismiss()
    })
    dialog.findViewById<RecyclerView>(R.id.channels).swapAdapter(adapter, false)
}
