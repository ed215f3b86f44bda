/*
 * Each recorded call is a float array tagged by its first value and followed by its coordinates,
 * stored before the platform Path applies it. Only this list is written out; readObject rebuilds
 * the shape by replaying it through the same overrides. Other Path calls change the shape but are
 * not recorded.
 */
package com.dalneren.cut.paste.photo.draw

import android.graphics.Path
import java.io.ObjectInputStream
import java.io.Serializable

/**
 * A Path that can travel in a Bundle: it records its moveTo/lineTo/quadTo/close calls and replays
 * them when it is read back. The border and clip path of the cut flow, and ModifyView's strokes.
 */
class SerializablePath : Path(), Serializable {

    private val actions = ArrayList<FloatArray>()

    override fun moveTo(x: Float, y: Float) {
        actions.add(floatArrayOf(MOVE, x, y))
        super.moveTo(x, y)
    }

    override fun lineTo(x: Float, y: Float) {
        actions.add(floatArrayOf(LINE, x, y))
        super.lineTo(x, y)
    }

    override fun quadTo(x1: Float, y1: Float, x2: Float, y2: Float) {
        actions.add(floatArrayOf(QUAD, x1, y1, x2, y2))
        super.quadTo(x1, y1, x2, y2)
    }

    override fun close() {
        actions.add(floatArrayOf(CLOSE))
        super.close()
    }

    override fun reset() {
        actions.clear()
        super.reset()
    }

    override fun set(src: Path) {
        super.set(src)
        actions.clear()
        // Copying from a plain Path leaves the list empty, so that shape is drawn but not kept.
        if (src is SerializablePath) actions.addAll(src.actions)
    }

    private fun readObject(input: ObjectInputStream) {
        input.defaultReadObject()
        // Copied and cleared first because each replayed call records itself again; otherwise
        // every action would be stored twice.
        val recorded = ArrayList(actions)
        actions.clear()
        recorded.forEach {
            when (it[0]) {
                // E.g. [0, 10, 20] replays as moveTo(10, 20).
                MOVE -> moveTo(it[1], it[2])
                LINE -> lineTo(it[1], it[2])
                QUAD -> quadTo(it[1], it[2], it[3], it[4])
                else -> close()
            }
        }
    }

    private companion object {
        const val MOVE = 0f
        const val LINE = 1f
        const val QUAD = 2f
        const val CLOSE = 3f
        private const val serialVersionUID = 1L
    }
}
