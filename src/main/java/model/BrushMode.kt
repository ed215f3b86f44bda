/*
 * Parcelize lets a chosen mode go straight into a Bundle or Intent.
 */
package model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** The cut screen's selection tools. */
@Parcelize
enum class BrushMode : Parcelable {
    FREEHAND, SMART, RECTANGLE, ELLIPSE, CIRCLE, ERASER, BRUSH
}
