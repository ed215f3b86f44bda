package listeners

/** The app's listener contracts. */
object Listeners {

    /** A screen that shows a premium offer. It is told nothing yet: the offer screen handles its paywall's actions itself. */
    interface OfferingListener
}
