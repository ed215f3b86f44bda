/*
 * A stateless relay: each call goes straight to the listener, so the start, move and apply order
 * is whatever the caller sends.
 */
package controllers

/** The automatic erase gesture: where it starts and moves (picture coordinates), and when it is applied. */
class AutoController(private val listener: Listener) {

    interface Listener {
        fun onAutoStart(x: Float, y: Float)
        fun onAutoMove(x: Float, y: Float)
        fun onAutoApply()
    }

    fun start(x: Float, y: Float) = listener.onAutoStart(x, y)
    fun move(x: Float, y: Float) = listener.onAutoMove(x, y)
    fun apply() = listener.onAutoApply()
}
