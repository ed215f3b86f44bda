/*
 * Plain value holders: a saved picture's path, what to save and how, and the modify screen's
 * parcelable state. @Parcelize supplies the Parcelable code of the annotated classes from their
 * constructor properties, so each property type must itself be parcelable. SaveRequest and
 * ImageFile are not parcelable.
 */
package data

import android.graphics.Bitmap
import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import model.SaveFormat
import state.ApplyState
import state.BrushState
import state.ModifyScreenState
import state.OptionContainerState
import state.TextItem
import state.ViewportState
import texts.TextStyle

/** A picture file written by util.BitmapSaver. */
class ImageFile(private val filePath: String) {
    fun getFilePath(): String = filePath
}

/** A picture to write, its format and the string resource naming the cache folder it goes in. */
class SaveRequest(val bitmap: Bitmap?, val format: SaveFormat, val directoryRes: Int)

/** A text of the result and its placement. */
@Parcelize
data class TextItemConfig(val textItem: TextItem?, val textStyle: TextStyle?) : Parcelable

/**
 * Wraps the text list in one parcelable value, so the saved state holds it as a single field.
 */
@Parcelize
data class TextItemConfigs(val textList: List<TextItemConfig>) : Parcelable

/** What the modify screen keeps over a recreation. */
@Parcelize
data class ModifyScreenSavedState(
    val selectedBorderSize: Int,
    val selectedBorderColorIndex: Int,
    val optionState: OptionContainerState,
    val viewportState: ViewportState?,
    val brushState: BrushState?,
    val screenState: ModifyScreenState?,
    val applyState: ApplyState?,
    val textItemConfigs: TextItemConfigs
) : Parcelable
