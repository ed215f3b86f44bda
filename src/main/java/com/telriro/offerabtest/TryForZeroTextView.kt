/*
 * Shows a "try for" label with a zero amount formatted in the offer's currency, and updates it
 * from the price state of the hosting context. On attach, when the context is an `OfferHost`, the
 * view observes `priceState` with the context as lifecycle owner. On detach it removes the same
 * observer. Each `Loaded` state is formatted and the text is set through `post`. Other states
 * leave the text unchanged.
 */
package com.telriro.offerabtest

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.os.ConfigurationCompat
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import java.text.NumberFormat
import java.util.Currency
import offer.OfferController
import offer.OfferHost
import offerui.R

/**
 * Shows the zero price, formatted in the offer's currency, when the state is [OfferController.PriceState.Loaded].
 */
class TryForZeroTextView @kotlin.jvm.JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {

    private val priceObserver = Observer<OfferController.PriceState> { state -> applyState(state) }

    private fun applyState(state: OfferController.PriceState) {
        // Non-Loaded states return here, so the label keeps the last text it showed.
        if (state !is OfferController.PriceState.Loaded) return
        val zeroFormatted = try {
            val value = state.currencyCode
            if (value != null) {
                // The first configured locale sets the symbol placement and separators, and the
                // default locale is used when the list has none.
                val locale = ConfigurationCompat.getLocales(context.resources.configuration).get(0)
                val format = if (locale != null) {
                    NumberFormat.getCurrencyInstance(locale)
                } else {
                    NumberFormat.getCurrencyInstance()
                }
                // `Currency.getInstance` throws for an unrecognised code, and the catch below
                // turns that into "0.00".
                format.currency = Currency.getInstance(value)
                format.format(0.0) ?: "0.00"
            } else "0.00"
        } catch (_: Exception) {
            "0.00"
        }
        // The `try_for_price` string needs a format placeholder for the zero amount, and `post`
        // queues the text change on the view's message queue.
        post { text = context.getString(R.string.try_for_price).format(zeroFormatted) }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        val ctx = context
        if (ctx is OfferHost) {
            ctx.offerController.priceState.observe(
                ctx as LifecycleOwner,
                priceObserver
            )
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        (context as? OfferHost)?.offerController?.priceState?.removeObserver(priceObserver)
    }
}
