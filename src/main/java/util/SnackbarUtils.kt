package util

import android.view.View
import com.google.android.material.snackbar.Snackbar

/** Small view helpers of the screens: a click (ignoring quick repeats), showing and hiding, a short message. */
object SnackbarUtils {

    fun setOnClick(view: View, action: () -> Unit) = view.setOnSafeClick(action)

    fun show(view: View) = view.show()

    fun hide(view: View) = view.hideIn()

    fun showSnackbar(rootView: View, message: String) {
        Snackbar.make(rootView, message, Snackbar.LENGTH_SHORT).show()
    }
}
