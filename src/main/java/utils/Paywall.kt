package utils

import android.app.Activity
import android.content.Context
import com.telriro.premiumhelper.PremiumHelper

/**
 * The cut screen's premium checks: its intro shows on the first cut to a user who is not premium
 * (PremiumHelper.V(), the premium stand-in).
 */
class Paywall(private val activity: Activity) {

    fun shouldShowIntro(): Boolean {
        if (PremiumHelper.a().V()) return false
        val prefs = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        if (prefs.getBoolean(KEY_INTRO_SHOWN, false)) return false
        prefs.edit().putBoolean(KEY_INTRO_SHOWN, true).apply()
        return true
    }

    private companion object {
        const val PREFS = "paywall"
        const val KEY_INTRO_SHOWN = "cut_intro_shown"
    }
}
