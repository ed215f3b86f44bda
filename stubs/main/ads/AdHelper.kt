// Stand-in for the ad SDK wrapper (ads.AdHelper, also named s5.AdHelper and com...ads.AdHelper by its callers).
// Ads are a service this build can't reach: it shows no ads and only keeps the names of what was asked.
package ads

import android.app.Application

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
}
