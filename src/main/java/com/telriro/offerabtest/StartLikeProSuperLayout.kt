/*
 * At construction, builds its main view by inflating the layout resource id under
 * startLikeProLayoutId in PremiumHelper's A/B test configuration, and attaches it to itself.
 */
package com.telriro.offerabtest

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.telriro.premiumhelper.PremiumHelper
import superlayout.BaseSuperLayout

class StartLikeProSuperLayout(context: Context, attrs: AttributeSet) : BaseSuperLayout(context, attrs) {

    init {
        mainView = inflateMainView()
    }

    override fun inflateMainView(): View {
        return inflate(context, PremiumHelper.getInstance().configuration.abTest.startLikeProLayoutId, this)
    }
}
