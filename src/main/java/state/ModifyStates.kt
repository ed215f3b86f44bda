/*
 * Holds the modify screen's small UI states as parcelable data classes, so each can be saved and
 * restored across a recreation. A default ModifyScreenState has every flag false, which means the
 * mask editor is showing.
 */
package state

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import model.BrushType
import model.OptionType

/** Which panel of the modify screen is open. */
@Parcelize
data class OptionContainerState(val optionType: OptionType) : Parcelable

/** How many edits (of the modify screen's mask or the editor's erase canvas) can be undone (utIndex) and redone (utTotalCount). */
@Parcelize
data class ViewportState(val utIndex: Int, val utTotalCount: Int) : Parcelable

/** Whether the save button saves the result (true) or applies the open tool's changes (false). */
@Parcelize
data class ApplyState(val state: Boolean) : Parcelable

/** What a stroke on the mask does. */
@Parcelize
data class BrushState(val brushType: BrushType) : Parcelable

/**
 * What the modify screen shows: the result (screenView) or else the mask editor, with its brush
 * tools (offsetView), brush size (thresholdView, applyView) and offset (colorPickerView) bars.
 */
@Parcelize
data class ModifyScreenState(
    val screenView: Boolean = false,
    val offsetView: Boolean = false,
    val applyView: Boolean = false,
    val thresholdView: Boolean = false,
    val colorPickerView: Boolean = false
) : Parcelable {
    /**
     * Derived rather than stored: it is always the opposite of screenView, so only screenView
     * needs setting.
     */
    val isMaskScreenVisible: Boolean get() = !screenView
}
