/*
 * Null-safe visibility and keyboard helpers. The ViewUtils methods forward to the View? extensions
 * below or set the flag directly, so a call on a null view does nothing.
 */
package net.alrozo.spacebox.helper

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

/**
 * Visibility helpers. hide means GONE; invisible keeps the view's space. A null view is ignored.
 */
object ViewUtils {

    fun show(view: View?) = view.show()

    fun hide(view: View?) = view.hide()

    fun invisible(view: View?) {
        view?.visibility = View.INVISIBLE
    }

    fun isVisible(view: View?): Boolean = view?.visibility == View.VISIBLE

    /**
     * Both checks return false for a null view, so null counts as neither visible nor gone.
     */
    fun isGone(view: View?): Boolean = view?.visibility == View.GONE
}

fun View?.show() {
    this?.visibility = View.VISIBLE
}

fun View?.hide() {
    this?.visibility = View.GONE
}

/**
 * Closes the soft keyboard of the activity's window, whichever view has the focus.
 */
fun hideKeyboard(activity: Activity) {
    // The decor view stands in when nothing has focus, so there is still a window token to pass.
    val view = activity.currentFocus ?: activity.window.decorView
    val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    imm.hideSoftInputFromWindow(view.windowToken, 0)
}
