// Stand-in for the Purchasely SDK (io.purchasely:core, closed source), which shows paywalls ("presentations")
// that the Purchasely console sets up per placement and sells subscriptions through the store. Neither the
// console nor the store is reachable here: each placement gets a plain presentation listing its plans and a
// close button, and a purchase never completes. Only the members the app calls are kept, with the SDK's names.
// A test may change what a placement answers (Purchasely.StandIn).
package io.purchasely.ext

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import io.purchasely.models.PLYPresentationPlan

enum class PLYPresentationType { NORMAL, FALLBACK, DEACTIVATED, CLIENT }

enum class PLYPresentationAction { CLOSE, PURCHASE, RESTORE, NAVIGATE, LOGIN, PROMO_CODE, OPEN_PRESENTATION }

open class PLYError(message: String) : Exception(message)

/** Which presentation to fetch. */
data class PLYPresentationProperties(val placementId: String? = null, val contentId: String? = null)

/** Where an action comes from; `activity` is the one showing the presentation. */
data class PLYPresentationInfo(
    val contentId: String? = null,
    val presentationId: String? = null,
    val placementId: String? = null,
    val abTestId: String? = null,
    val abTestVariantId: String? = null,
    val activity: Activity? = null
)

/** What an action is about (the plan a purchase is for). */
data class PLYPresentationActionParameters(val plan: PLYPresentationPlan? = null)

/** A paywall the console set up for a placement. */
data class PLYPresentation(
    val id: String?,
    val placementId: String?,
    val type: PLYPresentationType,
    val plans: List<PLYPresentationPlan>
) {

    /** The paywall as a view: a title, a button per plan and a close button. Actions go to the interceptor. */
    fun buildView(context: Context): View? {
        val info = PLYPresentationInfo(presentationId = id, placementId = placementId, activity = context as? Activity)
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            tag = Purchasely.PRESENTATION_TAG
            addView(TextView(context).apply {
                text = "Premium ($placementId)"
                textSize = 22f
                gravity = Gravity.CENTER
            })
            plans.forEach { plan ->
                addView(Button(context).apply {
                    text = plan.planVendorId
                    tag = Purchasely.PLAN_TAG
                    setOnClickListener {
                        Purchasely.intercept(info, PLYPresentationAction.PURCHASE, PLYPresentationActionParameters(plan)) { proceed ->
                            if (proceed) Purchasely.purchase(plan)
                        }
                    }
                })
            }
            addView(Button(context).apply {
                text = "Close"
                tag = Purchasely.CLOSE_TAG
                setOnClickListener { Purchasely.intercept(info, PLYPresentationAction.CLOSE, null) { } }
            })
        }
    }
}

typealias PLYPaywallActionsInterceptor =
    (PLYPresentationInfo?, PLYPresentationAction, PLYPresentationActionParameters?, (Boolean) -> Unit) -> Unit

object Purchasely {

    const val PRESENTATION_TAG = "purchasely_presentation"
    const val PLAN_TAG = "purchasely_plan"
    const val CLOSE_TAG = "purchasely_close"

    /** What the console would answer; a test may change it. */
    object StandIn {
        /** Placements whose presentation is not NORMAL. */
        val types = mutableMapOf<String, PLYPresentationType>()

        /** Placements whose fetch fails (no network, unknown placement). */
        val failing = mutableSetOf<String>()

        /** The plans every presentation offers. */
        var plans = listOf(PLYPresentationPlan("monthly"), PLYPresentationPlan("yearly"))

        /** The purchases started, oldest first; none ever completes. */
        val purchaseAttempts = mutableListOf<PLYPresentationPlan>()

        fun reset() {
            types.clear()
            failing.clear()
            plans = listOf(PLYPresentationPlan("monthly"), PLYPresentationPlan("yearly"))
            purchaseAttempts.clear()
        }
    }

    private var interceptor: PLYPaywallActionsInterceptor? = null

    fun setPaywallActionsInterceptor(interceptor: PLYPaywallActionsInterceptor?) {
        this.interceptor = interceptor
    }

    /** Answers on the main thread, as the SDK does once its network call is back. */
    fun fetchPresentation(properties: PLYPresentationProperties, callback: (PLYPresentation?, PLYError?) -> Unit) {
        val placementId = properties.placementId
        Handler(Looper.getMainLooper()).post {
            if (placementId == null || placementId in StandIn.failing) {
                callback(null, PLYError("No presentation for placement $placementId"))
            } else {
                val type = StandIn.types[placementId] ?: PLYPresentationType.NORMAL
                val plans = if (type == PLYPresentationType.DEACTIVATED) emptyList() else StandIn.plans
                callback(PLYPresentation("$placementId-presentation", placementId, type, plans), null)
            }
        }
    }

    internal fun intercept(
        info: PLYPresentationInfo,
        action: PLYPresentationAction,
        parameters: PLYPresentationActionParameters?,
        processAction: (Boolean) -> Unit
    ) {
        interceptor?.invoke(info, action, parameters, processAction) ?: processAction(true)
    }

    /** The store's purchase flow: it starts and never completes (no store here). */
    internal fun purchase(plan: PLYPresentationPlan) {
        StandIn.purchaseAttempts += plan
    }
}
