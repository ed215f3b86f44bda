/*
 * Drives the editor under Robolectric with native graphics, on a 96x96 sample picture and a 40x20
 * cut added to the media store. EditionView composes a base bitmap, bmpLayer, with a list of
 * layers. The tests check results by drawing those layers into a bitmap of the picture's own size
 * and reading pixels at known spots. Touches are converted from picture pixels to view coordinates
 * through totalScale, with the picture centred in the view. Most tests launch with the cut as
 * firstCut and wait until it is the selected layer, and they answer the result flows, adding a cut
 * or cutting a new one, themselves.
 */
package com.dalneren.cut.paste.photo.ui.activities

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import com.dalneren.cut.paste.photo.R
import com.dalneren.cut.paste.photo.ui.ColorView
import com.dalneren.cut.paste.photo.ui.fragment.FragmentBottomMenuLayerOptionsNew
import com.dalneren.cut.paste.photo.views.CustomSeekBar
import com.dalneren.cut.paste.photo.views.EditionView
import com.dalneren.cut.paste.photo.views.ModifyView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
import stubs.host.MediaStandIn
import java.io.File
import java.time.Duration
import kotlin.math.abs

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class EditActivityTest {

    private val application get() = RuntimeEnvironment.getApplication()
    private lateinit var media: MediaStandIn
    private lateinit var picture: Uri
    private lateinit var cut: Uri

    @Before
    fun setUp() {
        HostDevice.newProcess()
        media = HostDevice.media()
        picture = HostDevice.addSample(media, "sample_blue.png", "DCIM/Camera", 100)
        // A 40x20 cut, red on its left half and green on its right, so mirroring and turning show.
        val file = File.createTempFile("cut", ".png")
        Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).apply {
            // GREEN fills the whole bitmap, then the clip limits RED to x 0..20. Columns 0..19 are
            // therefore red and 20..39 green.
            Canvas(this).apply { drawColor(Color.GREEN); clipRect(0, 0, 20, 20); drawColor(Color.RED) }
            file.outputStream().use { compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        // Added later than the picture, at 200, and under Pictures/Cuts, which makes it a saved
        // cut.
        cut = media.addImage(file, "Pictures/Cuts", 200)
        HostDevice.grantStorage(application)
    }

    /** The editor as ImagesFragment starts it: the picture as data and the first cut. */
    private fun launch(intent: Intent = Intent(application, EditActivity::class.java).setData(picture).putExtra("firstCut", cut.toString()),
                       layers: Int = 1): EditActivity {
        val activity = Robolectric.buildActivity(EditActivity::class.java, intent).setup().get()
        // Waits for the base picture and for the expected number of layers, 1 with a firstCut and
        // 0 without, since both load after setup returns.
        HostDevice.waitFor { edition(activity).bmpLayer != null && edition(activity).layerList.size == layers }
        return activity
    }

    private fun edition(activity: Activity) = activity.findViewById<EditionView>(R.id.editionView)

    /** The picture as the view composes it, at the picture's own size. */
    private fun render(activity: Activity): Bitmap {
        val view = edition(activity)
        val base = view.bmpLayer.bitmap
        // Draws into a bitmap the size of bmpLayer, so pixel coordinates read from it are picture
        // coordinates, not view pixels. drawView is drawn last, over the layers.
        return Bitmap.createBitmap(base.width, base.height, Bitmap.Config.ARGB_8888).also {
            view.drawLayers(view.bmpLayer, view.layerList, Canvas(it))
            view.drawView?.draw(Canvas(it))
        }
    }

    private fun click(activity: Activity, id: Int) {
        // Past the half second in which a safe click ignores a second tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        activity.findViewById<View>(id).performClick()
        // Then lets the screen run, so fragments and dialogs opened by the click are in place
        // before the next step.
        HostDevice.waitFor(300) { false }
    }

    private fun slide(activity: Activity, progress: Int) {
        activity.findViewById<CustomSeekBar>(R.id.seekBarView).progress = progress
    }

    private fun <T : DialogFragment> dialog(activity: EditActivity, tag: String): T? {
        // Waits out the commit before looking the tag up. A dialog that is not there gives null,
        // which some tests assert.
        HostDevice.waitFor(300) { false }
        @Suppress("UNCHECKED_CAST")
        return activity.supportFragmentManager.findFragmentByTag(tag) as T?
    }

    private fun touch(view: View, action: Int, x: Float, y: Float) {
        val time = SystemClock.uptimeMillis()
        // Dispatched through the view's normal touch path, with equal down and event times and no
        // meta state.
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, y, 0))
    }

    @Test
    fun opensThePictureWithItsCutAsALayer() {
        val activity = launch()
        val view = edition(activity)
        assertEquals(96, view.bmpLayer.bitmap.width)
        assertEquals(view.layerList[0], view.selectedLayer)
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.fragment_container) is FragmentBottomMenuLayerOptionsNew)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.loadingOverlay).visibility)
        // Centred on the 96x96 picture: 28..68 x 38..58.
        val drawn = render(activity)
        // x 30 lies in the red half (28..48) and x 66 in the green half (48..68).
        assertEquals(Color.RED, drawn.getPixel(30, 48))
        assertEquals(Color.GREEN, drawn.getPixel(66, 48))
    }

    @Test
    fun aLayerMovesWithTouch() {
        val activity = launch()
        val view = edition(activity)
        val scale = view.totalScale
        // Maps a picture pixel to view coordinates: the scaled picture is centred in the view.
        fun screen(x: Int, y: Int) = floatArrayOf((view.width - 96 * scale) / 2 + x * scale, (view.height - 96 * scale) / 2 + y * scale)
        fun drag(from: FloatArray, dx: Int, dy: Int) {
            touch(view, MotionEvent.ACTION_DOWN, from[0], from[1])
            touch(view, MotionEvent.ACTION_MOVE, from[0] + dx * scale, from[1] + dy * scale)
            touch(view, MotionEvent.ACTION_UP, from[0] + dx * scale, from[1] + dy * scale)
        }
        // Dragging from the picture's centre by 10 and 5 picture pixels moves the layer from 28,38
        // to 38,43.
        drag(screen(48, 48), 10, 5)
        val state = view.selectedLayer.options()
        assertEquals(38, state.x)
        assertEquals(43, state.y)
    }

    @Test
    fun rotateFlipAndColourOptionsChangeTheLayerAsDrawn() {
        val activity = launch()
        click(activity, R.id.buttonFlipH)
        // After a horizontal flip, x 30 shows the green half. The second flip restores the
        // original.
        assertEquals(Color.GREEN, render(activity).getPixel(30, 48))
        click(activity, R.id.buttonFlipH)

        click(activity, R.id.buttonRotate)
        // The rotation slider runs from -180 to 180, so 90 is a quarter turn.
        slide(activity, 90)
        assertEquals(90, edition(activity).selectedLayer.options().rotation)
        val turned = render(activity)
        // Turned about the same centre, the layer spans x 38..58 and y 28..68. Row 30 now hits it,
        // while the corner stays background.
        assertTrue(turned.getPixel(48, 30) != turned.getPixel(5, 5))
        // Back to 0 and a vertical flip, so the colour checks below read the unturned red half at
        // 30,48.
        slide(activity, 0)
        click(activity, R.id.buttonFlipV)

        click(activity, R.id.buttonColor)
        click(activity, R.id.optionBrightness)
        slide(activity, 50)
        // Brightness starts at 100, and 50 brings the red half's 255 down to about 128, within 2.
        assertEquals(128f, Color.red(render(activity).getPixel(30, 48)).toFloat(), 2f)
        // Put back to 100 before the tone changes, so each check sees one adjustment.
        slide(activity, 100)
        click(activity, R.id.optionTone)
        slide(activity, 0)
        val toned = render(activity).getPixel(30, 48)
        // Tone 0 shifts the red so that green and blue both exceed it.
        assertTrue(Color.green(toned) > Color.red(toned) && Color.blue(toned) > Color.red(toned))
        slide(activity, 180)
        click(activity, R.id.optionSaturation)
        slide(activity, 0)
        val grey = render(activity).getPixel(30, 48)
        // Saturation 0 leaves grey: the three channels agree within 2.
        assertEquals(Color.red(grey).toFloat(), Color.green(grey).toFloat(), 2f)
        assertEquals(Color.red(grey).toFloat(), Color.blue(grey).toFloat(), 2f)
    }

    @Test
    fun theDrawingMenuSurvivesARecreation() {
        // Built without a firstCut, so it waits only for the base picture.
        val controller = Robolectric.buildActivity(EditActivity::class.java, Intent(application, EditActivity::class.java).setData(picture)).setup()
        HostDevice.waitFor { edition(controller.get()).bmpLayer != null }
        click(controller.get(), R.id.buttonDraw)
        // Recreating with the drawing menu open must not finish the activity.
        controller.recreate()
        assertFalse(controller.get().isFinishing)
    }

    /** The option slider as drawn: a bitmap of its own size. */
    private fun drawn(bar: CustomSeekBar) = Bitmap.createBitmap(bar.width, bar.height, Bitmap.Config.ARGB_8888).also { bar.draw(Canvas(it)) }

    @Test
    fun theSliderMarkerStaysOnlyAtItsValueWhenTheSliderIsResized() {
        val activity = launch()
        click(activity, R.id.buttonColor)
        click(activity, R.id.optionBrightness) // 0..360 at 100, with a marker at 100
        val bar = activity.findViewById<CustomSeekBar>(R.id.seekBarView)
        // Halves the slider's width with a new layout. The marker has to follow the thumb's new
        // scale.
        bar.layout(bar.left, bar.top, bar.left + bar.width / 2, bar.bottom)
        HostDevice.waitFor(300) { false }
        val image = drawn(bar)
        val marker = ContextCompat.getColor(activity, R.color.seek_marker)
        // Thumb bounds are relative to the padded area, so adding paddingLeft gives view
        // coordinates.
        val x = bar.paddingLeft + bar.thumb.bounds.exactCenterX()
        for (px in 0 until bar.width) for (py in 0 until bar.height) {
            // Every pixel in the marker colour must lie within 12 px of the thumb centre, so no
            // marker remains at a spot the value no longer maps to.
            if (image.getPixel(px, py) == marker) assertTrue("marker at $px,$py", abs(px - x) <= 12)
        }
    }

    @Test
    fun theSliderDrawsItsThumbOnceWhereItIs() {
        val activity = launch()
        click(activity, R.id.buttonRotate) // -180..180 at 0, no markers
        val bar = activity.findViewById<CustomSeekBar>(R.id.seekBarView)
        val thumb = bar.thumb.bounds
        val row = bar.paddingTop + thumb.top + 3 // through the thumb, above the track
        // The columns in that row that are more than half opaque.
        val painted = drawn(bar).let { image -> (0 until bar.width).filter { Color.alpha(image.getPixel(it, row)) > 128 } }
        // The midpoint of the painted run, using last + 1 as its end, must lie within 1 px of the
        // thumb centre shifted by thumbOffset. A second thumb elsewhere would widen the run and
        // move that midpoint.
        assertEquals(bar.paddingLeft - bar.thumbOffset + thumb.exactCenterX(), (painted.first() + painted.last() + 1) / 2f, 1f)
    }

    @Test
    fun deleteAsksFirst() {
        val activity = launch()
        click(activity, R.id.buttonDelete)
        val ask = dialog<DialogFragment>(activity, "delete_layer")!!
        // The dialog alone removes nothing. The secondary button dismisses it and the layer stays.
        assertEquals(1, edition(activity).layerList.size)
        ask.requireView().findViewById<View>(R.id.secondaryButton).performClick()
        assertEquals(1, edition(activity).layerList.size)

        click(activity, R.id.buttonDelete)
        // The primary button confirms, leaving no layer.
        dialog<DialogFragment>(activity, "delete_layer")!!.requireView().findViewById<View>(R.id.primaryButton).performClick()
        HostDevice.waitFor(300) { false }
        assertTrue(edition(activity).layerList.isEmpty())
    }

    @Test
    fun drawingPaintsInTheChosenColour() {
        // No cut, so the stroke lands on the picture alone.
        val activity = launch(Intent(application, EditActivity::class.java).setData(picture), layers = 0)
        click(activity, R.id.buttonDraw)
        click(activity, R.id.optionColor)
        val palette = dialog<DialogFragment>(activity, "color_options_dialog")!!.requireView().findViewById<ColorView>(R.id.colorView)
        // The palette gets a fixed 240x300 size and is drawn once before the touch, so the touched
        // cell sits at a known place.
        palette.measure(View.MeasureSpec.makeMeasureSpec(240, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY))
        palette.layout(0, 0, 240, 300)
        palette.draw(Canvas(Bitmap.createBitmap(240, 300, Bitmap.Config.ARGB_8888)))
        touch(palette, MotionEvent.ACTION_UP, 235f, 295f) // the grey row's last cell: white
        dialog<DialogFragment>(activity, "color_options_dialog")!!.requireView().findViewById<View>(R.id.okButton).performClick()

        click(activity, R.id.optionDraw)
        val view = edition(activity)
        val scale = view.totalScale
        val offsetX = (view.width - 96 * scale) / 2
        val offsetY = (view.height - 96 * scale) / 2
        // A horizontal stroke along row 48, from x 10 to x 90 in picture pixels.
        touch(view, MotionEvent.ACTION_DOWN, offsetX + 10 * scale, offsetY + 48 * scale)
        touch(view, MotionEvent.ACTION_MOVE, offsetX + 50 * scale, offsetY + 48 * scale)
        touch(view, MotionEvent.ACTION_UP, offsetX + 90 * scale, offsetY + 48 * scale)
        val drawn = render(activity)
        // x 30 on the stroke is white, while x 30 on row 10, off the stroke, still shows the
        // picture.
        assertEquals(Color.WHITE, drawn.getPixel(30, 48))
        assertEquals(edition(activity).bmpLayer.bitmap.getPixel(30, 10), drawn.getPixel(30, 10))
    }

    /** Save, pick the format and size, and return the picture DoneActivity is opened on. */
    private fun save(jpeg: Boolean, sizeIndex: Int): Pair<ByteArray, Intent> {
        val activity = launch()
        click(activity, R.id.saveBtn)
        val options = dialog<DialogFragment>(activity, "save_options_dialog")!!.requireView()
        // PNG is kept unless jpeg asks otherwise. The size index picks a RadioButton in sizeGroup.
        if (jpeg) options.findViewById<RadioButton>(R.id.formatJpeg).isChecked = true
        (options.findViewById<RadioGroup>(R.id.sizeGroup).getChildAt(sizeIndex) as RadioButton).isChecked = true
        options.findViewById<View>(R.id.saveButton).performClick()
        // Saving finishes the editor and starts DoneActivity with the new picture's uri. Its bytes
        // are then read back through the content resolver.
        HostDevice.waitFor { activity.isFinishing }
        val done = shadowOf(activity).nextStartedActivity
        assertEquals(DoneActivity::class.java.name, done.component!!.className)
        assertEquals("EDIT", done.getStringExtra("featureType"))
        return application.contentResolver.openInputStream(done.data!!)!!.use { it.readBytes() } to done
    }

    @Test
    fun savesPngAtFullSizeAndJpegAtHalfSizeAndOpensDone() {
        val (png, pngDone) = save(jpeg = false, sizeIndex = 0)
        // The first byte matches the PNG file signature.
        assertEquals(0x89.toByte(), png[0])
        val full = BitmapFactory.decodeByteArray(png, 0, png.size)
        assertEquals(96, full.width)
        assertEquals(96, full.height)
        // The cut is composed into the saved picture at the same spot as on screen.
        assertEquals(Color.RED, full.getPixel(30, 48))
        assertTrue(media.pathOf(pngDone.data!!).contains("Pictures/Cuts/"))

        val (jpeg, _) = save(jpeg = true, sizeIndex = 1)
        // The first two bytes are the JPEG start-of-image marker.
        assertEquals(0xFF.toByte(), jpeg[0])
        assertEquals(0xD8.toByte(), jpeg[1])
        val half = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.size)
        // Size index 1 halves 96 to 48 on each side.
        assertEquals(48, half.width)
        assertEquals(48, half.height)
    }

    @Test
    fun backWithNoMenuOpenAsksBeforeLeaving() {
        val activity = launch(Intent(application, EditActivity::class.java).setData(picture), layers = 0)
        // With no layer selected, back opens exit_dialog instead of finishing.
        activity.onBackPressedDispatcher.onBackPressed()
        val ask = dialog<DialogFragment>(activity, "exit_dialog")!!
        assertFalse(activity.isFinishing)
        ask.requireView().findViewById<View>(R.id.primaryButton).performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun backFromTheLayerMenuClearsTheSelectionWithoutAsking() {
        val activity = launch()
        // With the cut selected, back only clears the selection: it neither asks nor finishes.
        activity.onBackPressedDispatcher.onBackPressed()
        HostDevice.waitFor(300) { false }
        assertEquals(null, edition(activity).selectedLayer)
        assertEquals(null, dialog<DialogFragment>(activity, "exit_dialog"))
        assertFalse(activity.isFinishing)
    }

    @Test
    fun anImageSharedWithSendOpensTheEditorOnIt() {
        val send = Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, picture)
        // The manifest must list EditActivity among the handlers of an image ACTION_SEND.
        val handlers = application.packageManager.queryIntentActivities(send, 0).map { it.activityInfo.name }
        assertTrue(EditActivity::class.java.name in handlers)

        // setClass keeps the action, type and EXTRA_STREAM, and the editor takes the stream as its
        // data.
        val activity = launch(send.setClass(application, EditActivity::class.java), layers = 0)
        assertEquals(picture, activity.intent.data)
        assertEquals(96, edition(activity).bmpLayer.bitmap.width)
    }

    @Test
    fun aPictureThatCannotBeReadEndsTheEditorAfterSayingSo() {
        // A media id with no entry behind it, so the picture cannot be opened.
        val activity = Robolectric.buildActivity(EditActivity::class.java,
            Intent(application, EditActivity::class.java).setData(Uri.parse("content://media/external/images/media/999"))).setup().get()
        HostDevice.waitFor { ShadowDialog.getLatestDialog() != null }
        val alert = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        // Confirming the alert is what ends the editor.
        alert.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        HostDevice.waitFor { activity.isFinishing }
        assertTrue(activity.isFinishing)
    }

    private fun canvas(activity: Activity) = activity.findViewById<ModifyView>(R.id.drawingCanvas)

    @Test
    fun theEraserRemovesPixelsWhereTheBrushPassedAndUndoRedoCountThem() {
        val activity = launch()
        click(activity, R.id.buttonEraser)
        slide(activity, 30)
        val canvas = canvas(activity)
        HostDevice.waitFor { canvas.visibility == View.VISIBLE && canvas.width > 0 }
        // The 40x20 cut fitted and centred in the canvas; a stroke along its middle row.
        val scale = minOf(canvas.width / 40f, canvas.height / 20f)
        // Maps a pixel of the cut to canvas coordinates using the same fit-and-centre scale.
        fun at(x: Int, y: Int) = floatArrayOf((canvas.width - 40 * scale) / 2 + x * scale, (canvas.height - 20 * scale) / 2 + y * scale)
        touch(canvas, MotionEvent.ACTION_DOWN, at(2, 10)[0], at(2, 10)[1])
        touch(canvas, MotionEvent.ACTION_MOVE, at(20, 10)[0], at(20, 10)[1])
        touch(canvas, MotionEvent.ACTION_UP, at(38, 10)[0], at(38, 10)[1])
        HostDevice.waitFor(300) { false }
        val undo = activity.findViewById<View>(R.id.undo)
        val redo = activity.findViewById<View>(R.id.redo)
        assertTrue(undo.isEnabled && !redo.isEnabled)
        // The canvas works on the cut's own 40x20 bitmap. Pixel 20,10 lay on the stroke and is now
        // transparent.
        assertEquals(0, Color.alpha(canvas.resultBitmap!!.getPixel(20, 10)))

        // One stroke is one undo step: undoing restores the pixel and leaves only redo enabled.
        click(activity, R.id.undo)
        assertTrue(!undo.isEnabled && redo.isEnabled)
        assertEquals(255, Color.alpha(canvas.resultBitmap!!.getPixel(20, 10)))
        click(activity, R.id.redo)
        assertTrue(undo.isEnabled && !redo.isEnabled)

        // Saving commits the erased bitmap to the layer and hides the canvas.
        click(activity, R.id.saveBtn)
        val layer = edition(activity).selectedLayer.bitmap
        assertEquals(0, Color.alpha(layer.getPixel(20, 10)))
        // Row 2 was off the stroke, so its red stays.
        assertEquals(Color.RED, layer.getPixel(10, 2))
        assertEquals(View.GONE, canvas.visibility)
        // Picture pixel 48,48 is cut pixel 20,10 (48 - 28, 48 - 38), which was erased, so the
        // render shows the base picture there.
        assertEquals(edition(activity).bmpLayer.bitmap.getPixel(48, 48), render(activity).getPixel(48, 48))
    }

    @Test
    fun smoothingSoftensTheEdgeMoreAtEachLevelAndBackRestoresIt() {
        val activity = launch()
        // Sum of alpha over all pixels. A lower sum means more of the edge has turned transparent.
        fun alphaSum(bitmap: Bitmap) = IntArray(bitmap.width * bitmap.height).also {
            bitmap.getPixels(it, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        }.sumOf { Color.alpha(it) }
        fun preview(level: Int): Bitmap {
            // Each level replaces srcBitmap with a new object, so the wait is on identity, not on
            // content.
            val before = canvas(activity).srcBitmap
            slide(activity, level)
            HostDevice.waitFor { canvas(activity).srcBitmap !== before }
            return canvas(activity).srcBitmap!!
        }
        click(activity, R.id.buttonSmoothing)
        var last = alphaSum(edition(activity).selectedLayer.bitmap)
        // Each level lowers the total alpha below the previous one, while the centre at 20,10
        // stays opaque.
        for (level in 1..4) {
            val smoothed = preview(level)
            assertTrue(alphaSum(smoothed) < last)
            assertEquals(255, Color.alpha(smoothed.getPixel(20, 10)))
            last = alphaSum(smoothed)
        }
        // Back discards the preview, so the layer is fully opaque again: 40 * 20 * 255 = 204000.
        activity.onBackPressedDispatcher.onBackPressed()
        HostDevice.waitFor { canvas(activity).visibility == View.GONE }
        assertEquals(40 * 20 * 255, alphaSum(edition(activity).selectedLayer.bitmap))

        click(activity, R.id.buttonSmoothing)
        preview(2)
        // Saving at level 2 keeps the softened edge, so the left-edge pixel at 0,10 is no longer
        // opaque.
        click(activity, R.id.saveBtn)
        HostDevice.waitFor { canvas(activity).visibility == View.GONE }
        assertTrue(Color.alpha(edition(activity).selectedLayer.bitmap.getPixel(0, 10)) < 255)
    }

    /** Add cut opens the saved cuts for a result: the screen as it is started. */
    private fun openSavedCuts(): Pair<EditActivity, FolderCutActivity> {
        val activity = launch(Intent(application, EditActivity::class.java).setData(picture), layers = 0)
        click(activity, R.id.buttonAddCut)
        // Add cut starts FolderCutActivity for a result, and the test builds that activity from
        // the same intent.
        val forResult = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(FolderCutActivity::class.java.name, forResult.component!!.className)
        return activity to Robolectric.buildActivity(FolderCutActivity::class.java, forResult).setup().get()
    }

    @Test
    fun addCutListsTheSavedCutsAndAddsTheChosenOneCentred() {
        val (activity, cuts) = openSavedCuts()
        val grid = cuts.findViewById<RecyclerView>(R.id.recyclerView)
        // One day header and the one saved cut. The camera picture is not listed.
        HostDevice.waitFor { grid.childCount == 2 }
        assertTrue((grid.getChildAt(0) as TextView).text.isNotEmpty())
        grid.getChildAt(1).performClick()
        // Tapping the cut finishes the picker with the cut's uri as result data.
        assertTrue(cuts.isFinishing)
        assertEquals(cut, shadowOf(cuts).resultIntent.data)

        // The picker's result is handed back to the editor as its activity result.
        shadowOf(activity).receiveResult(cuts.intent, Activity.RESULT_OK, shadowOf(cuts).resultIntent)
        HostDevice.waitFor { edition(activity).layerList.size == 1 }
        val state = edition(activity).layerList[0].options()
        // Centred like the first cut: (96 - 40) / 2 = 28 and (96 - 20) / 2 = 38.
        assertEquals(28, state.x)
        assertEquals(38, state.y)
        assertEquals(Color.RED, render(activity).getPixel(30, 48))
    }

    @Test
    fun anEmptySavedCutsFolderShowsTheEmptyView() {
        // With the only saved cut deleted, the folder has nothing to list.
        application.contentResolver.delete(cut, null, null)
        val (_, cuts) = openSavedCuts()
        HostDevice.waitFor { cuts.findViewById<View>(R.id.emptyView).visibility == View.VISIBLE }
        assertEquals(0, cuts.findViewById<RecyclerView>(R.id.recyclerView).childCount)
        assertEquals(View.GONE, cuts.findViewById<View>(R.id.loadingView).visibility)
    }

    @Test
    fun cutNewOpensTheCutFlowForAResultThatBecomesALayer() {
        val activity = launch(Intent(application, EditActivity::class.java).setData(picture), layers = 0)
        click(activity, R.id.buttonCutNew)
        // Cut new starts MainActivity for a result, carrying openCutNewForEdit.
        val forResult = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(MainActivity::class.java.name, forResult.component!!.className)
        assertTrue(forResult.getBooleanExtra("openCutNewForEdit", false))

        // A result whose data is a cut uri becomes a new layer with that uri.
        shadowOf(activity).receiveResult(forResult, Activity.RESULT_OK, Intent().setData(cut))
        HostDevice.waitFor { edition(activity).layerList.size == 1 }
        assertEquals(cut, edition(activity).layerList[0].uri)
    }
}
