/*
 * Holds a sticker's offset and matrix; StickerView draws, hit-tests and frames the sticker through
 * these two together.
 */
package com.elvalia.sticker

import android.graphics.Matrix

/**
 * Where a sticker is drawn: its bitmap sits at ([bitmapLeft], [bitmapTop]), centred on the origin, and
 * [drawMatrix] places that origin, scale and rotation in the sticker container.
 */
class StickerData(val bitmapLeft: Float, val bitmapTop: Float) {
    val drawMatrix = Matrix()
}
