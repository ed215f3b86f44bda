/*
 * Shows the offer screen's call-to-action button, whose layout, decoration and label all follow
 * the CTA style read from PremiumHelper's offer screen configuration. init reads the style,
 * inflates one of two layouts, sets up the decoration (none, one of three Lottie files, a sliding
 * image or a shimmer) and works out the label. The label is not written at once. When the button
 * is attached, it observes the hosting OfferHost's view model state and posts the text into the
 * text view when the state is Ready. On detach it removes that observer and stops the animations.
 */
package com.telriro.offerabtest

import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.airbnb.lottie.LottieAnimationView
import com.facebook.shimmer.Shimmer
import com.facebook.shimmer.ShimmerFrameLayout
import com.telriro.premiumhelper.PremiumHelper
import cta.CtaStyle
import offer.OfferHost
import offer.OfferViewModel
import premiumhelper.R

class OfferCtaButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Only a placeholder: init overwrites it before anything reads it.
     */
    private var ctaState: CtaStyle = CtaStyle.START_FREE_TRIAL
    /**
     * Asset names given to setAnimation; ANIM1, ANIM2 and ANIM3 each use their own file.
     */
    private val animationFile1: String = "growth_ps_test_animation_1.json"
    private val animationFile2: String = "growth_ps_test_animation_2.json"
    private val animationFile3: String = "growth_ps_test_animation_3.json"

    /**
     * Stays null for every TRY_FOR_ZERO style, and then no text is posted, so the layout's own
     * text remains.
     */
    private var buttonText: String? = null
    /**
     * Only ANIM4 styles create it; it is kept so attach can restart it and detach can cancel it.
     */
    private var translationAnimator: ObjectAnimator? = null
    /**
     * A single instance is held so onDetachedFromWindow removes the same object it registered; a
     * new lambda there would match nothing.
     */
    private val stateObserver = Observer<OfferViewModel.State> { event -> dispatchEvent(this, event) }

    init {
        // Both inflateLayout and updateForState depend on the style, so it is read first;
        // updateForState must follow inflateLayout because it looks up the inflated children.
        ctaState = PremiumHelper.getInstance().getConfiguration().getOfferScreenConfig().getCtaStyle()
        inflateLayout()
        updateForState()
        buttonText = resolveButtonText()
    }

    private fun updateForState() {
        // Each lookup may return null, so every branch reaches these views only through safe
        // calls.
        val animationView = findViewById<LottieAnimationView>(R.id.animationView)
        val imageView = findViewById<ImageView>(R.id.imageView)
        val shimmerLayout = findViewById<ShimmerFrameLayout>(R.id.shimmerLayout)

        when (ctaState) {
            CtaStyle.START_FREE_TRIAL,
            CtaStyle.TRY_FOR_FREE,
            CtaStyle.TRY_FOR_ZERO,
            CtaStyle.CONTINUE -> {
                // Plain styles hide both the image and the Lottie view and leave the shimmer
                // layout as the layout file sets it.
                imageView?.visibility = View.GONE
                animationView?.visibility = View.GONE
            }

            CtaStyle.START_FREE_TRIAL_ANIM1,
            CtaStyle.TRY_FOR_FREE_ANIM1,
            CtaStyle.TRY_FOR_ZERO_ANIM1,
            CtaStyle.CONTINUE_ANIM1 -> {
                // ANIM1 to ANIM3 hide the image, clear the text view's background and tint, then
                // show their own Lottie file.
                imageView?.visibility = View.GONE
                resetBackground()
                animationView?.setAnimation(animationFile1)
                animationView?.visibility = View.VISIBLE
            }

            CtaStyle.START_FREE_TRIAL_ANIM2,
            CtaStyle.TRY_FOR_FREE_ANIM2,
            CtaStyle.TRY_FOR_ZERO_ANIM2,
            CtaStyle.CONTINUE_ANIM2 -> {
                imageView?.visibility = View.GONE
                resetBackground()
                animationView?.setAnimation(animationFile2)
                animationView?.visibility = View.VISIBLE
            }

            CtaStyle.START_FREE_TRIAL_ANIM3,
            CtaStyle.TRY_FOR_FREE_ANIM3,
            CtaStyle.TRY_FOR_ZERO_ANIM3,
            CtaStyle.CONTINUE_ANIM3 -> {
                imageView?.visibility = View.GONE
                resetBackground()
                animationView?.setAnimation(animationFile3)
                animationView?.visibility = View.VISIBLE
            }

            CtaStyle.START_FREE_TRIAL_ANIM4,
            CtaStyle.TRY_FOR_FREE_ANIM4,
            CtaStyle.TRY_FOR_ZERO_ANIM4,
            CtaStyle.CONTINUE_ANIM4 -> {
                // Only the image is shown and moved; the Lottie view's visibility is left as
                // inflated.
                imageView?.visibility = View.VISIBLE
                startTranslationAnimation(imageView)
            }

            CtaStyle.START_FREE_TRIAL_ANIM5,
            CtaStyle.TRY_FOR_FREE_ANIM5,
            CtaStyle.TRY_FOR_ZERO_ANIM5,
            CtaStyle.CONTINUE_ANIM5 -> {
                imageView?.visibility = View.GONE
                shimmerLayout?.visibility = View.VISIBLE
                startShimmer(shimmerLayout)
            }
        }
    }

    private fun inflateLayout() {
        // Every TRY_FOR_ZERO style, animated or not, takes the alternate layout; the other 18
        // styles share the default one.
        val layoutId = if (isTryForZero()) {
            R.layout.bottom_feature_sub_button_alt_cta_free
        } else { R.layout.bottom_feature_sub_button_alt_cta }
        // Passing this as the root attaches the inflated children directly to this
        // ConstraintLayout.
        inflate(context, layoutId, this)
    }

    private fun isTryForZero(): Boolean =
        ctaState == CtaStyle.TRY_FOR_ZERO ||
                ctaState == CtaStyle.TRY_FOR_ZERO_ANIM1 ||
                ctaState == CtaStyle.TRY_FOR_ZERO_ANIM2 ||
                ctaState == CtaStyle.TRY_FOR_ZERO_ANIM3 ||
                ctaState == CtaStyle.TRY_FOR_ZERO_ANIM4 ||
                ctaState == CtaStyle.TRY_FOR_ZERO_ANIM5

    private fun resolveButtonText(): String? {
        // This when has no else, so its four groups of six cover every CtaStyle value, and adding
        // a style forces a new branch here.
        return when (ctaState) {
            CtaStyle.START_FREE_TRIAL,
            CtaStyle.START_FREE_TRIAL_ANIM1,
            CtaStyle.START_FREE_TRIAL_ANIM2,
            CtaStyle.START_FREE_TRIAL_ANIM3,
            CtaStyle.START_FREE_TRIAL_ANIM4,
            CtaStyle.START_FREE_TRIAL_ANIM5 -> context.getString(R.string.ph_start_free_trial)

            CtaStyle.TRY_FOR_FREE,
            CtaStyle.TRY_FOR_FREE_ANIM1,
            CtaStyle.TRY_FOR_FREE_ANIM2,
            CtaStyle.TRY_FOR_FREE_ANIM3,
            CtaStyle.TRY_FOR_FREE_ANIM4,
            CtaStyle.TRY_FOR_FREE_ANIM5 -> context.getString(R.string.ph_try_for_free)

            CtaStyle.TRY_FOR_ZERO,
            CtaStyle.TRY_FOR_ZERO_ANIM1,
            CtaStyle.TRY_FOR_ZERO_ANIM2,
            CtaStyle.TRY_FOR_ZERO_ANIM3,
            CtaStyle.TRY_FOR_ZERO_ANIM4,
            CtaStyle.TRY_FOR_ZERO_ANIM5 -> null

            CtaStyle.CONTINUE,
            CtaStyle.CONTINUE_ANIM1,
            CtaStyle.CONTINUE_ANIM2,
            CtaStyle.CONTINUE_ANIM3,
            CtaStyle.CONTINUE_ANIM4,
            CtaStyle.CONTINUE_ANIM5 -> context.getString(R.string.ph_continue)
        }
    }

    /**
     * Removes both the background drawable and its tint from the text view, for the three Lottie
     * styles only.
     */
    private fun resetBackground() {
        findViewById<TextView>(R.id.text)?.apply {
            setBackground(null)
            setBackgroundTintList(null)
        }
    }

    private fun startShimmer(layout: ShimmerFrameLayout?) {
        layout?.apply {
            // The highlight band is drawn at 40% alpha, tilted by 50 degrees, and sweeps once
            // every 2000 ms, restarting from the beginning each time.
            setShimmer(
                Shimmer.ColorHighlightBuilder()
                    .setBaseAlpha(0.0F)
                    .setHighlightAlpha(0.4F)
                    .setTilt(50f)
                    .setDuration(2000L)
                    .setRepeatMode(ObjectAnimator.RESTART)
                    .build()
            )
            // Inside apply, this resolves to the ShimmerFrameLayout's own no-argument method, not
            // to this one-argument function.
            startShimmer()
        }
    }

    private fun startTranslationAnimation(view: ImageView?) {
        view?.let {
            translationAnimator =
                ObjectAnimator.ofFloat(it, "translationX", 0f, 30f).apply {
                    // The image moves 0 to 30 px and back, 550 ms each way, while the button is
                    // attached, after a 5 ms delay.
                    repeatCount = ObjectAnimator.INFINITE
                    repeatMode = ObjectAnimator.REVERSE
                    startDelay = 5
                    duration = 550
                }
            // The animator starts during init, before attachment; onAttachedToWindow checks
            // isStarted so it does not start it twice.
            translationAnimator?.start()
        }
    }

    private fun applyText(view: TextView, text: String) {
        view.text = text
    }

    private fun dispatchEvent(button: OfferCtaButton, event: OfferViewModel.State) {
        button.handleEvent(event)
    }

    private fun handleEvent(event: OfferViewModel.State) {
        // Every state other than Ready is ignored, so the text is written only when the view model
        // reports Ready.
        if (event is OfferViewModel.State.Ready) {
            // post runs applyText on the view's thread in a later turn of the message loop, not
            // inside the observer callback.
            buttonText?.let { text ->
                findViewById<TextView>(R.id.text)?.let { view -> view.post { applyText(view, text) } }
            }
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        (context as? OfferHost)?.apply {
            // If the context is not an OfferHost, nothing is observed and the label is never
            // applied; when it is, it must also be a LifecycleOwner or this cast throws.
            getOfferViewModel().getState().observe(context as LifecycleOwner, stateObserver)
        }
        // After a detach has cancelled the animator, isStarted is false again, so reattaching
        // restarts the image's movement.
        translationAnimator?.run { if (!isStarted) start() }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        (context as? OfferHost)?.getOfferViewModel()?.getState()?.removeObserver(stateObserver)
        translationAnimator?.cancel()
        findViewById<LottieAnimationView>(R.id.animationView)?.apply {
            u()
            clearAnimation()
        }
        // Only the translation animator is restarted on reattach; the shimmer stopped here stays
        // stopped.
        findViewById<ShimmerFrameLayout>(R.id.shimmerLayout)?.stopShimmer()
    }
}
