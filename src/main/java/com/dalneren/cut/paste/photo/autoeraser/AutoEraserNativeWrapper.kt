/*
 * Loads the native autoeraser library once, then exposes its flood-fill erase over a packed pixel
 * array.
 */
package com.dalneren.cut.paste.photo.autoeraser

object AutoEraserNativeWrapper {
    init {
        System.loadLibrary("autoeraser")
    }

    external fun floodEraser(
        x:Int,
        y:Int,
        pixels:IntArray,
        w:Int,
        h:Int,
        threshold:Int,
        fillColor:Int
    ):Int
}
