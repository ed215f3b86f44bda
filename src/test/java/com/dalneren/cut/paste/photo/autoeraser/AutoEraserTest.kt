/*
 * Checks the native flood eraser on a one-row picture. Starting from the seed, it clears connected
 * pixels close enough to the seed's colour and returns how many it cleared.
 */
package com.dalneren.cut.paste.photo.autoeraser

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** Under Robolectric with the other native tests: a JVM loads a native library into one class loader only. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AutoEraserTest {

    @Test
    fun theFloodTakesConnectedPixelsWithinTheThresholdOfTheSeed() {
        val white = 0xFFFFFFFF.toInt()
        // Largest channel differences from white: 0, 40, 41, 0 (cut off by the 41).
        val pixels = intArrayOf(white, 0xFFD7FFFF.toInt(), 0xFFFFD6FF.toInt(), white)
        // Arguments: seed 0,0, the pixels, width 4, height 1, threshold 40. The pixel exactly 40
        // away is cleared, so the threshold is inclusive.
        val count = AutoEraserNativeWrapper.floodEraser(0, 0, pixels, 4, 1, 40, 0)
        assertEquals(2, count)
        // Cleared pixels become 0, and pixels outside the flood keep their colours.
        assertArrayEquals(intArrayOf(0, 0, 0xFFFFD6FF.toInt(), white), pixels)
    }
}
