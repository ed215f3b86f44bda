/*
 * Shows the background image chosen by the premium offer style as soon as the view is built; a
 * null resource leaves the view empty.
 */
package com.telriro.offerabtest

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.telriro.premiumhelper.PremiumHelper

class BackgroundImageView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    init {
        val imageRes = PremiumHelper.getInstance().offerConfig.offerStyle.backgroundImage
        setupImage(imageRes)
    }

    private fun setupImage(imageRes: Int?) {
        if (imageRes == null) return
        // Any exception from loading the resource is reported to Crashlytics and printed, and the
        // view is left without an image.
        try {
            setImageResource(imageRes)
            // Auto-mirroring flips the drawable in right-to-left layouts.
            drawable?.isAutoMirrored = true
        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().recordException(e)
            e.printStackTrace()
        }
    }
}
