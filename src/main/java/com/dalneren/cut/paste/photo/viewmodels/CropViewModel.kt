/*
 * setSourceBitmap cancels any running pass, sets Loading(0), and builds the mask on
 * Dispatchers.Default; progress and the final Success or Error reach viewState by postValue. A new
 * bitmap or release cancels the job, and ensureActive keeps a cancelled pass from posting its
 * final state.
 */
package com.dalneren.cut.paste.photo.viewmodels

import android.graphics.Bitmap
import android.graphics.Color
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dalneren.cut.paste.photo.autoeraser.AutoEraserNativeWrapper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch

/**
 * The cut screen's automatic (SMART) selection: the auto-eraser floods the picture's background from its
 * border inward, and what stays is the subject's mask (opaque white on transparent).
 */
class CropViewModel : ViewModel() {
    private val state = MutableLiveData<CropViewState?>()
    val viewState: LiveData<CropViewState?> = state
    private var job: Job? = null

    fun setSourceBitmap(bitmap: Bitmap) {
        job?.cancel()
        state.value = CropViewState.Loading(0)
        job = viewModelScope.launch(Dispatchers.Default) {
            val result = try {
                CropViewState.Success(subjectMask(bitmap))
            } catch (e: Exception) {
                // A failure in a pass cancelled meanwhile ends quietly instead of posting Error.
                ensureActive()
                CropViewState.Error
            }
            ensureActive()
            state.postValue(result)
        }
    }

    fun release() {
        // subjectMask has no suspension point, so a cancelled pass still runs its fills and may
        // post progress; only its final state is dropped.
        job?.cancel()
    }

    private fun subjectMask(source: Bitmap): Bitmap {
        val w = source.width
        val h = source.height
        val pixels = IntArray(w * h)
        source.getPixels(pixels, 0, w, 0, 0, w, h)
        // Every pixel is made opaque, so only erased ones are fully transparent.
        for (i in pixels.indices) pixels[i] = pixels[i] or OPAQUE
        // Top and bottom rows by column, then the side columns without corners; e.g. 4x3 gives 8 +
        // 2 = 10 cells.
        val border = (0 until w).flatMap { listOf(it to 0, it to h - 1) } + (1 until h - 1).flatMap { listOf(0 to it, w - 1 to it) }
        border.forEachIndexed { index, (x, y) ->
            if (pixels[y * w + x] != ERASED) {
                // Cells cleared by an earlier fill are skipped, and ERASED can mark them only
                // because every pixel was made opaque first.
                AutoEraserNativeWrapper.floodEraser(x, y, pixels, w, h, THRESHOLD, ERASED)
                // E.g. index 5 of 10 cells posts Loading(50); nothing is posted for skipped cells.
                state.postValue(CropViewState.Loading(index * 100 / border.size))
            }
        }
        for (i in pixels.indices) pixels[i] = if (pixels[i] == ERASED) Color.TRANSPARENT else Color.WHITE
        return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888)
    }

    private companion object {
        const val OPAQUE = 0xFF000000.toInt()
        const val ERASED = 0
        /** The largest channel difference from the border's colour still taken for background. */
        const val THRESHOLD = 40
    }
}
