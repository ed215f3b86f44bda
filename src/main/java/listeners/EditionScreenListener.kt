/*
 * One callback that carries the same zoom twice, as display text and as a number.
 */
package listeners

/** Told by views.EditionView when its zoom changes, as text ("150%") and percent. */
interface EditionScreenListener {
    fun onZoomChanged(text: String, value: Int)
}
