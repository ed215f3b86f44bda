/*
 * Drives the crop screen under Robolectric with native graphics, using one generated picture that
 * setUp writes as a PNG to the cache folder before each test. Every test first calls open, which
 * starts StickerAdjustActivity and stores its CropFragment and CropView, so open must run before
 * touch or any check. Gestures are given in picture pixels. The selection is read through the
 * alpha channel of a mask bitmap: the view's savedBitmap, the view model's segmentation result, or
 * the mask handed to onGoModifyClicked.
 */
package com.dalneren.cut.paste.photo.ui.fragment

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.RectF
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.dalneren.cut.paste.photo.R
import com.dalneren.cut.paste.photo.draw.SerializablePath
import com.dalneren.cut.paste.photo.ui.activities.MainActivity
import com.dalneren.cut.paste.photo.ui.activities.StickerAdjustActivity
import com.dalneren.cut.paste.photo.viewmodels.CropViewModel
import com.dalneren.cut.paste.photo.viewmodels.CropViewState
import com.dalneren.cut.paste.photo.views.CropView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import stubs.host.HostDevice
import utils.ImageListProvider
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import kotlin.math.abs

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CropFragmentTest {

    /**
     * The getter reads the application on every use, so each test sees its own application instead
     * of one captured when the instance was built.
     */
    private val application get() = RuntimeEnvironment.getApplication()
    private lateinit var picture: File
    private lateinit var activity: StickerAdjustActivity
    private lateinit var fragment: CropFragment
    private lateinit var cropView: CropView

    /** A 200 x 160 white picture with a red subject at (60, 40)-(140, 120). */
    @Before
    fun setUp() {
        HostDevice.newProcess()
        val bitmap = Bitmap.createBitmap(200, 160, Bitmap.Config.ARGB_8888)
        Canvas(bitmap).apply {
            drawColor(Color.WHITE)
            // clipRect limits the second fill to pixels 60..139 by 40..119, since the right and
            // bottom edges are exclusive, so (60, 40) is red and (59, 80) stays white, which the
            // smart-selection checks depend on.
            clipRect(60, 40, 140, 120)
            drawColor(Color.RED)
        }
        picture = File(application.cacheDir, "subject.png")
        // PNG is lossless, so the colours read back exactly, and the quality argument has no
        // effect for this format.
        picture.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    /**
     * The default intent opens the generated picture, and a test passes its own intent to start
     * from another screen's intent or from an unreadable path. The cast fails if the container
     * holds anything other than a CropFragment.
     */
    private fun open(intent: android.content.Intent = StickerAdjustActivity.createIntent(application, ImageListProvider.getImageList(), picture.path, null)) {
        activity = Robolectric.buildActivity(StickerAdjustActivity::class.java, intent).setup().get()
        fragment = activity.supportFragmentManager.findFragmentById(R.id.container) as CropFragment
        cropView = activity.findViewById(R.id.cropView)
    }

    /**
     * Blocks until the fragment reports segmentation done, so tests that read the view model state
     * or expect the exit dialog must call it first.
     */
    private fun waitForSegmentation() = HostDevice.waitFor { fragment.isSegmentationCompleted }

    /** Touches at picture pixels, mapped into the view where the picture is fitted and centred. */
    private fun touch(vararg points: Pair<Float, Float>) {
        HostDevice.stroke(cropView, 200, 160, *points)
    }

    /**
     * Masks carry the selection in transparency, so only alpha is compared: 255 means selected and
     * 0 means left out.
     */
    private fun alpha(bitmap: Bitmap, x: Int, y: Int) = Color.alpha(bitmap.getPixel(x, y))

    /** The mask is opaque at every inside point and transparent at every outside one. */
    private fun assertMask(mask: Bitmap, inside: List<Pair<Int, Int>>, outside: List<Pair<Int, Int>>) {
        inside.forEach { (x, y) -> assertEquals("inside at $x,$y", 255, alpha(mask, x, y)) }
        outside.forEach { (x, y) -> assertEquals("outside at $x,$y", 0, alpha(mask, x, y)) }
    }

    @Test
    fun aPictureFromThePicturesScreenOpensTheCropScreen() {
        // The picture is registered under DCIM/Camera and storage is granted before MainActivity
        // starts, so the picker can list it.
        val media = HostDevice.media()
        media.addImage(picture, "DCIM/Camera", 100)
        HostDevice.grantStorage(application)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.cutButton).performClick()
        // The folder list and then the picture grid fill asynchronously, so the loop waits for a
        // first child in each before tapping it. This picks the first folder and then its first
        // picture.
        for (list in listOf(R.id.folderRecyclerView, R.id.recyclerView)) {
            HostDevice.waitFor { (main.findViewById<RecyclerView>(list)?.childCount ?: 0) > 0 }
            main.findViewById<RecyclerView>(list).getChildAt(0).performClick()
        }

        // The crop screen is opened with the exact intent that the main screen started.
        open(shadowOf(main).nextStartedActivity)

        // A width of 200 shows the saved bitmap keeps the picture's own size. The manual tool is
        // selected without any tap.
        assertEquals(200, cropView.savedBitmap!!.width)
        assertTrue(activity.findViewById<View>(R.id.manualView).isSelected)
    }

    @Test
    fun aFreehandLoopSelectsItsInside() {
        open()
        // The loop ends at (50, 31), one pixel off its start, yet the check that (100, 80) is
        // selected shows the shape is still closed and filled.
        touch(50f to 30f, 150f to 30f, 150f to 130f, 50f to 130f, 50f to 31f)

        assertMask(cropView.savedBitmap!!, listOf(100 to 80), listOf(20 to 80, 170 to 140))
    }

    @Test
    fun aRectangleAndAnEllipseSelectTheirInsides() {
        open()
        // With the rectangle tool, only a stroke's first and last points count. Here they make the
        // box (10, 20)-(90, 100), so (95, 60), just right of it, stays out.
        activity.findViewById<View>(R.id.rectangleView).performClick()
        touch(10f to 20f, 50f to 60f, 90f to 100f)
        activity.findViewById<View>(R.id.ellipseView).performClick()
        // The ellipse fills the box (110, 20)-(190, 140), with centre (150, 80) and semi-axes 40
        // and 60. For (113, 23): (37/40)² + (57/60)² ≈ 0.86 + 0.90 = 1.76 > 1, so that point lies
        // outside.
        touch(110f to 20f, 150f to 60f, 190f to 140f)

        // The ellipse's box corners stay out.
        assertMask(cropView.savedBitmap!!, listOf(12 to 22, 88 to 98, 150 to 80), listOf(95 to 60, 113 to 23, 187 to 137))
    }

    @Test
    fun aSecondFingerEndsAHandleDragAndTheNextShapeIsDrawn() {
        open()
        activity.findViewById<View>(R.id.rectangleView).performClick()
        touch(40f to 30f, 70f to 55f, 100f to 80f)
        // send repeats the fit-and-centre mapping. For a 400 x 400 view, scale is 2 and the offset
        // is (0, 40), so picture point (70, 55) lands at (140, 150).
        val scale = minOf(cropView.width / 200f, cropView.height / 160f)
        fun send(action: Int, vararg points: Pair<Float, Float>) {
            // Pointer ids equal their indices, so the second finger keeps id 1 through both of its
            // events.
            val ids = Array(points.size) { MotionEvent.PointerProperties().apply { id = it } }
            val at = points.map { (x, y) -> MotionEvent.PointerCoords().apply {
                this.x = (cropView.width - 200 * scale) / 2 + x * scale; this.y = (cropView.height - 160 * scale) / 2 + y * scale } }
            val time = SystemClock.uptimeMillis()
            // Down time equals event time, and meta, button, device, edge, source and flag values
            // are all zero. Only actions and positions vary.
            cropView.dispatchTouchEvent(MotionEvent.obtain(time, time, action, points.size, ids, at.toTypedArray(), 0, 0, 1f, 1f, 0, 0, 0, 0))
        }
        // The rectangle's body is held, a second finger comes and goes, and the first moves away and lifts.
        val second = 1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT
        send(MotionEvent.ACTION_DOWN, 70f to 55f)
        // second puts pointer index 1 into the action's index bits, so this down and the following
        // up belong to the second finger.
        send(MotionEvent.ACTION_POINTER_DOWN or second, 70f to 55f, 150f to 130f)
        send(MotionEvent.ACTION_POINTER_UP or second, 70f to 55f, 150f to 130f)
        // After the second finger leaves, the first finger's move and lift must not drag the
        // rectangle. The checks show (170, 140) stays unselected while (70, 55) stays selected.
        send(MotionEvent.ACTION_MOVE, 170f to 140f)
        send(MotionEvent.ACTION_UP, 170f to 140f)
        // This stroke makes a new box from (5, 110) to (35, 150). Its inside point (20, 130) being
        // selected proves drawing resumed after the ended drag.
        touch(5f to 110f, 20f to 130f, 35f to 150f)

        assertMask(cropView.savedBitmap!!, listOf(70 to 55, 20 to 130), listOf(170 to 140))
    }

    @Test
    fun smartSelectionFindsTheSubjectOnAPlainBackground() {
        open()
        waitForSegmentation()

        // ViewModelProvider(fragment) returns the fragment-scoped model the fragment already uses.
        // A state other than Success fails the cast.
        val state = ViewModelProvider(fragment)[CropViewModel::class.java].viewState.value
        // (60, 40) is the square's top-left pixel and (59, 80) the white pixel beside its left
        // edge, so the mask must follow the edge exactly.
        assertMask((state as CropViewState.Success).bitmap, listOf(100 to 80, 60 to 40), listOf(59 to 80, 5 to 5))
        assertEquals(View.GONE, activity.findViewById<View>(R.id.loadingView).visibility)
    }

    @Test
    fun saveHandsThePictureTheMaskAndTheBorderToTheModifyStep() {
        open()
        var handed: Triple<Bitmap, Bitmap, SerializablePath>? = null
        // The callback is replaced before the save click, so the handed values are captured here.
        fragment.onGoModifyClicked = { picture, mask, border -> handed = Triple(picture, mask, border) }
        activity.findViewById<View>(R.id.rectangleView).performClick()
        touch(40f to 30f, 100f to 80f, 160f to 130f)
        activity.findViewById<View>(R.id.saveView).performClick()

        val (source, mask, border) = handed!!
        // The first value is the full picture, so its centre is still red.
        assertEquals(Color.RED, source.getPixel(100, 80))
        assertMask(mask, listOf(100 to 80), listOf(20 to 20))
        // The border's exact bounds must lie within 2 pixels of the box from (40, 30) to (160,
        // 130) given by the stroke's ends.
        val bounds = RectF().also { border.computeBounds(it, true) }
        listOf(bounds.left to 40f, bounds.top to 30f, bounds.right to 160f, bounds.bottom to 130f).forEach { (actual, expected) ->
            assertTrue("$bounds", abs(actual - expected) <= 2f)
        }
        // The border travels to the modify step in a Bundle.
        val bytes = ByteArrayOutputStream().also { ObjectOutputStream(it).writeObject(border) }.toByteArray()
        // After a Java serialization round trip, the copy must have exactly the same bounds, with
        // no tolerance.
        val copy = ObjectInputStream(bytes.inputStream()).readObject() as SerializablePath
        assertEquals(bounds, RectF().also { copy.computeBounds(it, true) })
    }

    @Test
    fun saveWithNothingSelectedAsksAndGoesOnWithTheWholePicture() {
        open()
        var mask: Bitmap? = null
        fragment.onGoModifyClicked = { _, m, _ -> mask = m }
        // With nothing selected, save first shows a confirmation, and the callback is not called
        // until its primary button is tapped.
        activity.findViewById<View>(R.id.saveView).performClick()

        val dialog = ShadowDialog.getLatestDialog()
        assertEquals(activity.getString(R.string.are_you_sure_message), dialog.findViewById<TextView>(R.id.message).text)
        assertEquals(null, mask)
        dialog.findViewById<View>(R.id.primaryButton).performClick()
        // Corner (5, 5) lies outside any selection yet is opaque, so the mask covers the whole
        // picture.
        assertEquals(255, alpha(mask!!, 5, 5))
    }

    @Test
    fun aPictureThatCannotBeReadIsToldAndTheScreenCloses() {
        open(StickerAdjustActivity.createIntent(application, ImageListProvider.getImageList(), "/nowhere.png", null))
        assertTrue(HostDevice.viewTree(activity.window.decorView).contains(activity.getString(R.string.image_load_error)))
        // waitFor with a condition that is never true runs out its full limit. Idling the main
        // looper for 5 seconds then runs delayed work, after which the screen must be finishing.
        HostDevice.waitFor { false }
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun backWithAFinishedSegmentationAsksBeforeLeaving() {
        open()
        waitForSegmentation()
        // Back opens the dialog tagged exit_dialog instead of leaving. The activity finishes only
        // after the primary button is tapped.
        activity.onBackPressedDispatcher.onBackPressed()
        HostDevice.waitFor { activity.supportFragmentManager.findFragmentByTag("exit_dialog")?.view != null }
        val dialog = activity.supportFragmentManager.findFragmentByTag("exit_dialog")!!.requireView()
        assertEquals(false, activity.isFinishing)
        dialog.findViewById<View>(R.id.primaryButton).performClick()
        assertTrue(activity.isFinishing)
    }
}
