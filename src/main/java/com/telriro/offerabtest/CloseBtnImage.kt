/*
 * Tints a close-button image with a color chosen by the offer style's closeButtonStyle index,
 * which is read from PremiumHelper once at construction. resolveTintColor maps the index to a
 * theme attribute, and setupTint applies the result as a color filter.
 */
package com.telriro.offerabtest

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import com.telriro.premiumhelper.PremiumHelper
import premiumhelper.R
import themecolors.ThemeColors

class CloseBtnImage @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {
    init {
        val tintStyleIndex = PremiumHelper.getInstance().offerConfig.offerStyle.closeButtonStyle
        setupTint(tintStyleIndex)
    }

    private fun resolveTintColor(styleIndex: Int): Int {
        // Starts from the default color resource. Index 0 and any index outside 1 to 6 keep it,
        // and each themed lookup is passed it as the fallback value.
        var backgroundColor: Int = ContextCompat.getColor(context, R.color.close_button_default)
        when (styleIndex) {
            0 -> {} // Default color
            1 -> backgroundColor = ThemeColors.getColor(this, R.attr.closeButtonTint1, backgroundColor)
            2 -> backgroundColor = ThemeColors.getColor(this, R.attr.closeButtonTint2, backgroundColor)
            3 -> backgroundColor = ThemeColors.getColor(this, R.attr.closeButtonTint3, backgroundColor)
            4 -> backgroundColor = ThemeColors.getColor(this, R.attr.closeButtonTint4, backgroundColor)
            5 -> backgroundColor = ThemeColors.getColor(this, R.attr.closeButtonTint5, backgroundColor)
            6 -> backgroundColor = ThemeColors.getColor(this, R.attr.closeButtonTint6, backgroundColor)
        }
        return backgroundColor
    }

    private fun setupTint(styleIndex: Int) {
        val tintColor = resolveTintColor(styleIndex)
        // setColorFilter with a single color uses SRC_ATOP mode, so the image's opaque pixels take
        // the tint while transparent ones stay clear.
        setColorFilter(tintColor)
    }

}
