package util

import android.os.SystemClock
import android.view.View

fun View.show() {
    visibility = View.VISIBLE
}

/** Hides the view inside its parent, keeping no room for it. */
fun View.hideIn() {
    visibility = View.GONE
}

fun View.expand() {
    visibility = View.VISIBLE
}

fun View.collapse() {
    visibility = View.GONE
}

/** A click listener that ignores taps coming within half a second of the last one it took. */
fun View.setOnSafeClick(action: () -> Unit) {
    var lastClick: Long? = null
    setOnClickListener {
        val now = SystemClock.elapsedRealtime()
        if (lastClick.let { it == null || now - it >= 500 }) {
            lastClick = now
            action()
        }
    }
}
