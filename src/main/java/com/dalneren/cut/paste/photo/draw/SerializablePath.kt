package com.dalneren.cut.paste.photo.draw

import android.graphics.Path
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.Serializable

/**
 * The selection's border, handed from the cut screen to the modify step in a Bundle: a [Path] that keeps
 * its moveTo/lineTo/close steps so that it can be written and read back.
 */
class SerializablePath : Path(), Serializable {

    @Transient
    private var steps = ArrayList<FloatArray>()

    override fun reset() {
        super.reset()
        steps.clear()
    }

    override fun moveTo(x: Float, y: Float) {
        super.moveTo(x, y)
        steps.add(floatArrayOf(MOVE, x, y))
    }

    override fun lineTo(x: Float, y: Float) {
        super.lineTo(x, y)
        steps.add(floatArrayOf(LINE, x, y))
    }

    override fun close() {
        super.close()
        steps.add(floatArrayOf(CLOSE))
    }

    override fun set(src: Path) {
        super.set(src)
        steps = if (src is SerializablePath) ArrayList(src.steps) else ArrayList()
    }

    private fun writeObject(out: ObjectOutputStream) {
        out.writeObject(steps)
    }

    @Suppress("UNCHECKED_CAST")
    private fun readObject(input: ObjectInputStream) {
        steps = ArrayList()
        (input.readObject() as ArrayList<FloatArray>).forEach {
            when (it[0]) {
                MOVE -> moveTo(it[1], it[2])
                LINE -> lineTo(it[1], it[2])
                else -> close()
            }
        }
    }

    private companion object {
        const val serialVersionUID = 1L
        const val MOVE = 0f
        const val LINE = 1f
        const val CLOSE = 2f
    }
}
