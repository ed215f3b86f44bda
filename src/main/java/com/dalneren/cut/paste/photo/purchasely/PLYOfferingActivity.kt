/*
 * Shows a Purchasely paywall for one placement, chosen from the intent or from onboarding state,
 * and decides where the user goes when it fails or is closed. onCreate resolves the placement
 * first, then starts collecting the matching presentation flow, whose results
 * handlePresentationResult turns into a built view or a fallback exit. An action handler kept on
 * placements.purchasely is registered here and cleared in onDestroy only if it is still this
 * screen's; it routes CLOSE by placement. For onboarding, a second collector watches the premium
 * flow so that closing can lead into the premium offer.
 */
package com.dalneren.cut.paste.photo.purchasely

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.dalneren.cut.paste.photo.R
import com.telriro.premiumhelper.PremiumHelper
import listeners.Listeners.OfferingListener
import io.purchasely.ext.PLYPresentation
import io.purchasely.ext.PLYPresentationAction
import io.purchasely.ext.PLYPresentationType
import io.purchasely.models.PLYPresentationPlan
import kotlinx.coroutines.launch
import helpers.PurchaselyHelper.placements
import resource.Resource
import state.AppState

class PLYOfferingActivity : AppCompatActivity(), OfferingListener {

    /**
     * Set from the intent's is_from_onboarding extra; when it is true, closing a premium offer
     * goes on to main or intro instead of only finishing.
     */
    private var isFromOnboarding: Boolean = false

    /**
     * True only while the premium placement's latest result is a NORMAL presentation, and updated
     * only when the placement is onboarding.
     */
    private var isNormalPresentation: Boolean = false
    /**
     * Plans of the last successful result; navigateToMainOrIntro passes on whether this list is
     * non-empty.
     */
    private var plans : List<PLYPresentationPlan>? = null
    /**
     * Kept so that onDestroy can tell whether the shared handler slot still holds this screen's
     * handler.
     */
    private var registeredActionHandler: Any? = null

    private lateinit var placementId: String
    private lateinit var source: String

    /**
     * Loading shows the spinner. Error, and every type other than NORMAL or FALLBACK, ends in
     * handleFallback, except a DEACTIVATED premium offer, which only finishes.
     */
    private fun handlePresentationResult(result: Resource<PLYPresentation>) {
        when (result) {
            is Resource.Loading -> {
                findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
            }

            is Resource.Error -> {
                handleFallback()
            }

            is Resource.Success -> {
                val presentation = result.data
                // Assigned before the null check, so a null presentation also sets plans to null.
                plans = presentation?.plans

                if (presentation != null) {
                    when (presentation.type) {
                        PLYPresentationType.NORMAL, PLYPresentationType.FALLBACK -> {
                            val view = presentation.buildView(this)
                            // buildView can return null, and that case takes the same fallback as
                            // an error instead of leaving the spinner showing.
                            if (view == null) {
                                handleFallback()
                                return
                            }
                            findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                            findViewById<FrameLayout>(R.id.container).apply {
                                visibility = View.VISIBLE
                                addView(view)
                            }
                        }

                        PLYPresentationType.DEACTIVATED -> {
                            // For premium the screen closes with no toast and no navigation; every
                            // other placement takes its fallback.
                            if (presentation.placementId == placements.premium) {
                                finish()
                            } else {
                                handleFallback()
                            }
                        }
                        else -> handleFallback()
                    }
                }
            }
        }
    }

    /**
     * Onboarding still leads on into the app, splash shows an error toast and then closes with its
     * transition, and every other placement simply finishes.
     */
    private fun handleFallback() {
        when (placementId) {
            placements.onboarding -> navigateToMainOrIntro()
            placements.splash -> {
                showErrorToast()
                supportFinishAfterTransition()
            }
            else -> finish()
        }
    }

    /**
     * A non-empty extra is used as given. Without one, onboarding is picked when AppState says it
     * should show, and that state is consumed at once; otherwise defaultPlacement is used.
     */
    private fun resolvePlacementId(): String {
        val placement = intent.getStringExtra("purchasely_placement_id")

        return if (placement.isNullOrEmpty()) {
            if (AppState.get().shouldShowOnboarding()) {
                AppState.get().consumeOnboarding()
                placements.onboarding
            } else {
                placements.defaultPlacement
            }
        } else placement
    }

    private fun showErrorToast() {
        Toast.makeText(this, R.string.error_message, Toast.LENGTH_SHORT).show()
    }

