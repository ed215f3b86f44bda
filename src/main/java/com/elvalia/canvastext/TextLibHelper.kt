/*
 * Stores each sticker as a small bundle holding its file path and nine matrix values, and rebuilds
 * views from those bundles. saveState runs when the state is saved, and initialize runs once the
 * container exists. Restored stickers are added after any views already in the container.
 */
package com.elvalia.canvastext

import android.app.Activity
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.core.view.children
import com.elvalia.sticker.StickerView

/**
 * Keeps the stickers of a sticker container across a saved state: [saveState] writes each StickerView's image
 * file and matrix, [initialize] puts them back. The library's text part (a text fragment container and its
 * listener) is not used by this app, whose texts live on ResultView: those arguments are taken and left alone.
 */
class TextLibHelper {

    fun initialize(
        activity: Activity?,
        savedInstanceState: Bundle?,
        stickerContainer: ViewGroup,
        textFragmentContainerId: Int,
        textListener: Any?
    ) {
        @Suppress("DEPRECATION")
        val stickers = savedInstanceState?.getParcelableArrayList<Bundle>(KEY_STICKERS) ?: return
        for (sticker in stickers) {
            // A bundle without a path, or a file that no longer decodes, is skipped rather than
            // failing the whole restore.
            val path = sticker.getString(KEY_PATH) ?: continue
            val bitmap = BitmapFactory.decodeFile(path) ?: continue
            val view = StickerView(activity ?: stickerContainer.context, bitmap, path)
            // Restoring the matrix marks the sticker as placed, so its first layout keeps this
            // placement instead of centring it.
            sticker.getFloatArray(KEY_MATRIX)?.let(view::setMatrixValues)
            stickerContainer.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
    }

    fun saveState(outState: Bundle, stickerContainer: ViewGroup, textListener: Any?) {
        // Stickers without a file path are left out, since they could not be decoded back.
        val stickers = stickerContainer.children.filterIsInstance<StickerView>().filter { it.filePath != null }
            .map { bundleOf(KEY_PATH to it.filePath, KEY_MATRIX to it.matrixValues()) }
        outState.putParcelableArrayList(KEY_STICKERS, ArrayList(stickers.toList()))
    }

    private companion object {
        const val KEY_STICKERS = "com.elvalia.canvastext.stickers"
        const val KEY_PATH = "path"
        const val KEY_MATRIX = "matrix"
    }
}
