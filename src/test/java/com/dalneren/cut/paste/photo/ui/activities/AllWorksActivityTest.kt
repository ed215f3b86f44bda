/*
 * Runs the saved-works screen under Robolectric against sample pictures placed in the media store.
 * The tests check which pictures it lists and in what order, what each item's option sheet starts,
 * how a delete waits on the system's delete request, the empty state, and the storage permission
 * gate. Every test starts from the fresh process and media made in setUp, adds its samples, then
 * grants or denies storage before the activity is built, because the list loads as the screen
 * starts. The helpers wait on the grid or on a tagged dialog before touching it, since loading and
 * fragment commits finish after setup() returns.
 */
package com.dalneren.cut.paste.photo.ui.activities

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.dalneren.cut.paste.photo.R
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
import stubs.host.HostDevice
import stubs.host.MediaStandIn
import util.PermissionChecker

@RunWith(RobolectricTestRunner::class)
class AllWorksActivityTest {

    private val application get() = RuntimeEnvironment.getApplication()
    private lateinit var media: MediaStandIn

    /**
     * Seconds in a day. Samples 2 * day apart fall on different days, so each one gets its own
     * header.
     */
    private val day = 24 * 60 * 60L

    @Before
    fun setUp() {
        HostDevice.newProcess()
        media = HostDevice.media()
    }

    /** Home's "see all", from the app's start. */
    private fun openFromHome(): AllWorksActivity {
        // Builds the home screen from the package's launch intent, so the list is reached the way
        // a user reaches it. The !! asserts that such an intent exists.
        val launch = application.packageManager.getLaunchIntentForPackage(application.packageName)!!
        val home = Robolectric.buildActivity(MainActivity::class.java, launch).setup().get()
        home.findViewById<View>(R.id.seeAllWorksBtn).performClick()
        // The home screen, not the test, starts the list. The intent it started is checked to
        // target AllWorksActivity and is then used to build that activity.
        val started = shadowOf(home).nextStartedActivity
        assertEquals(AllWorksActivity::class.java.name, started.component!!.className)
        return Robolectric.buildActivity(AllWorksActivity::class.java, started).setup().get()
    }

    private fun launch() =
        Robolectric.buildActivity(AllWorksActivity::class.java, Intent(application, AllWorksActivity::class.java)).setup().get()

    private fun grid(activity: Activity): RecyclerView {
        // Waits until the grid has at least one child, since loading happens after setup returns.
        // An empty list never meets this condition.
        HostDevice.waitFor { activity.findViewById<RecyclerView>(R.id.recyclerView).childCount > 0 }
        return activity.findViewById(R.id.recyclerView)
    }

    private fun dialog(activity: AllWorksActivity, tag: String): View {
        // The dialog's view exists only once the fragment transaction has run, so the wait is on
        // the view and not just on the fragment.
        HostDevice.waitFor { activity.supportFragmentManager.findFragmentByTag(tag)?.view != null }
        return (activity.supportFragmentManager.findFragmentByTag(tag) as DialogFragment).requireView()
    }

    /** Taps the grid's entry at a position and picks an option of the sheet it opens. */
    private fun option(activity: AllWorksActivity, position: Int, option: Int) {
        grid(activity).getChildAt(position).performClick()
        dialog(activity, "item_options").findViewById<View>(option).performClick()
    }

    @Test
    fun listsTheSavedCutsNewestFirstUnderTheirDays() {
        // Times are in seconds. The older cut sits on the first day at 100, while the newer cut
        // and the camera photo come two days later. Only files under Pictures/Cuts count as works.
        val older = HostDevice.addSample(media, "cut_orange.png", "Pictures/Cuts", 100)
        HostDevice.addSample(media, "sample_red.png", "DCIM/Camera", 2 * day + 300)
        val newer = HostDevice.addSample(media, "sample_blue.png", "Pictures/Cuts", 2 * day + 200)
        HostDevice.grantStorage(application)
        val activity = openFromHome()

        // A header for each day, then its works; the camera's photo is no work.
        val grid = grid(activity)
        assertEquals(4, grid.childCount)
        // View type 0 is a day header and 1 is a work, giving header, newer, header, older.
        val types = (0 until 4).map { grid.adapter!!.getItemViewType(it) }
        assertEquals(listOf(0, 1, 0, 1), types)
        assertTrue((grid.getChildAt(0) as TextView).text.isNotEmpty())
        assertEquals(View.GONE, activity.findViewById<View>(R.id.emptyView).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.shimmerLayout).visibility)

