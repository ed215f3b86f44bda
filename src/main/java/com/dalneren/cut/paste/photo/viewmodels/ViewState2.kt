package com.dalneren.cut.paste.photo.viewmodels

import android.graphics.Bitmap

/** The automatic selection's progress: Loading (percent), Success (the subject's mask) or Error. */
sealed class ViewState2 {
    data class Loading(val progress: Int) : ViewState2()
    data class Success(val bitmap: Bitmap) : ViewState2()
    object Error : ViewState2()
}

/** What the cut screen's layout shows of a [ViewState2]. */
data class UiState(val viewState: ViewState2) {
    val isLoading get() = viewState is ViewState2.Loading
    val progress get() = (viewState as? ViewState2.Loading)?.progress ?: 0
}
