/*
 * Two callbacks: one with the layer now selected, and one for no selection.
 */
package listeners

import com.dalneren.cut.paste.photo.views.EditLayer

/** Told by views.EditionView when a tap selects a layer or clears the selection. */
interface LayerEventListener {
    fun onLayerSelected(layer: EditLayer)
    fun onLayerDeselected()
}
