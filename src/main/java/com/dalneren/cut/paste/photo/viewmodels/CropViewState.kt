/*
 * A closed set of selection states, plus UiState, which turns the current state into the flag and
 * the number that the layout binds.
 */
package com.dalneren.cut.paste.photo.viewmodels

import android.graphics.Bitmap

/** The automatic selection's progress: Loading (percent), Success (the subject's mask) or Error. */
sealed class CropViewState {
    data class Loading(val progress: Int) : CropViewState()
    data class Success(val bitmap: Bitmap) : CropViewState()
    object Error : CropViewState()
}

/** What the cut screen's layout shows of a [CropViewState]. */
data class UiState(val viewState: CropViewState) {
    val isLoading get() = viewState is CropViewState.Loading
    /**
     * Any state other than Loading reads as 0.
     */
    val progress get() = (viewState as? CropViewState.Loading)?.progress ?: 0
}