        // The first work is the newest: the editor opens it.
        option(activity, 1, R.id.editOption)
        val edit = shadowOf(activity).nextStartedActivity
        assertEquals(EditActivity::class.java.name, edit.component!!.className)
        assertEquals(newer, edit.data)

        option(activity, 3, R.id.editOption)
        assertEquals(older, shadowOf(activity).nextStartedActivity.data)
    }

    @Test
    fun sharesAWork() {
        val work = HostDevice.addSample(media, "cut_orange.png", "Pictures/Cuts", 100)
        HostDevice.grantStorage(application)
        val activity = launch()
        option(activity, 1, R.id.shareOption)

        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        @Suppress("DEPRECATION")
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        @Suppress("DEPRECATION")
        assertEquals(work, send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM))
    }

    @Test
    fun deletingAWorkGoesThroughTheDeleteRequestAndReloadsTheList() {
        // Both cuts fall on the same day, at 100 and 200. The grid therefore holds one header and
        // two works, and position 1 is the newer one, which gets deleted.
        val kept = HostDevice.addSample(media, "cut_orange.png", "Pictures/Cuts", 100)
        val deleted = HostDevice.addSample(media, "sample_blue.png", "Pictures/Cuts", 200)
        HostDevice.grantStorage(application)
        val activity = launch()
        assertEquals(3, grid(activity).childCount)

        option(activity, 1, R.id.deleteOption)
        dialog(activity, "delete_confirm").findViewById<Button>(R.id.primaryButton).performClick()
        // Confirming does not delete directly; it launches an intent sender for the system's
        // delete request. The test answers that request and feeds it back as RESULT_OK through the
        // result registry.
        HostDevice.waitFor { shadowOf(activity).lastIntentSenderRequest != null }
        val request = shadowOf(activity).lastIntentSenderRequest
        assertNotNull(request)
        // Nothing goes until the user answers the system's request.
        assertEquals(1, application.contentResolver.query(deleted, null, null, null, null)!!.use { it.count })

        assertTrue(media.answerDeleteRequest(true))
        activity.activityResultRegistry.dispatchResult(request.requestCode, Activity.RESULT_OK, null)
        // The reload after the result leaves the header and one work.
        HostDevice.waitFor { activity.findViewById<RecyclerView>(R.id.recyclerView).childCount == 2 }
        assertEquals(2, activity.findViewById<RecyclerView>(R.id.recyclerView).childCount)
        assertEquals(0, application.contentResolver.query(deleted, null, null, null, null)!!.use { it.count })

        // The one left is the other work.
        option(activity, 1, R.id.editOption)
        assertEquals(kept, shadowOf(activity).nextStartedActivity.data)
    }

    @Test
    fun noSavedWorksShowsTheEmptyView() {
        // The only picture is a camera photo, which is not a saved cut, so the list loads empty.
        HostDevice.addSample(media, "sample_red.png", "DCIM/Camera", 100)
        HostDevice.grantStorage(application)
        val activity = launch()
        HostDevice.waitFor { activity.findViewById<View>(R.id.emptyView).visibility == View.VISIBLE }

        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.emptyView).visibility)
        assertEquals(0, activity.findViewById<RecyclerView>(R.id.recyclerView).childCount)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.shimmerLayout).visibility)

        // The back button on the empty screen finishes the activity.
        activity.findViewById<View>(R.id.backButton).performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun theWorksLoadOnceTheStoragePermissionIsGranted() {
        HostDevice.addSample(media, "cut_orange.png", "Pictures/Cuts", 100)
        // Storage is denied before launch, so the screen has to ask for it.
        shadowOf(application).denyPermissions(*PermissionChecker.storagePermission())
        val activity = launch()
        // The condition never holds, so this only lets the screen run for the given time, showing
        // that nothing loads while storage is denied.
        HostDevice.waitFor(300) { false }
        val request = shadowOf(activity).lastRequestedPermission
        assertNotNull(request)
        assertEquals(0, activity.findViewById<RecyclerView>(R.id.recyclerView).childCount)
        assertNull(activity.supportFragmentManager.findFragmentByTag("item_options"))

        HostDevice.grantStorage(application)
        // Grants storage in the shadow first, then delivers the result for the recorded request so
        // the screen loads: one header and one work.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertEquals(2, grid(activity).childCount)
    }
}
