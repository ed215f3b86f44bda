/*
 * Walks MainActivity's picture picker over a media store seeded with three samples: two in
 * DCIM/Camera, passed 100 and 200, and one in Pictures/Downloads, passed 300. The Camera sample
 * passed 200 is kept as newest, and pickNewestCameraPicture expects it in the first cell of the
 * Camera grid. Tests check the intent each entry mode starts (cut, edit, and a new cut returned to
 * the editor), that the folder list is not re-subscribed after going back, and the handling of an
 * empty folder and a refused permission.
 */
package com.dalneren.cut.paste.photo.ui.fragment

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.dalneren.cut.paste.photo.R
import com.dalneren.cut.paste.photo.ui.activities.EditActivity
import com.dalneren.cut.paste.photo.ui.activities.MainActivity
import com.dalneren.cut.paste.photo.ui.activities.StickerAdjustActivity
import kotlinx.coroutines.flow.MutableStateFlow
import model.BrushMode
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.host.HostDevice
import stubs.host.MediaStandIn
import util.PermissionChecker
import viewmodel.FilesViewModel

@RunWith(RobolectricTestRunner::class)
class FoldersAndImagesTest {

    private val application get() = RuntimeEnvironment.getApplication()
    private lateinit var media: MediaStandIn
    private lateinit var newest: Uri

    @Before
    fun setUp() {
        HostDevice.newProcess()
        media = HostDevice.media()
        HostDevice.addSample(media, "sample_red.png", "DCIM/Camera", 100)
        newest = HostDevice.addSample(media, "sample_green.png", "DCIM/Camera", 200)
        HostDevice.addSample(media, "sample_blue.png", "Pictures/Downloads", 300)
        HostDevice.grantStorage(application)
    }

    /**
     * With no extras, the activity opens on its home screen. Tests add openEditNew,
     * openCutNewForEdit or openCutNew to start directly in a mode.
     */
    private fun launch(intent: Intent = Intent(application, MainActivity::class.java)) =
        Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()

    private fun list(activity: Activity, id: Int): RecyclerView {
        // Lists fill asynchronously, and the null-safe count covers a view that does not exist
        // yet. The helper returns once at least one child is laid out.
        HostDevice.waitFor { (activity.findViewById<RecyclerView>(id)?.childCount ?: 0) > 0 }
        return activity.findViewById(id)
    }

    /** Folders, then the Camera folder's pictures, then a tap on the newest picture. */
    private fun pickNewestCameraPicture(activity: MainActivity) {
        val folders = list(activity, R.id.folderRecyclerView)
        val names = (0 until folders.childCount).map { folders.getChildAt(it).findViewById<TextView>(R.id.folderName).text.toString() }
        // Downloads, whose only sample was passed 300, is expected ahead of Camera, whose samples
        // were passed 100 and 200. Names are the last path segment.
        assertEquals(listOf("Downloads", "Camera"), names)
        folders.getChildAt(1).performClick()
        val images = list(activity, R.id.recyclerView)
        assertEquals("Camera", activity.supportActionBar!!.title)
        assertEquals(2, images.childCount)
        // The first cell must be the sample stored in newest, which the started intents are
        // compared against.
        images.getChildAt(0).performClick()
    }

    @Test
    fun cutLeadsThroughFoldersAndPicturesToTheCutScreen() {
        val activity = launch()
        activity.findViewById<View>(R.id.cutButton).performClick()
        pickNewestCameraPicture(activity)

        val started = shadowOf(activity).nextStartedActivity
        assertEquals(StickerAdjustActivity::class.java.name, started.component!!.className)
        assertEquals(newest, started.getParcelableExtra<Uri>("image_uri"))
        assertEquals(media.pathOf(newest), started.getStringExtra("image_path"))
        assertEquals("CUT", started.getStringExtra("featureType"))
        assertEquals("Camera", started.getStringExtra("folderName"))
        // Every BrushMode must be offered. The values are compared as sets, so order and
        // duplicates do not matter.
        assertEquals(BrushMode.values().toSet(), started.getParcelableArrayListExtra<BrushMode>("menu_selection")!!.toSet())
    }

