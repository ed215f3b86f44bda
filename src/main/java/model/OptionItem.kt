package model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** One row of an OptionsDialog: its text and its icon (resource ids). */
@Parcelize
data class OptionItem(val textResId: Int, val imageResId: Int) : Parcelable
