package model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** One row of an OptionsDialog: its text and its icon (resource ids), and a colour id for both (0: the usual ones). */
@Parcelize
data class OptionItem(val textResId: Int, val imageResId: Int, val tintColor: Int = 0) : Parcelable
