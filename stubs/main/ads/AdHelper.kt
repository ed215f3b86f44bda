// Stand-in for the ad SDK wrapper (ads.AdHelper).
// Ads are a service this build can't reach: it shows no ads and only keeps the names of what was asked.
package ads

import android.app.Activity
import android.app.Application
import com.telriro.premiumhelper.PremiumHelper

object AdHelper {

    /** The placements asked for so far, newest last (nothing is ever shown). */
    val requested = mutableListOf<String>()

    @JvmStatic
    fun initialize(application: Application) = Unit

    fun cutPlacement() = "cut"

    fun editPlacement() = "edit"

    fun stickerPacksPlacement() = "sticker_packs"

    fun homeResumePlacement() = "home_resume"

    fun show(placement: String) {
        requested += placement
    }

    fun cutEnterAd() = "cut_enter"

    fun editEnterAd() = "edit_enter"

    fun stickerEnterAd() = "sticker_enter"

    fun cutShareAd() = "cut_share"

    fun editShareAd() = "edit_share"

    fun stickerShareAd() = "sticker_share"

    /** Readies the screen's interstitial (none is ever loaded). */
    fun loadInterstitial(activity: Activity) = Unit

    /** Readies the ad shown after a camera capture (none is ever loaded). */
    fun preload() = Unit

    /** The ad after a sticker pack was added (none is ever shown). */
    fun showAd(activity: Activity) {
        requested += "sticker_pack_added"
    }

    /** The ad after a cut is closed (none is ever shown). */
    fun showInterstitial(activity: Activity) = Unit

    /** The screens the user asked for premium from, newest last. */
    val trackedScreens = mutableListOf<String>()

    fun trackScreen(activity: Activity, screen: String) {
        trackedScreens += screen
    }

    /** Whether the user has premium, as the premium library answers it (no ads then). */
    fun isPro(): Boolean = PremiumHelper.x.a().V()
}
