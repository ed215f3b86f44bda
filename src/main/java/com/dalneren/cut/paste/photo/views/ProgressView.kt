/*
 * Names ContentLoadingProgressBar's show and hide as start and stop; that class delays showing and
 * hiding to avoid brief flashes.
 */
package com.dalneren.cut.paste.photo.views

import android.content.Context
import android.util.AttributeSet
import androidx.core.widget.ContentLoadingProgressBar

/** The picture screens' loading spinner. */
class ProgressView(context: Context, attrs: AttributeSet? = null) : ContentLoadingProgressBar(context, attrs) {

    fun startLoading() = show()

    fun stopLoading() = hide()
}
