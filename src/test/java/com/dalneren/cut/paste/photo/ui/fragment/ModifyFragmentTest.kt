/*
 * Drives the cut screen's modify step under Robolectric with native graphics: the brush, auto
 * eraser and offset brush on the mask, then text, outline, stickers, fonts and saving. Each test
 * first calls open, which builds StickerAdjustActivity and feeds its CropFragment callback a drawn
 * picture, mask and border. Results are read from the ModifyView mask, the saved PNG in
 * MediaStandIn, the started activity or the activity result. The click, stroke and idle helpers
 * all advance the main looper afterwards, so each assertion sees the work a tap or gesture posted.
 * setUp gives every test a new HostDevice process and media store.
 */
package com.dalneren.cut.paste.photo.ui.fragment

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Path
import android.graphics.Typeface
import android.graphics.Rect
import android.graphics.RectF
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.SeekBar
import android.widget.TextView
import androidx.core.graphics.Insets
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.recyclerview.widget.RecyclerView
import com.dalneren.cut.paste.photo.R
import com.dalneren.cut.paste.photo.draw.SerializablePath
import com.dalneren.cut.paste.photo.ui.activities.DoneActivity
import com.dalneren.cut.paste.photo.ui.activities.StickerAdjustActivity
import com.dalneren.cut.paste.photo.views.ModifyView
import com.dalneren.cut.paste.photo.views.ResultView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import stubs.host.HostDevice
import stubs.host.MediaStandIn
import stubs.host.StickerServer
import utils.ImageListProvider
import java.io.File
import java.time.Duration
import kotlin.math.min

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ModifyFragmentTest {

    private val application get() = RuntimeEnvironment.getApplication()
    /**
     * Media store from setUp; saved images are read back from it through query and pathOf.
     */
    private lateinit var media: MediaStandIn
    /**
     * Set by open, so click, stroke and maskAlpha need open to have run first.
     */
    private lateinit var activity: StickerAdjustActivity
    /**
     * The mask editor, looked up after the modify step shows; its size sets the picture-to-view
     * scale used by stroke and the offset test.
     */
    private lateinit var modifyView: ModifyView

    @Before
    fun setUp() {
        HostDevice.newProcess()
        media = HostDevice.media()
    }

    /**
     * Opens the cut screen and hands its modify step, as the crop step does, a 200 x 160 white
     * picture with a red square at (60, 40)-(140, 120), a mask and a border around (40, 30)-(160, 130).
     */
    private fun open(
        intent: Intent = StickerAdjustActivity.createIntent(application, ImageListProvider.getImageList(), null, null),
        width: Int = 200, height: Int = 160, cut: Rect = Rect(40, 30, 160, 130)
    ) {
        // setup() takes the activity through create, start and resume, so the crop fragment
        // already sits in R.id.container.
        activity = Robolectric.buildActivity(StickerAdjustActivity::class.java, intent).setup().get()
        val picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        // clipRect narrows the canvas, so the second drawColor paints only the square over the
        // white fill.
        Canvas(picture).apply { drawColor(Color.WHITE); clipRect(60, 40, 140, 120); drawColor(Color.RED) }
        val mask = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        // The mask is opaque only inside cut and transparent elsewhere, so a mask alpha of 255
        // means kept and 0 means removed.
        Canvas(mask).apply { clipRect(cut); drawColor(Color.BLACK) }
        val border = SerializablePath().apply { addRect(RectF(cut), Path.Direction.CW) }
        val crop = activity.supportFragmentManager.findFragmentById(R.id.container) as CropFragment
        // Calls the callback the crop step uses to move on, so the modify step starts as it would
        // after cropping; the !! fails the test if it was never set.
        crop.onGoModifyClicked!!(picture, mask, border)
        // One second of looper time lets the fragment switch and layout finish before the view is
        // looked up.
        idle()
        modifyView = activity.findViewById(R.id.modifyView)
    }

    /**
     * Runs the main-looper tasks due within the next second, delayed ones included, without real
     * waiting.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

    private fun click(id: Int) {
        activity.findViewById<View>(id).performClick()
        idle()
    }

    /** A stroke through picture pixels, mapped into the mask editor where the picture is fitted and centred. */
    private fun stroke(vararg points: Pair<Float, Float>) {
        // The fixed 200 x 160 is open's default picture size, so strokes map correctly only for
        // that size.
        HostDevice.stroke(modifyView, 200, 160, *points)
        idle()
    }

    private fun maskAlpha(x: Int, y: Int) = Color.alpha(modifyView.resultMask!!.getPixel(x, y))

    /**
     * Four points at one height from x 50 to 150, inside the cut and across the red square (x 60
     * to 140).
     */
    private fun line(y: Float) = arrayOf(50f to y, 80f to y, 120f to y, 150f to y)

    @Test
    fun theBrushErasesAndRestoresWithUndoAndRedo() {
        open()
        click(R.id.adjustView)
        // The line at y 80 runs through the middle of the square; y 50 is also in the square but
        // off the stroke, so it keeps 255.
        stroke(*line(80f))
        assertEquals(0, maskAlpha(100, 80))
        assertEquals(255, maskAlpha(100, 50))

        // Undo brings back the whole erased stroke and redo removes it again.
        click(R.id.undo)
        assertEquals(255, maskAlpha(100, 80))
        click(R.id.redo)
        assertEquals(0, maskAlpha(100, 80))

        // brushAdd turns the brush to restoring, and the same line returns to full alpha.
        click(R.id.brushAdd)
        stroke(*line(80f))
        assertEquals(255, maskAlpha(100, 80))
    }

    @Test
    fun autoEraseClearsTheTappedColourOnly() {
        open()
        click(R.id.autoEraserView)
        // A tap is a stroke of two equal points; (45, 35) is white, inside the cut and outside the
        // red square.
        stroke(45f to 35f, 45f to 35f)

        assertEquals(0, maskAlpha(45, 35))
        // (150, 125) is also white and far from the tap, yet it is cleared too, while the red
        // (100, 80) stays.
        assertEquals(0, maskAlpha(150, 125))
        assertEquals(255, maskAlpha(100, 80))
    }

    @Test
    fun theOffsetBrushErasesAboveTheFinger() {
        open()
        click(R.id.offsetView)
        // The slider is searched inside offsetSeekLayout because other layouts use the same
        // seekBarView id.
        activity.findViewById<View>(R.id.offsetSeekLayout).findViewById<SeekBar>(R.id.seekBarView).progress = 10
        // Lift in picture pixels: 10 density-scaled view pixels divided by the fit scale; e.g.
        // density 1 and a 400 x 320 view give scale 2 and a lift of 5, so row 95 must be erased
        // and row 105 kept.
        val lift = 10 * application.resources.displayMetrics.density / min(modifyView.width / 200f, modifyView.height / 160f)
        stroke(*line(100f))

        // The stroke lands lift pixels above the finger.
        assertEquals(0, maskAlpha(100, (100 - lift).toInt()))
        // The mask below the finger is untouched, which separates an offset stroke from one drawn
        // under the finger.
        assertEquals(255, maskAlpha(100, (100 + lift).toInt()))
    }

    /** Erase a line, add a text and a blue border, save: the PNG in Pictures/Cuts has them all. */
    private fun editAndSave(): android.net.Uri {
        click(R.id.adjustView)
        // The line at y 110 crosses the lower part of the red square; the saved PNG is later
        // checked for transparency on that row.
        stroke(*line(110f))
        // The save button is pressed once after the stroke and twice at the end; the test relies
        // on this sequence to reach the written PNG.
        click(R.id.saveBtn)
        click(R.id.textView)
        activity.findViewById<EditText>(R.id.editTextNewText).setText("HI")
        click(R.id.applyButton)
        click(R.id.outlineView)
        activity.findViewById<View>(R.id.borderSeekLayout).findViewById<SeekBar>(R.id.seekBarView).progress = 10
        // Picks the colour item at child position 5; the PNG's outline pixel is later compared
        // with a fixed colour value.
        activity.findViewById<RecyclerView>(R.id.borderColorRecyclerView).getChildAt(5).performClick()
        click(R.id.saveBtn)
        click(R.id.saveBtn)
        // moveToLast takes the newest row, the image just saved, and its relative path must be the
        // Cuts folder.
        return media.query(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, arrayOf("_id", "relative_path"), null, null, null).use {
            assertTrue(it.moveToLast())
            assertEquals("Pictures/Cuts/", it.getString(1))
            // Builds the content URI from the row id so tests can compare it with the URI the
            // screen passes on.
            android.content.ContentUris.withAppendedId(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, it.getLong(0))
        }
    }

    @Test
    fun saveWritesTheChangesAsAPngAndOpensTheDoneScreen() {
        open()
        val uri = editAndSave()

        val started = shadowOf(activity).nextStartedActivity
        assertEquals(DoneActivity::class.java.name, started.component!!.className)
        // The Done screen receives the saved image's URI as its data.
        assertEquals(uri, started.data)
        val png = BitmapFactory.decodeFile(media.pathOf(uri))
        // The cut is 120 pixels wide, so half the PNG's extra width is the outline width; e.g. a
        // 140-wide PNG gives 10.
        val border = (png.width - 120) / 2
        // The PNG centre maps to picture (100, 80), the middle of the cut (40, 30)-(160, 130).
        val cx = png.width / 2
        val cy = png.height / 2
        assertTrue("border $border", border > 2)
        // x = border - 1 is the last column of the left outline band, read on the middle row.
        assertEquals(0xFF2196F3.toInt(), png.getPixel(border - 1, cy))
        // 30 left of and above the centre is picture (70, 50), inside the red square.
        assertEquals(Color.RED, png.getPixel(cx - 30, cy - 30))
        // 30 below the centre is picture row 110, the erased line.
        assertEquals(0, Color.alpha(png.getPixel(cx, cy + 30)))
        // The 41 x 25 box around the centre maps to picture (80, 68)-(120, 92), inside the red
        // square whose green channel is 0, so an opaque pixel with green above 80 there can only
        // be text.
        val text = (-12..12).flatMap { dy -> (-20..20).map { dx -> png.getPixel(cx + dx, cy + dy) } }
        assertTrue(text.any { Color.green(it) > 80 && Color.alpha(it) == 255 })
    }

    @Test
    fun aNewCutForTheEditorGoesBackAsTheResult() {
        // With isNewCutForEdit the screen hands the save back as its result instead of opening
        // Done.
        open(StickerAdjustActivity.createIntent(application, ImageListProvider.getImageList(), null, null).putExtra("isNewCutForEdit", true))
        val uri = editAndSave()

        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals(uri, shadowOf(activity).resultIntent.data)
    }

    @Test
    fun aStickerCutGoesIntoThePackChosenForItAndIsSharedFromTheDoneScreen() {
        // Uses the app's own database, so the pack inserted here is the one the chooser lists.
        val repository = repository.AutoStickerRepositoryImp(com.dalneren.cut.paste.photo.db.StickerDatabase.getDatabase(application))
        // Inserted on another thread and joined, since Room refuses database work on the main
        // thread.
        kotlin.concurrent.thread { repository.insertStickerPack(entity.StickerPack("p1", "Cats", "me", null, 1, 1)) }.join()
        open(StickerAdjustActivity.createIntent(application, ImageListProvider.getImageList(), null, null)
            .putExtra("featureType", "STICKER").putExtra("stickerPackId", "p1"))
        // In sticker mode save asks for a pack through duplicate_sticker_dialog, waited for until
        // its view exists.
        click(R.id.saveBtn)
        HostDevice.waitFor { activity.supportFragmentManager.findFragmentByTag("duplicate_sticker_dialog")?.view != null }
        val rows = activity.supportFragmentManager.findFragmentByTag("duplicate_sticker_dialog")!!.requireView()
            .findViewById<android.widget.LinearLayout>(R.id.packsList)
        (0 until rows.childCount).map { rows.getChildAt(it) }.first { (it as? android.widget.TextView)?.text == "Cats" }.performClick()
        // Saving runs in the background, so the test waits until an activity start is recorded.
        HostDevice.waitFor { shadowOf(activity).peekNextStartedActivity() != null }

        val started = shadowOf(activity).nextStartedActivity
        assertEquals(DoneActivity::class.java.name, started.component!!.className)
        // The pack id travels on to the Done screen, and exactly one sticker is stored in that
        // pack.
        assertEquals("p1", started.getStringExtra("stickerPackId"))
        var stickers = emptyList<entity.Sticker>()
        kotlin.concurrent.thread { stickers = repository.getStickers("p1") }.join()
        assertEquals(1, stickers.size)

        // Shared from the Done screen, the sticker goes out through the app's file provider.
        val done = Robolectric.buildActivity(DoneActivity::class.java, started).setup().get()
        done.findViewById<View>(R.id.btnShare).performClick()
        // Share starts a chooser; the send intent is its EXTRA_INTENT, and the stream inside must
        // match the stored sticker file byte for byte.
        val send = shadowOf(done).nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        val shared = send.getParcelableExtra(Intent.EXTRA_STREAM, android.net.Uri::class.java)!!
        assertEquals("content://${application.packageName}.fileprovider", "${shared.scheme}://${shared.authority}")
        assertEquals("image/webp", send.type)
        assertTrue(stickers[0].getFile(application).readBytes()
            .contentEquals(application.contentResolver.openInputStream(shared)!!.use { it.readBytes() }))
    }

    @Test
    fun aStickerPlacedAtTheCentreOfATallCutIsSavedAtItsCentreAfterTheKeyboardCloses() {
        StickerServer.start()
        // With a width of 40 the red square (from x 60) lies outside the picture, so every opaque
        // non-white pixel of the saved PNG belongs to the sticker; the cut covers the whole
        // picture.
        open(width = 40, height = 170, cut = Rect(0, 0, 40, 170))
        click(R.id.emojiView)
        val grid = activity.findViewById<RecyclerView>(R.id.stickerGrid)
        // The sticker grid is filled from StickerServer in the background, so the test waits for
        // its first item.
        HostDevice.waitFor { grid.childCount > 0 }
        grid.getChildAt(0).performClick()
        idle()
        // The sticker is placed while the keyboard is open, and the save happens after it closes.
        click(R.id.stickerKeyboardClose)
        click(R.id.saveBtn)

        val png = media.query(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, arrayOf("_data"), null, null, null)
            .use { it.moveToLast(); BitmapFactory.decodeFile(it.getString(0)) }
        // Collects every opaque non-white pixel; their mean x and y must lie within 10% of each
        // side from the PNG centre.
        val sticker = (0 until png.height).flatMap { y -> (0 until png.width).map { x -> x to y } }
            .filter { (x, y) -> png.getPixel(x, y) != Color.WHITE && Color.alpha(png.getPixel(x, y)) == 255 }
        assertTrue(sticker.isNotEmpty())
        assertEquals(png.width / 2f, sticker.map { it.first }.average().toFloat(), png.width * 0.1f)
        assertEquals(png.height / 2f, sticker.map { it.second }.average().toFloat(), png.height * 0.1f)
    }

    @Test
    fun theTextEditorListsTheFontsAndTheSecondGivesTheTextItsFont() {
        open()
        click(R.id.textView)
        activity.findViewById<EditText>(R.id.editTextNewText).setText("HI")
        // The font list shows while the keyboard is up.
        val ime = WindowInsetsCompat.Type.ime()
        // Sends insets with a visible 300-pixel keyboard straight to the text controller, since no
        // real keyboard appears under Robolectric.
        ViewCompat.dispatchApplyWindowInsets(activity.findViewById(R.id.addTextBoxControllerView),
            WindowInsetsCompat.Builder().setInsets(ime, Insets.of(0, 0, 0, 300)).setVisible(ime, true).build())
        idle()
        val fonts = activity.findViewById<RecyclerView>(R.id.fontRecyclerView)
        assertEquals(listOf("DejaVuSans", "DejaVuSansMono", "DejaVuSerif"),
            (0 until fonts.childCount).map { (fonts.getChildAt(it) as TextView).text.toString() })
        // Fonts are listed in this order, so child 1 is DejaVuSansMono.
        fonts.getChildAt(1).performClick()
        click(R.id.applyButton)

        // single() also proves that applying adds exactly one text item.
        val font = activity.findViewById<ResultView>(R.id.resultView).textController.texts().single().item.font!!
        assertEquals("fonts/DejaVuSansMono.ttf", font.assetPath)
        // A loaded font yields a typeface other than the default.
        assertNotEquals(Typeface.DEFAULT, font.typeface)
    }

    @Test
    fun anEmptyTextIsRefused() {
        open()
        click(R.id.textView)
        click(R.id.applyButton)

        // The required-text message is found in the window's view tree, and the text controller
        // stays open.
        assertTrue(HostDevice.viewTree(activity.window.decorView).contains(activity.getString(R.string.text_required)))
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.addTextBoxControllerView).visibility)
    }
}