    @Test
    fun editLeadsToTheEditorWithThePictureAndTheFirstCut() {
        // The firstCut string must reach the editor's intent unchanged.
        val activity = launch(Intent(application, MainActivity::class.java).putExtra("openEditNew", true).putExtra("firstCut", "content://media/external/images/media/9"))
        pickNewestCameraPicture(activity)

        val started = shadowOf(activity).nextStartedActivity
        assertEquals(EditActivity::class.java.name, started.component!!.className)
        assertEquals(newest, started.data)
        assertEquals("content://media/external/images/media/9", started.getStringExtra("firstCut"))
    }

    @Test
    fun aNewCutForTheEditorComesBackAsTheResult() {
        val activity = launch(Intent(application, MainActivity::class.java).putExtra("openCutNewForEdit", true))
        pickNewestCameraPicture(activity)

        val forResult = shadowOf(activity).nextStartedActivityForResult
        assertEquals(StickerAdjustActivity::class.java.name, forResult.intent.component!!.className)
        assertTrue(forResult.intent.getBooleanExtra("isNewCutForEdit", false))
        val cut = Uri.parse("content://media/external/images/media/42")
        // RESULT_OK with the cut's uri is delivered to the pending request. MainActivity must then
        // pass the same uri on as its own result and finish.
        shadowOf(activity).receiveResult(forResult.intent, Activity.RESULT_OK, Intent().setData(cut))
        HostDevice.waitFor { activity.isFinishing }

        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals(cut, shadowOf(activity).resultIntent.data)
    }

    @Test
    fun backFromThePicturesTheFoldersScreenWatchesItsStateOnce() {
        val activity = launch(Intent(application, MainActivity::class.java).putExtra("openCutNew", true))
        // The picture grid is opened and left twice. If each return to the folders added a
        // collector, the count below would exceed 1.
        repeat(2) {
            list(activity, R.id.folderRecyclerView).getChildAt(0).performClick()
            list(activity, R.id.recyclerView)
            activity.onBackPressedDispatcher.onBackPressed()
        }
        list(activity, R.id.folderRecyclerView)

        // The cast requires uiState to return a MutableStateFlow, and subscriptionCount counts its
        // active collectors.
        val folders = ViewModelProvider(activity)[FilesViewModel::class.java].uiState() as MutableStateFlow<*>
        assertEquals(1, folders.subscriptionCount.value)
    }

    @Test
    fun aFolderWithoutPicturesShowsAnEmptyGridAndARefusedPermissionStaysHome() {
        val activity = launch(Intent(application, MainActivity::class.java).putExtra("openCutNew", true))
        list(activity, R.id.folderRecyclerView)
        // The folder name Empty matches no sample, so the grid shows up visible but with no
        // children, and the progress view must be hidden.
        activity.navController.navigate(FoldersFragmentDirections.actionFoldersFragmentToImagesFragment("Empty", "CUT"))
        HostDevice.waitFor { activity.findViewById<View>(R.id.recyclerView)?.visibility == View.VISIBLE }
        assertEquals(0, activity.findViewById<RecyclerView>(R.id.recyclerView).childCount)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.progressView).visibility)

        // A fresh launch with storage denied, whose request is then answered with a denial.
        // waitFor(300) with a never-true condition lets pending work run before checking that home
        // is still shown.
        shadowOf(application).denyPermissions(*PermissionChecker.storagePermission())
        val home = launch()
        home.findViewById<View>(R.id.cutButton).performClick()
        val request = shadowOf(home).lastRequestedPermission
        home.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        HostDevice.waitFor(300) { false }
        assertEquals(R.id.homeFragment, home.navController.currentDestination!!.id)
    }
}
