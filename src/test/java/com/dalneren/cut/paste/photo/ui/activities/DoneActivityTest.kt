/*
 * Drives the screen shown after a picture is saved, built on a saved cut as its data, once for
 * each featureType extra. The tests check the texts and buttons each type shows, the MainActivity
 * intents its buttons start along with their extras, sharing, and the sticker flow's choice
 * between camera and gallery. Each button that leaves is expected to start MainActivity and finish
 * this screen, which startedMain checks. The camera tests take the camera's part themselves: they
 * write a sample picture to the capture intent's output and dispatch the result.
 */
package com.dalneren.cut.paste.photo.ui.activities

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import ads.AdHelper
import com.dalneren.cut.paste.photo.R
import model.BrushMode
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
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
import java.time.Duration

// Native graphics: the screen decodes its picture from the media provider (ImageView.setImageURI).
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class DoneActivityTest {

    private val application get() = RuntimeEnvironment.getApplication()
    private lateinit var media: MediaStandIn
    /**
     * The cut saved in setUp, passed as the intent's data by every launch.
     */
    private lateinit var saved: Uri

    @Before
    fun setUp() {
        HostDevice.newProcess()
        media = HostDevice.media()
        saved = HostDevice.addSample(media, "cut_orange.png", "Pictures/Cuts", 100)
        HostDevice.grantStorage(application)
    }

    /**
     * A null featureType leaves the extra out. The extras block lets a test add more, such as a
     * sticker pack id, before the activity is built.
     */
    private fun launch(featureType: String?, extras: Intent.() -> Unit = {}): DoneActivity {
        val intent = Intent(application, DoneActivity::class.java).setData(saved)
        featureType?.let { intent.putExtra("featureType", it) }
        intent.extras()
        return Robolectric.buildActivity(DoneActivity::class.java, intent).setup().get()
    }

    private fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    private fun visible(activity: Activity, id: Int) = activity.findViewById<View>(id).visibility == View.VISIBLE

    private fun click(activity: Activity, id: Int) = activity.findViewById<View>(id).performClick()

    /** The MainActivity the screen started last, after which this screen is finished. */
    private fun startedMain(activity: Activity): Intent {
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(MainActivity::class.java.name, started.component!!.className)
        assertTrue(activity.isFinishing)
        return started
    }

    private fun options(activity: DoneActivity): ViewGroup {
        // Waits for the sheet's view, since the dialog fragment commits after the click. Its rows
        // are the children of optionsList.
        HostDevice.waitFor { activity.supportFragmentManager.findFragmentByTag("get_image_options_dialog")?.view != null }
        val dialog = activity.supportFragmentManager.findFragmentByTag("get_image_options_dialog") as DialogFragment
        return dialog.requireView().findViewById<LinearLayout>(R.id.optionsList)
    }

    @Test
    fun eachFeatureTypeShowsItsPictureTitleAndButtons() {
        // With no featureType the screen shows the cut texts and buttons, the same as CUT.
        val cut = launch(null)
        assertNotNull(cut.findViewById<ImageView>(R.id.doneImage).drawable)
        assertEquals(application.getString(R.string.done_title_cut), text(cut, R.id.titleText))
        assertEquals(application.getString(R.string.done_subtitle_cut), text(cut, R.id.subtitleText))
        assertEquals(application.getString(R.string.done_back_cut), text(cut, R.id.btnUploadBack))
        assertTrue(visible(cut, R.id.btnCutNew) && visible(cut, R.id.btnUploadBack) && visible(cut, R.id.btnShare))
        assertFalse(visible(cut, R.id.btnCreateNewSticker) || visible(cut, R.id.btnBackToStickerPack))
        assertTrue(visible(cut, R.id.proBtn))
        // The last entry of AdHelper.requested must be cut_enter once the cut screen has opened.
        assertEquals("cut_enter", AdHelper.requested.last())

        val edit = launch("EDIT")
        assertNotNull(edit.findViewById<ImageView>(R.id.doneImage).drawable)
        assertEquals(application.getString(R.string.done_title_edit), text(edit, R.id.titleText))
        // The edit subtitle is a format string, filled here with CutPaste.
        assertEquals(application.getString(R.string.done_subtitle_edit, "CutPaste"), text(edit, R.id.subtitleText))
        assertEquals(application.getString(R.string.done_back_edit), text(edit, R.id.btnUploadBack))
        assertTrue(visible(edit, R.id.btnCutNew) && visible(edit, R.id.btnUploadBack))
        assertFalse(visible(edit, R.id.btnCreateNewSticker) || visible(edit, R.id.btnBackToStickerPack))

        val sticker = launch("STICKER")
        assertNotNull(sticker.findViewById<ImageView>(R.id.doneImage).drawable)
        assertEquals(application.getString(R.string.done_title_sticker), text(sticker, R.id.titleText))
        assertEquals(application.getString(R.string.done_subtitle_sticker), text(sticker, R.id.subtitleText))
        assertTrue(visible(sticker, R.id.btnCreateNewSticker) && visible(sticker, R.id.btnBackToStickerPack))
        assertFalse(visible(sticker, R.id.btnCutNew) || visible(sticker, R.id.btnUploadBack))
    }

    @Test
    fun theButtonsReachMainActivityWithTheirExtras() {
        // A cut goes on to the editor as its first cut, or to a new cut.
        var activity = launch("CUT")
        // From a cut, the back button passes the saved uri as firstCut, so MainActivity opens the
        // editor on it.
        click(activity, R.id.btnUploadBack)
        var main = startedMain(activity)
        assertTrue(main.getBooleanExtra("openEditNew", false))
        assertEquals(saved.toString(), main.getStringExtra("firstCut"))
        // Compared by equality, so the intent carries exactly these two flags and no others.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP, main.flags)

        activity = launch("CUT")
        click(activity, R.id.btnCutNew)
        assertTrue(startedMain(activity).getBooleanExtra("openCutNew", false))

        // An edit opens a new edit, without a first cut.
        activity = launch("EDIT")
        click(activity, R.id.btnUploadBack)
        main = startedMain(activity)
        assertTrue(main.getBooleanExtra("openEditNew", false))
        // An edit passes no firstCut, so the new editor starts without a layer.
        assertNull(main.getStringExtra("firstCut"))

        // A sticker goes back to its pack.
        activity = launch("STICKER") { putExtra("stickerPackId", "pack-1") }
        click(activity, R.id.btnBackToStickerPack)
        main = startedMain(activity)
        assertTrue(main.getBooleanExtra("openStickerPack", false))
        assertEquals("pack-1", main.getStringExtra("stickerPackId"))

        // Home and back both return to the main screen.
        activity = launch("CUT")
        click(activity, R.id.homeBtnView)
        // Home and back pass no extras at all, so MainActivity opens on its plain screen.
        assertNull(startedMain(activity).extras)
        activity = launch("EDIT")
        activity.onBackPressedDispatcher.onBackPressed()
        assertNull(startedMain(activity).extras)
    }

    @Test
    fun shareOpensTheChooserWithThePicture() {
        val activity = launch("EDIT")
        click(activity, R.id.btnShare)

        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        @Suppress("DEPRECATION")
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        @Suppress("DEPRECATION")
        assertEquals(saved, send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM))
        // The share is typed image/png, matching the PNG sample saved in setUp.
        assertEquals("image/png", send.type)
        // Sharing from an edit leaves edit_share as the last entry of AdHelper.requested.
        assertEquals("edit_share", AdHelper.requested.last())
    }

    @Test
    fun aNewStickerFromTheCameraOpensTheCutScreenForAStickerAndFoldersOpenTheGallery() {
        val activity = launch("STICKER") { putExtra("stickerPackId", "pack-1") }
        click(activity, R.id.btnCreateNewSticker)
        // Two rows: the camera first, then the gallery.
        val rows = options(activity)
        assertEquals(2, rows.childCount)
        assertEquals(application.getString(R.string.done_option_camera), (rows.getChildAt(0) as TextView).text.toString())
        rows.getChildAt(0).performClick()

        // The camera is the phone's: it answers its capture intent by writing a picture to EXTRA_OUTPUT.
        val capture = shadowOf(activity).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.action)
        @Suppress("DEPRECATION")
        val output = capture.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        // Writes a sample picture where the camera would, so the file behind output is non-empty
        // when the result arrives.
        application.contentResolver.openOutputStream(output)!!.use { out ->
            HostDevice.sampleFile("sample_green.png").inputStream().use { it.copyTo(out) }
        }
        // RESULT_OK with no data intent is enough, because the picture already sits at output.
        activity.activityResultRegistry.dispatchResult(capture.requestCode, Activity.RESULT_OK, null)

        val adjust = shadowOf(activity).nextStartedActivity
        assertEquals(StickerAdjustActivity::class.java.name, adjust.component!!.className)
        assertEquals("STICKER", adjust.getStringExtra("featureType"))
        @Suppress("DEPRECATION")
        assertEquals(output, adjust.getParcelableExtra<Uri>("image_uri"))
        // image_path is the file path of the same media entry, which must hold the bytes written
        // above.
        assertEquals(media.pathOf(output), adjust.getStringExtra("image_path"))
        assertTrue(java.io.File(media.pathOf(output)).length() > 0)
        @Suppress("DEPRECATION")
        assertEquals(BrushMode.values().toSet(), adjust.getParcelableArrayListExtra<BrushMode>("menu_selection")!!.toSet())

        // The second option opens the pictures for a new sticker (a second tap counts after a pause).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        click(activity, R.id.btnCreateNewSticker)
        options(activity).getChildAt(1).performClick()
        assertTrue(startedMain(activity).getBooleanExtra("openNewStickerGallery", false))
    }

    @Test
    fun aCancelledCaptureOpensNothingAndAPhoneWithoutACameraIsTold() {
        val activity = launch("STICKER")
        click(activity, R.id.btnCreateNewSticker)
        options(activity).getChildAt(0).performClick()
        val capture = shadowOf(activity).nextStartedActivityForResult
        activity.activityResultRegistry.dispatchResult(capture.requestCode, Activity.RESULT_CANCELED, null)
        // Drains every started activity until none is left, so the check does not depend on their
        // order. After a cancel, the adjust screen must not be among them.
        val started = generateSequence { shadowOf(activity).nextStartedActivity }.map { it.component?.className }.toList()
        assertFalse(started.toString(), StickerAdjustActivity::class.java.name in started)

        // With checkActivities on, Robolectric resolves intents only to activities it knows. The
        // capture intent then finds no camera, and the screen must say so instead of leaving.
        shadowOf(application).checkActivities(true)
        val noCamera = launch("STICKER")
        click(noCamera, R.id.btnCreateNewSticker)
        options(noCamera).getChildAt(0).performClick()
        val message = application.getString(R.string.done_camera_unavailable)
        // The message is searched for in the text of the decor view's tree. The screen stays open
        // afterwards.
        HostDevice.waitFor { message in HostDevice.viewTree(noCamera.window.decorView) }
        assertTrue(message in HostDevice.viewTree(noCamera.window.decorView))
        assertFalse(noCamera.isFinishing)
    }
}
