/*
 * Holds each ad partner's setup values in immutable data classes under one sealed interface, so a
 * when over NimbusPartner can cover all five partners without an else branch.
 */
package com.telriro.ads.config

/**
 * Sealed hierarchy of partner configuration types.
 */
sealed interface NimbusPartner {
    /**
     * The four placement strings default to empty, so callers may leave them out.
     */
    data class Mintegral(
        val appId: String,
        val appKey: String,
        val bannerId: String,
        val mrecId: String,
        val interstitialId: String,
        val rewardedId: String,
        val placementBanner: String = "",
        val placementMrec: String = "",
        val placementInterstitial: String = "",
        val placementRewarded: String = ""
    ) : NimbusPartner

    /**
     * Carries an app key but no app ID and no placements.
     */
    data class Moloco(
        val appKey: String,
        val bannerId: String,
        val mrecId: String,
        val interstitialId: String,
        val rewardedId: String
    ) : NimbusPartner

    /**
     * Holds only the four unit IDs, with no app-level key.
     */
    data class AdMob(
        val bannerId: String,
        val mrecId: String,
        val interstitialId: String,
        val rewardedId: String
    ) : NimbusPartner

    /**
     * Meta Audience Network partner.
     */
    data class Meta(
        val appId: String
    ) : NimbusPartner

    /**
     * Liftoff partner.
     */
    data class Liftoff(
        val appId: String
    ) : NimbusPartner
}
