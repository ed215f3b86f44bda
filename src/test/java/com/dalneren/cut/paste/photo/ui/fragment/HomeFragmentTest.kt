/*
 * Checks MainActivity's home screen, started with the package's launcher intent: recent works read
 * from the media store, recent packs from the Room database, the create-pack dialog, the storage
 * check before navigating, and deleting a work. Each test seeds packs and pictures before
 * launching, then waits on child counts or visibility because the lists fill asynchronously.
 * Dialogs are looked up by tag in the home fragment's child fragment manager.
 */
package com.dalneren.cut.paste.photo.ui.fragment

import android.app.Activity
import android.content.pm.PackageManager
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.dalneren.cut.paste.photo.R
import com.dalneren.cut.paste.photo.db.StickerDatabase
import com.dalneren.cut.paste.photo.ui.activities.MainActivity
import org.junit.Assert.assertEquals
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
import repository.AutoStickerRepositoryImp
import stubs.host.HostDevice
import stubs.host.MediaStandIn
import util.PermissionChecker
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class HomeFragmentTest {

    private val application get() = RuntimeEnvironment.getApplication()
    private lateinit var media: MediaStandIn

    @Before
    fun setUp() {
        HostDevice.newProcess()
        media = HostDevice.media()
    }

    // Room refuses the main thread, as the app's own reads do.
    private fun addPack(id: String, name: String) = thread {
        // join waits for the insert, so the pack is stored before launch reads the recents.
        AutoStickerRepositoryImp(StickerDatabase.getDatabase(application))
            .insertStickerPack(entity.StickerPack(id, name, "me", null, 1, System.currentTimeMillis()))
    }.join()

    private fun launch(): MainActivity {
        // The launcher intent carries none of the mode extras, so the activity lands on the home
        // destination.
        val intent = application.packageManager.getLaunchIntentForPackage(application.packageName)!!
        return Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
    }

    /**
     * The current destination is the nav host's primary navigation fragment, and the cast fails if
     * it is not HomeFragment.
     */
    private fun home(activity: MainActivity) =
        activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!.childFragmentManager.primaryNavigationFragment as HomeFragment

    private fun count(activity: Activity, list: Int) = activity.findViewById<RecyclerView>(list).childCount

    /**
     * Waits until the tagged dialog has a view, and returns null if it never appears within the
     * limit.
     */
    private fun dialog(fragment: Fragment, tag: String): View? {
        HostDevice.waitFor { fragment.childFragmentManager.findFragmentByTag(tag)?.view != null }
        return (fragment.childFragmentManager.findFragmentByTag(tag) as DialogFragment?)?.view
    }

    @Test
    fun showsRecentPacksAndWorksFromTheirDataAndHidesAnEmptyList() {
        addPack("p1", "Cats")
        HostDevice.addSample(media, "cut_orange.png", "Pictures/Cuts", 100)
        HostDevice.addSample(media, "sample_red.png", "DCIM/Camera", 200)
        HostDevice.grantStorage(application)
        val activity = launch()
        HostDevice.waitFor { count(activity, R.id.recentWorksList) > 0 }

        // Only the saved cut is a work; the packs list has the new-pack tile and the pack.
        assertEquals(1, count(activity, R.id.recentWorksList))
        assertEquals(2, count(activity, R.id.recentStickerPacksList))
        val names = activity.findViewById<RecyclerView>(R.id.recentStickerPacksList)
        // Index 0 is the new-pack tile, so the pack's name is read at index 1.
        assertEquals("Cats", names.getChildAt(1).findViewById<TextView>(R.id.packName).text.toString())
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.worksContainer).visibility)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.stickersContainer).visibility)

        // Without the storage permission no work is read: that section hides, the packs stay.
        shadowOf(application).denyPermissions(*PermissionChecker.storagePermission())
        val second = launch()
        // The packs list always holds its new-pack tile, so wait for the recents themselves.
        HostDevice.waitFor { second.findViewById<View>(R.id.worksContainer).visibility == View.GONE }
        assertEquals(View.GONE, second.findViewById<View>(R.id.worksContainer).visibility)
        assertEquals(View.VISIBLE, second.findViewById<View>(R.id.stickersContainer).visibility)
        // The outer section stays visible because the packs list still has content, unlike the
        // next test, where both lists are empty.
        assertEquals(View.VISIBLE, second.findViewById<View>(R.id.allWorksContainer).visibility)
    }

    @Test
    fun bothListsEmptyCollapsesTheRecentsSection() {
        HostDevice.grantStorage(application)
        val activity = launch()
        // With storage granted but no packs and no pictures, the whole recents section is hidden.
        HostDevice.waitFor { activity.findViewById<View>(R.id.allWorksContainer).visibility == View.GONE }
        assertEquals(View.GONE, activity.findViewById<View>(R.id.allWorksContainer).visibility)
    }

    @Test
    fun aPackCreatedFromTheDialogAppearsInRecentPacks() {
        addPack("p1", "Cats")
        val activity = launch()
        HostDevice.waitFor { count(activity, R.id.recentStickerPacksList) > 0 }
        // Child 0 is the new-pack tile, and tapping it opens the dialog tagged create_pack.
        activity.findViewById<RecyclerView>(R.id.recentStickerPacksList).getChildAt(0).performClick()

        val view = dialog(home(activity), "create_pack")!!
        view.findViewById<EditText>(R.id.input).setText("Dogs")
        view.findViewById<Button>(R.id.doneButton).performClick()
        // Three children means the tile, Cats and the new pack.
        HostDevice.waitFor { count(activity, R.id.recentStickerPacksList) == 3 }

        val list = activity.findViewById<RecyclerView>(R.id.recentStickerPacksList)
        // Index 0, the tile, is skipped. Only the presence of Dogs is checked, not its position.
        val shown = (1 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.packName).text.toString() }
        assertTrue(shown.toString(), "Dogs" in shown)
    }

    @Test
    fun cutEditAndStickerPackButtonsAskForStorageBeforeTheyNavigate() {
        // Each case uses a fresh activity with storage denied. The sticker packs destination takes
        // no featureType, so its expected value is null.
        for ((button, destination, featureType) in listOf(
            Triple(R.id.cutButton, R.id.foldersFragment, "CUT"),
            Triple(R.id.editButton, R.id.foldersFragment, "EDIT"),
            Triple(R.id.stickerPacksButton, R.id.stickerPacksFragment, null)
        )) {
            shadowOf(application).denyPermissions(*PermissionChecker.storagePermission())
            val activity = launch()
            val nav = activity.navController
            activity.findViewById<View>(button).performClick()
            // Gives the click time to raise its permission request before it is read.
            HostDevice.waitFor(200) { false }

            val request = shadowOf(activity).lastRequestedPermission
            assertNotNull(request)
            assertEquals(PermissionChecker.storagePermission().toList(), request.requestedPermissions.toList())
            assertEquals(R.id.homeFragment, nav.currentDestination!!.id)

            // Storage is granted before the result is delivered, so any re-check passes and
            // navigation to the case's destination goes ahead.
            HostDevice.grantStorage(application)
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
            HostDevice.waitFor { nav.currentDestination!!.id == destination }
            assertEquals(destination, nav.currentDestination!!.id)
            assertEquals(featureType, nav.currentBackStackEntry!!.arguments?.getString("featureType"))
        }
    }

    @Test
    fun deletingARecentWorkGoesThroughTheConfirmDialogAndTheDeleteRequest() {
        val uri = HostDevice.addSample(media, "cut_orange.png", "Pictures/Cuts", 100)
        HostDevice.grantStorage(application)
        val activity = launch()
        HostDevice.waitFor { count(activity, R.id.recentWorksList) > 0 }
        val home = home(activity)

        activity.findViewById<RecyclerView>(R.id.recentWorksList).getChildAt(0).performClick()
        // The options dialog leads to the confirm dialog, and each is found by its tag once its
        // view exists.
        dialog(home, "item_options")!!.findViewById<View>(R.id.deleteOption).performClick()
        dialog(home, "delete_confirm")!!.findViewById<Button>(R.id.primaryButton).performClick()
        HostDevice.waitFor { shadowOf(activity).lastIntentSenderRequest != null }

        // Nothing is deleted until the system's request is answered.
        val request = shadowOf(activity).lastIntentSenderRequest
        assertNotNull(request)
        // One row still matches the uri while the system's request is open.
        assertEquals(1, application.contentResolver.query(uri, null, null, null, null)!!.use { it.count })

        // The helper answers the system's delete request with true. RESULT_OK is then dispatched
        // under that request's code, after which the row is gone and the works section hides,
        // since it held only this work.
        assertTrue(media.answerDeleteRequest(true))
        activity.activityResultRegistry.dispatchResult(request.requestCode, Activity.RESULT_OK, null)
        HostDevice.waitFor { activity.findViewById<View>(R.id.worksContainer).visibility == View.GONE }
        assertEquals(0, application.contentResolver.query(uri, null, null, null, null)!!.use { it.count })
        assertEquals(View.GONE, activity.findViewById<View>(R.id.worksContainer).visibility)
        // takeIf turns false into null, so the check passes whether the confirm dialog is gone or
        // just not visible.
        assertNull(home.childFragmentManager.findFragmentByTag("delete_confirm")?.isVisible?.takeIf { it })
    }
}
