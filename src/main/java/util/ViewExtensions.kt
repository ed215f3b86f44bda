package util

import android.content.Context
import android.os.SystemClock
import android.view.View
import com.google.android.material.snackbar.Snackbar
import androidx.annotation.DimenRes
import androidx.core.content.ContextCompat

fun View.show() {
    visibility = View.VISIBLE
}

/** Hides the view inside its parent, keeping no room for it. */
fun View.hide() {
    visibility = View.GONE
}

fun View.expand() {
    visibility = View.VISIBLE
}

fun View.collapse() {
    visibility = View.GONE
}

/** A click listener that ignores taps coming within half a second of the last one it took. */
fun View.setOnSafeClick(action: () -> Unit) = setOnSafeClickListener(500, action)

/** A click listener that ignores taps coming within interval ms of the last one it took. */
fun View.setOnSafeClickListener(interval: Long, action: () -> Unit) {
    var lastClick: Long? = null
    setOnClickListener {
        val now = SystemClock.elapsedRealtime()
        if (lastClick.let { it == null || now - it >= interval }) {
            lastClick = now
            action()
        }
    }
}

/** A short message on view; style is its background colour id (0: the usual one). */
fun showSnackbar(view: View, message: String, style: Int) {
    Snackbar.make(view, message, Snackbar.LENGTH_SHORT).apply {
        if (style != 0) setBackgroundTint(ContextCompat.getColor(view.context, style))
    }.show()
}

/** A snackbar with the message on this view; the callback hears when it shows and when it goes. */
fun View.showSnackbar(message: String, duration: Int = Snackbar.LENGTH_SHORT, callback: Snackbar.Callback? = null) {
    Snackbar.make(this, message, duration).apply { callback?.let { addCallback(it) } }.show()
}
/** Shows the view by raising its alpha from 0 over a short animation. */
fun View.fadeIn() {
    animate().cancel()
    alpha = 0f
    visibility = View.VISIBLE
    animate().alpha(1f).setDuration(200).start()
}

/** Hides the view (GONE) after lowering its alpha to 0 over a short animation. */
fun View.fadeOut() {
    animate().cancel()
    animate().alpha(0f).setDuration(200).withEndAction { visibility = View.GONE }.start()
}

/** A dimension resource in whole pixels. */
fun Context.getDimensionPx(@DimenRes id: Int): Int = resources.getDimensionPixelSize(id)
