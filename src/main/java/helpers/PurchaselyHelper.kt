/*
 * Wraps the Purchasely SDK in a singleton: named placements, a cold Flow per placement, one
 * paywall action interceptor and an intent builder for the offer screen. The interceptor is set
 * when the object is first used, and forwards every action to actionHandler, which callers may
 * replace at any time. Each flow runs its fetch again on every collection, so collectors share no
 * result.
 */
package helpers

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.dalneren.cut.paste.photo.purchasely.PLYOfferingActivity
import io.purchasely.ext.PLYPresentation
import io.purchasely.ext.PLYPresentationAction
import io.purchasely.ext.PLYPresentationActionParameters
import io.purchasely.ext.PLYPresentationInfo
import io.purchasely.ext.PLYPresentationProperties
import io.purchasely.ext.Purchasely
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.suspendCancellableCoroutine
import resource.Resource
import kotlin.coroutines.resume

/**
 * The app's side of Purchasely: its placements, the presentation of each (fetched when collected), the one
 * handler of paywall actions, and starting the offer screen for a placement.
 */
object PurchaselyHelper {

    /** The placements set up in the Purchasely console; `purchasely` is this helper. */
    class Placements internal constructor() {
        val onboarding = "onboarding"
        val defaultPlacement = "default"
        val splash = "splash"
        val premium = "premium"

        /**
         * Returns the helper itself, so placements.purchasely and PurchaselyHelper are the same
         * object.
         */
        val purchasely: PurchaselyHelper
            get() = PurchaselyHelper
    }

    /**
     * Declared before the flows because object properties are initialised in order, and the flows
     * read their placement ids from it.
     */
    val placements = Placements()

    val onboardingFlow: Flow<Resource<PLYPresentation>> = presentationFlow(placements.onboarding)
    val defaultFlow: Flow<Resource<PLYPresentation>> = presentationFlow(placements.defaultPlacement)
    val splashFlow: Flow<Resource<PLYPresentation>> = presentationFlow(placements.splash)
    val premiumFlow: Flow<Resource<PLYPresentation>> = presentationFlow(placements.premium)

    /**
     * Told every paywall action; it calls the last argument with true to let Purchasely go on with the action.
     * Without a handler every action goes on.
     */
    var actionHandler: ((PLYPresentationInfo?, PLYPresentationAction, PLYPresentationActionParameters?, (Boolean) -> Unit) -> Unit)? = null

    init {
        // invoke returns Unit when a handler is set, so the elvis branch runs only when
        // actionHandler is null.
        Purchasely.setPaywallActionsInterceptor { info, action, parameters, processAction ->
            actionHandler?.invoke(info, action, parameters, processAction) ?: processAction(true)
        }
    }

    /**
     * Opens the offer screen for a placement. `source` names where the offer was asked for; without it the
     * screen counts as a relaunch offer.
     */
    fun navigate(context: Context, placementId: String, isFromOnboarding: Boolean = false, source: String? = null) {
        val intent = Intent(context, PLYOfferingActivity::class.java).apply {
            putExtra("purchasely_placement_id", placementId)
            putExtra("is_from_onboarding", isFromOnboarding)
            source?.let { putExtra("source", it) }
            // Starting an activity from a non-Activity context, such as the application, needs a
            // new task.
            if (context !is Activity) addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context.startActivity(intent)
    }

    /** Each collection fetches the placement's presentation anew: Loading, then Success or Error. */
    private fun presentationFlow(placementId: String): Flow<Resource<PLYPresentation>> = flow {
        // Collectors get Loading, then one result, and then the flow completes.
        emit(Resource.Loading())
        emit(fetch(placementId))
    }

    private suspend fun fetch(placementId: String): Resource<PLYPresentation> = suspendCancellableCoroutine { continuation ->
        Purchasely.fetchPresentation(PLYPresentationProperties(placementId = placementId)) { presentation, error ->
            if (continuation.isActive) {
                // A null presentation with a null error still gives Error, with a message naming
                // the placement.
                continuation.resume(
                    if (presentation != null) Resource.Success(presentation)
                    else Resource.Error(error?.message ?: "No presentation for $placementId")
                )
            }
        }
    }
}
