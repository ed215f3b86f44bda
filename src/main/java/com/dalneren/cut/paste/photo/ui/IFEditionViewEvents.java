/*
 * Callbacks fired when a layer becomes selected or is deselected.
 */
package com.dalneren.cut.paste.photo.ui;

public interface IFEditionViewEvents {


    void layerSelected(Layer layer);

    void layerUnselected();
}
