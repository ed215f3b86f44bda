/*
 * Only assetPath is parcelled and compared, so a restored or equal item may still have a null
 * typeface until applyTypeface sets it.
 */
package model

import android.graphics.Typeface
import android.os.Parcelable
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize

/** A font of the app's assets; its typeface is loaded when it is picked. */
@Parcelize
data class FontItem(val assetPath: String) : Parcelable {
    @IgnoredOnParcel
    var typeface: Typeface? = null

    val fontPath: String get() = assetPath

    fun applyTypeface(typeface: Typeface) {
        this.typeface = typeface
    }
}
