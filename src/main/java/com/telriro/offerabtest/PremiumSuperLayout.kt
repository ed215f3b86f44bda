/*
 * Hosts the offer screen layout named by PremiumHelper's offer screen configuration. When the
 * growth_premium_testing setting is true, a builder layout is inflated first. Its plus and minus
 * buttons change four price and description texts, and its drag handle moves the constrainParent
 * view. Each change reads the four texts back and, if all four are present and usable, stores them
 * with setTestValues. It then clears this layout and recreates the activity so the screen is
 * rebuilt with those values.
 */
package com.telriro.offerabtest

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.telriro.premiumhelper.PremiumHelper
import kotlin.jvm.internal.Ref
import premiumhelper.R

class PremiumSuperLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private fun inflatePremiumLayout(): View {
        // With a non-null root, inflate returns that root, so the apply block below turns off
        // saving for this layout itself.
        return inflate(
            context,
            PremiumHelper.getInstance().getConfiguration().getOfferScreenConfig().getLayoutId(),
            this
        ).apply {
            isSaveEnabled = false
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun bindViews() {
        val helper = PremiumHelper.getInstance()
        val textViewD = findViewById<TextView>(R.id.premiumPriceTextView)
        // Each text comes from the configuration; saveAndRecreate relies on this to restore the
        // four texts when it rebinds.
        textViewD?.text = helper.getConfiguration().getPremiumPrice()

        val textViewA = findViewById<TextView>(R.id.trialPriceTextView)
        textViewA?.text = helper.getConfiguration().getTrialPrice()

        val textViewB = findViewById<TextView>(R.id.periodDescriptionTextView)
        textViewB?.text = helper.getConfiguration().getPeriodDescription()

        val textViewC = findViewById<TextView>(R.id.temporalPriceTextView)
        textViewC?.text = helper.getConfiguration().getTemporalPrice()

        val layout = findViewById<ConstraintLayout>(R.id.constrainParent)
        val dragHandle = findViewById<View>(R.id.dragHandle)

        // The boxed floats let the touch lambda keep the offset from ACTION_DOWN for the
        // ACTION_MOVE events that follow.
        val dX = Ref.FloatRef()
        val dY = Ref.FloatRef()

        // onDragTouch returns true, so the handle consumes the gesture and keeps getting MOVE
        // events after DOWN.
        dragHandle?.setOnTouchListener { _, event -> onDragTouch(dX, layout, dY, dragHandle, event) }
        findViewById<ImageView>(R.id.incD)?.setOnClickListener { incrementValueD(textViewD) }
        findViewById<ImageView>(R.id.decD)?.setOnClickListener { decrementValueD(textViewD) }

        findViewById<ImageView>(R.id.incA)?.setOnClickListener { incrementValueA(textViewA) }
        findViewById<ImageView>(R.id.decA)?.setOnClickListener { decrementValueA(textViewA) }

        findViewById<ImageView>(R.id.incB)?.setOnClickListener { incrementValueB(textViewB) }
        findViewById<ImageView>(R.id.decB)?.setOnClickListener { decrementValueB(textViewB) }

        findViewById<ImageView>(R.id.incC)?.setOnClickListener { incrementValueC(textViewC) }
        findViewById<ImageView>(R.id.decC)?.setOnClickListener { decrementValueC(textViewC) }
    }

    // Increment value for ValueD
    private fun incrementValueD(textViewD: TextView?) {
        textViewD?.let {
            // For text "12", this writes "13"; text that is not an integer, such as "4.99", parses
            // to null, and the view then shows the literal "null".
            val value = it.text.toString().toIntOrNull()
            it.text = (value?.plus(1)).toString()
        }
        saveAndRecreate()
    }

    private fun decrementValueD(textViewD: TextView?) {
        textViewD?.let {
            val value = it.text.toString().toIntOrNull()
            // The same parse-and-write as the increment; for example "0" becomes "-1".
            it.text = (value?.minus(1)).toString()
        }
        saveAndRecreate()

    }

    // Increment value for ValueA
    private fun incrementValueA(textViewA: TextView?) {
        textViewA?.let {
            val value = it.text.toString().toIntOrNull()
            it.text = (value?.plus(1)).toString()
        }
        saveAndRecreate()
    }

    private fun decrementValueA(textViewA: TextView?) {
        textViewA?.let {
            val value = it.text.toString().toIntOrNull()
            it.text = (value?.minus(1)).toString()
        }
        saveAndRecreate()
    }

    // Increment value for ValueB
    private fun incrementValueB(textViewB: TextView?) {
        textViewB?.let {
            val value = it.text.toString().toIntOrNull()
            it.text = (value?.plus(1)).toString()
        }
        saveAndRecreate()
    }

    private fun decrementValueB(textViewB: TextView?) {
        textViewB?.let {
            val value = it.text.toString().toIntOrNull()
            it.text = (value?.minus(1)).toString()
        }
        saveAndRecreate()
    }

    // Increment value for ValueC
    private fun incrementValueC(textViewC: TextView?) {
        textViewC?.let {
            val value = it.text.toString().toIntOrNull()
            it.text = (value?.plus(1)).toString()
        }
        saveAndRecreate()
    }

    private fun decrementValueC(textViewC: TextView?) {
        textViewC?.let {
            val value = it.text.toString().toIntOrNull()
            it.text = (value?.minus(1)).toString()
        }
        saveAndRecreate()
    }

    private fun onDragTouch(
        dX: Ref.FloatRef,
        layout: ConstraintLayout,
        dY: Ref.FloatRef,
        dragHandle: View?,
        event: MotionEvent
    ): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                // Stores the gap between the layout's position and the finger's screen position;
                // with x = 100 and rawX = 300, dX becomes -200.
                dX.element = layout.x - event.rawX
                dY.element = layout.y - event.rawY
            }
            MotionEvent.ACTION_MOVE -> {
                // Continuing the example, a finger at rawX = 350 puts the layout at x = 150, so it
                // moves by exactly the finger's movement.
                layout.x = event.rawX + dX.element
                layout.y = event.rawY + dY.element
            }
        }
        return true
    }

    private fun setupTest(showBuilder: Boolean){
        if(showBuilder) {
            // The builder is added to this frame only when the flag is on; otherwise only the
            // offer layout is inflated.
            inflate(context, R.layout.builder_layout, this)
        }
    }

    init {
        setSaveEnabled(false)
        // The flag is read from the settings key and defaults to false.
        val showBuilder = PremiumHelper.getInstance().getSettings().getBoolean("growth_premium_testing", false)
        setupTest(showBuilder)
        inflatePremiumLayout()
        // The builder's buttons edit the price views of the offer layout, so they are bound once it is in.
        if (showBuilder) bindViews()
    }
    /**
     * Reads the four current texts; a missing view gives null and a failed parse gives "null". In
     * either case it rebinds from the configuration, which restores the texts, instead of saving.
     */
    private fun saveAndRecreate(){
        val helper = PremiumHelper.getInstance()
        val valueD = findViewById<TextView>(R.id.premiumPriceTextView)?.text?.toString()
        val valueA = findViewById<TextView>(R.id.trialPriceTextView)?.text?.toString()
        val valueB = findViewById<TextView>(R.id.periodDescriptionTextView)?.text?.toString()
        val valueC = findViewById<TextView>(R.id.temporalPriceTextView)?.text?.toString()

        if (isEmptyValue(valueD) || isEmptyValue(valueA) || isEmptyValue(valueB) || isEmptyValue(valueC)){
            bindViews()
        } else {
            helper.getConfiguration().setTestValues(
                    valueD,
                    valueA,
                    valueB,
                    valueC
            )
            // The views are removed before the activity is recreated; if the context is not an
            // Activity, the layout is simply left empty.
            removeAllViews()
            (context as? Activity)?.recreate()
        }
    }

    /**
     * Treats the literal text "null", written when a value failed to parse, the same as a missing
     * view.
     */
    fun isEmptyValue(value: String?): Boolean {
        return value == null || value == "null"
    }

}