    /**
     * When source is relaunch, which is also the default when the intent has no source, a
     * PremiumHelper call runs before the activity closes.
     */
    override fun finish() {
        if (source == "relaunch") {
            PremiumHelper.x.a().K().l()
        }
        super.finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_offering)

        // Must run before the observers below, since each of them branches on placementId.
        placementId = resolvePlacementId()
        if (placementId == placements.onboarding) {
            AppState.get().markOnboardingShown()
        }
        isFromOnboarding = intent?.getBooleanExtra("is_from_onboarding", false) ?: false
        // source is lateinit and is read in finish, so it has to be set before any collector can
        // trigger a fallback.
        source = intent?.getStringExtra("source") ?: "relaunch"

        observePremiumOfferings()
        observeCloseOffering()
        registerActionHandler()
    }

    /**
     * Only the onboarding screen needs this, because CLOSE there forwards to the premium offer
     * when isNormalPresentation holds.
     */
    private fun observeCloseOffering() {
        if(placementId == placements.onboarding) {
            lifecycleScope.launch {
                // With CREATED, collection continues while the activity is in the background and
                // is cancelled when it is destroyed.
                repeatOnLifecycle(Lifecycle.State.CREATED) {
                    placements.purchasely.premiumFlow.collect { result ->
                        isNormalPresentation =
                            result.data?.placementId == placements.premium && result.data?.type == PLYPresentationType.NORMAL
                    }
                }
            }
        }
    }


    /**
     * Each placement reads its own flow. An id that matches none of the four collects nothing, so
     * the layout stays as it was set.
     */
    private fun observePremiumOfferings() {
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.CREATED) {
                when (placementId) {
                    placements.onboarding -> placements.purchasely.onboardingFlow.collect { handlePresentationResult(it) }
                    placements.defaultPlacement -> placements.purchasely.defaultFlow.collect { handlePresentationResult(it) }
                    placements.splash -> placements.purchasely.splashFlow.collect { handlePresentationResult(it) }
                    placements.premium -> placements.purchasely.premiumFlow.collect { handlePresentationResult(it) }
                }
            }
        }
    }

    /**
     * ph.V() picks between the main and intro activity classes read from ph.B().j(). The plan
     * check is passed on first, and this screen finishes after starting either activity.
     */
    private fun navigateToMainOrIntro() {
        val ph = PremiumHelper.x.a()
        ph.I().O()
        ph.y().y(!plans.isNullOrEmpty())

        if (ph.V()) {
            startActivity(Intent(this, ph.B().j().mainActivityClass))
        } else {
            startActivity(Intent(this, ph.B().j().introActivityClass))
        }
        finish()
    }

    /**
     * Set in onResume rather than onCreate so that the flags are applied again each time the
     * screen comes back to the foreground.
     */
    @Suppress("DEPRECATION")
    override fun onResume() {
        super.onResume()
        // Hide status and navigation bars
        window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_FULLSCREEN) // hide status bar
    }

    /**
     * The handler sits on the shared placements.purchasely object, so it ignores actions whose
     * presentation belongs to another activity.
     */
    private fun registerActionHandler() {
        placements.purchasely.actionHandler = handler@{ presentationInfo, action, parameters, processAction ->
            if (presentationInfo?.activity != this) return@handler

            when (action) {
                PLYPresentationAction.CLOSE -> {
                    when (placementId) {
                        placements.onboarding -> {
                            AppState.get().markOnboardingShown()
                            // Opens the premium offer flagged as from onboarding, so closing it
                            // then leads on to main or intro.
                            if (isNormalPresentation) {
                                placements.purchasely.navigate(
                                    context = this,
                                    placementId = placements.premium,
                                    isFromOnboarding = true
                                )
                                finish()
                            } else {
                                navigateToMainOrIntro()
                            }
                        }
                        placements.defaultPlacement -> supportFinishAfterTransition()
                        placements.premium -> {
                            if (isFromOnboarding) {
                                navigateToMainOrIntro()
                            } else {
                                supportFinishAfterTransition()
                            }
                        }
                        else -> {
                            placements.purchasely.navigate(
                                context = this,
                                placementId = placements.premium
                            )
                            finish()
                        }
                    }

                    // The action is passed on as allowed only after this screen's own navigation
                    // has been started.
                    processAction(true)
                }

                else -> processAction(true)
            }
        }
        registeredActionHandler = placements.purchasely.actionHandler
    }

    override fun onDestroy() {
        // A later offer screen may have taken the slot; only this screen's own handler is let go.
        if (placements.purchasely.actionHandler === registeredActionHandler) placements.purchasely.actionHandler = null
        super.onDestroy()
    }

    companion object

}
