// Stand-in for the maker's premium (billing) library, com.telriro.premiumhelper.PremiumHelper. The app calls it
// by its obfuscated member names (PremiumHelper.x.a().K().l(), .I().O(), .y().y(..), .V(), .B().j()), which are
// kept here; each says what it stands for. Billing is a service this build can't reach: the user is never
// premium, and only a test may say otherwise (setPremiumForTest).
package com.telriro.premiumhelper

import android.app.Activity

class PremiumHelper private constructor() {

    /** The app's screens the library opens once its offer is done (the app names them at start). */
    class AppConfig {
        lateinit var mainActivityClass: Class<out Activity>
        lateinit var introActivityClass: Class<out Activity>
    }

    /** The library's configuration; j() is the app's part of it. */
    class Configuration {
        private val appConfig = AppConfig()

        fun j(): AppConfig = appConfig
    }

    /** The relaunch offer's bookkeeping; l() records that a relaunch offer was closed. */
    class RelaunchCoordinator {
        var closedOffers = 0
            private set

        fun l() {
            closedOffers++
        }
    }

    /** The library's analytics; O() reports that the onboarding offer is over. */
    class Analytics {
        val events = mutableListOf<String>()

        fun O() {
            events += "onboarding_offer_done"
        }
    }

    /** The library's settings; y(Boolean) keeps whether the offer had plans to show. */
    class Preferences {
        var offerHadPlans: Boolean? = null
            private set

        fun y(hadPlans: Boolean) {
            offerHadPlans = hadPlans
        }
    }

    private val configuration = Configuration()
    private val relaunchCoordinator = RelaunchCoordinator()
    private val analytics = Analytics()
    private val preferences = Preferences()
    private var premium = false

    fun B(): Configuration = configuration

    fun K(): RelaunchCoordinator = relaunchCoordinator

    fun I(): Analytics = analytics

    fun y(): Preferences = preferences

    /** Whether the user has an active purchase (premium). Never, unless a test said so. */
    fun V(): Boolean = premium

    /** For tests only: what the store would answer. */
    fun setPremiumForTest(premium: Boolean) {
        this.premium = premium
    }

    companion object x {
        private val instance = PremiumHelper()

        /** The library's single instance (getInstance). */
        @JvmStatic
        fun a(): PremiumHelper = instance

        /** The app's start names the screens the library opens after its offer. */
        @JvmStatic
        fun initialize(mainActivityClass: Class<out Activity>, introActivityClass: Class<out Activity>) {
            instance.configuration.j().mainActivityClass = mainActivityClass
            instance.configuration.j().introActivityClass = introActivityClass
        }
    }
}
