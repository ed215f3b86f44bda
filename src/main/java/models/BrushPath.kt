package models

import model.BrushType
import com.dalneren.cut.paste.photo.draw.SerializablePath as BorderPath

/** One stroke of views.ModifyView: its path and width in picture pixels, and what it did. */
data class BrushPath(val path: BorderPath, val strokeWidth: Float, val brushType: BrushType)
