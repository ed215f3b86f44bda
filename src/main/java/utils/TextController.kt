package utils

import android.graphics.RectF
import states.TextState
import state.TextItem
import texts.TextSticker
import texts.TextStyle

/** The texts of the result view and the one being moved, scaled or turned. */
class TextController {
    private val stickers = mutableListOf<TextSticker>()
    private val frame = RectF()
    private var selected: TextSticker? = null

    fun texts(): List<TextSticker> = stickers

    fun getTextStickers(): List<TextSticker> = stickers

    fun activeSticker(): Any? = selected

    fun selectedText(): TextSticker? = selected

    fun scale(factor: Float, focusX: Float, focusY: Float) {
        selected?.style?.let { it.scale *= factor }
    }

    fun translate(dx: Float, dy: Float) {
        if (frame.isEmpty) return
        selected?.style?.let {
            it.x += dx / frame.width()
            it.y += dy / frame.height()
        }
    }

    fun rotate(deg: Float) {
        selected?.style?.let { it.rotation += deg }
    }

    /** Selects the topmost text under the finger, or none. */
    fun onTouchDown(x: Float, y: Float) {
        selected = stickers.lastOrNull { it.containsPoint(x, y) }
    }

    /** The result's frame on screen, which every text is placed in. */
    fun applyStyle(style: TextStyle) {
        frame.set(style.frame)
    }

    /** The item of the text with this id. */
    fun itemAt(id: Int): TextItem = stickers.first { it.id == id }.item

    fun stateAt(id: Int): TextState = stickers.first { it.id == id }.let { TextState(it.id, it.style) }

    /** Adds a text with this id, at the given placement or centred. */
    fun add(id: Int, item: TextItem, style: TextStyle?) {
        stickers += TextSticker(id, item.copy(id = id), style?.copy() ?: TextStyle.create(), frame)
    }

    /** Replaces the item of the text with the item's id. */
    fun update(item: TextItem) {
        stickers.firstOrNull { it.id == item.id }?.item = item
    }

    fun bindText(id: Int, textState: TextState, textItem: TextItem?, style: TextStyle) {
        applyStyle(style)
        textItem?.let { item -> stickers.firstOrNull { it.id == id }?.item = item }
        updateViewState(id, textState)
    }

    fun updateViewState(id: Int, textState: TextState) {
        stickers.firstOrNull { it.id == id }?.style?.apply {
            x = textState.style.x; y = textState.style.y; scale = textState.style.scale; rotation = textState.style.rotation
        }
    }
}
