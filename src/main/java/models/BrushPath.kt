package models

import model.BrushType
import com.dalneren.cut.paste.photo.draw.SerializablePath

/** One stroke of views.ModifyView: its path and width in picture pixels, and what it did. */
data class BrushPath(val path: SerializablePath, val strokeWidth: Float, val brushType: BrushType)
