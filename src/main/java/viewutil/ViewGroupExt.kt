package viewutil

import android.view.View
import android.view.ViewGroup

/** Adds [view] as the last child. */
fun ViewGroup.addChildView(view: View) = addView(view)
