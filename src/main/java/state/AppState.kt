/*
 * Keeps the onboarding flag in two places. An in-memory consumed flag lasts for this process only,
 * while a persisted onboarding_shown boolean lives in the app_state preferences, which are read
 * lazily.
 */
package state

import utils.AppInitializer
import android.content.Context

/**
 * Whether the onboarding offer is still to be shown. It is shown once per install (kept in the settings);
 * once a screen has taken it for this run, a later offer without a placement is the default one.
 */
class AppState private constructor() {

    private val preferences by lazy {
        AppInitializer.application.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
    }

    private var consumed = false

    /**
     * False once either flag is set; the preferences are read only while consumed is still false.
     */
    fun shouldShowOnboarding(): Boolean = !consumed && !preferences.getBoolean(ONBOARDING_SHOWN, false)

    /** This run's onboarding offer is taken. */
    fun consumeOnboarding() {
        consumed = true
    }

    fun markOnboardingShown() {
        consumed = true
        preferences.edit().putBoolean(ONBOARDING_SHOWN, true).apply()
    }

    companion object {
        private const val PREFERENCES = "app_state"
        private const val ONBOARDING_SHOWN = "onboarding_shown"

        @Volatile
        private var instance: AppState? = null

        /**
         * Double-checked locking: the volatile field is first read without a lock, and the
         * instance is created inside synchronized only if it is still null.
         */
        fun get(): AppState = instance ?: synchronized(this) { instance ?: AppState().also { instance = it } }
    }
}
