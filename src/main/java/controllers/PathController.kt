/*
 * Builds a path from start, move and finish calls and hands it to the listener only on finish;
 * cancel discards it.
 */
package controllers

import com.dalneren.cut.paste.photo.draw.SerializablePath

/** A one-finger stroke in picture coordinates, handed over when the finger lifts. */
class PathController(private val listener: Listener) {

    interface Listener {
        fun onPathDrawn(path: SerializablePath)
    }

    /** The stroke being drawn, or null between strokes. */
    var path: SerializablePath? = null
        private set

    /**
     * A new start replaces any unfinished stroke without reporting it; moves before any start are
     * ignored.
     */
    fun start(x: Float, y: Float) {
        path = SerializablePath().apply { moveTo(x, y) }
    }

    fun move(x: Float, y: Float) {
        path?.lineTo(x, y)
    }

    fun finish() {
        path?.let(listener::onPathDrawn)
        path = null
    }

    fun cancel() {
        path = null
    }
}
