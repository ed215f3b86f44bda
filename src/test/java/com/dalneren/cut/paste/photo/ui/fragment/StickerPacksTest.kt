/*
 * Tests sticker packs end to end through MainActivity: creating, renaming, re-authoring and
 * deleting packs, turning pictures into stickers, per-sticker actions, and offering a pack to
 * WhatsApp through the content provider. Screens are reached by clicks or the NavController.
 * Dialogs are found by tag in the shown fragment's child fragment manager, and results are checked
 * straight against AutoStickerRepositoryImp over StickerDatabase. Stickers are added through
 * StickersViewModel, whose events flow answers each add with a Duplicate question and each save
 * with Done, so calls and event reads must alternate in that order. Database and provider reads go
 * through background, which blocks while a worker thread runs.
 */
package com.dalneren.cut.paste.photo.ui.fragment

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageInfo
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.dalneren.cut.paste.photo.R
import com.dalneren.cut.paste.photo.db.StickerDatabase
import com.dalneren.cut.paste.photo.ui.activities.MainActivity
import entity.Sticker
import entity.StickerPack
import events.StickerEvent
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
import repository.AutoStickerRepositoryImp
import stubs.host.HostDevice
import viewmodel.StickersViewModel
import java.time.Duration
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StickerPacksTest {

    private val application get() = RuntimeEnvironment.getApplication()
    /**
     * Provider authority the pack is announced with and queried through.
     */
    private val authority = "com.dalneren.cut.paste.photo.stickercontentprovider"

    @Before
    fun setUp() {
        HostDevice.newProcess()
        HostDevice.media()
        HostDevice.grantStorage(application)
    }

    /** Database reads off the main thread, as Room wants (and as WhatsApp reads the provider, from its own process). */
    private fun <T> background(block: () -> T): T {
        var result: T? = null
        // join makes the worker's write to result visible here before it is returned.
        thread { result = block() }.join()
        @Suppress("UNCHECKED_CAST")
        return result as T
    }

    /**
     * A new repository on each use over getDatabase's database, so the helpers keep no state
     * between calls.
     */
    private val repository get() = AutoStickerRepositoryImp(StickerDatabase.getDatabase(application))
    private fun packs() = background { repository.getStickerPacks() }
    private fun stickers(packId: String) = background { repository.getStickers(packId) }
    /**
     * Returns the new pack's id, which tests pass to openPack and addStickers.
     */
    private fun addPack(name: String) = background { repository.createStickerPack(name, "me") }

    private fun launch(): MainActivity {
        // Starts the app as the launcher would, through this package's launch intent.
        val intent = application.packageManager.getLaunchIntentForPackage(application.packageName)!!
        return Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
    }

    private fun shown(activity: MainActivity) =
        activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!.childFragmentManager.primaryNavigationFragment!!

    private fun dialog(fragment: Fragment, tag: String): View {
        // Dialogs appear after posted work, so this waits until the tagged fragment has a view.
        HostDevice.waitFor { fragment.childFragmentManager.findFragmentByTag(tag)?.view != null }
        return (fragment.childFragmentManager.findFragmentByTag(tag) as DialogFragment).view!!
    }

    /** Taps the row of a list dialog (options, pack chooser, sticker actions). */
    private fun tapRow(fragment: Fragment, tag: String, list: Int, row: Int) =
        dialog(fragment, tag).findViewById<ViewGroup>(list).getChildAt(row).performClick()

    private fun editText(fragment: Fragment, tag: String, text: String) {
        val view = dialog(fragment, tag)
        view.findViewById<EditText>(R.id.input).setText(text)
        // Fills the dialog's single input and confirms with its done button.
        view.findViewById<Button>(R.id.doneButton).performClick()
    }

    private fun picture(name: String) = Uri.fromFile(HostDevice.sampleFile(name))

    /** Stickers from pictures, the way the sticker cut screen hands them over (its chooser answered with the pack). */
    private fun addStickers(model: StickersViewModel, activity: Activity, packId: String, count: Int) {
        repeat(count) {
            // Each round asks to add a picture, answers the Duplicate question with its own uri
            // and pack, then waits for Done.
            model.addStickerToPack(packId, picture("sample_red.png"))
            // first() suspends until the next event, and the cast fails the test if that event has
            // another type.
            val ask = runBlocking { model.events().first() } as StickerEvent.Duplicate
            // A null position makes a new sticker; a position already held replaces that sticker.
            model.saveSticker(activity, ask.uri, null, ask.packId)
            runBlocking { model.events().first() } as StickerEvent.Done
        }
    }

    private fun snackbarText(activity: Activity): String? {
        // Snackbars are shown after posted work, so the test waits for the text view before
        // reading it.
        HostDevice.waitFor { activity.findViewById<TextView>(com.google.android.material.R.id.snackbar_text) != null }
        return activity.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)?.text?.toString()
    }

    private fun openPack(activity: MainActivity, packId: String): StickerPackDetailFragment {
        // Navigates with the generated Directions action, which carries the pack id as its
        // argument.
        activity.navController.navigate(HomeFragmentDirections.actionHomeFragmentToStickerPackDetailFragment(packId))
        // Waits until the detail list has any child at all, not necessarily a sticker.
        HostDevice.waitFor { activity.findViewById<RecyclerView>(R.id.recyclerView)?.childCount ?: 0 > 0 }
        return shown(activity) as StickerPackDetailFragment
    }

    private fun tapSticker(activity: Activity, index: Int) =
        activity.findViewById<RecyclerView>(R.id.recyclerView).getChildAt(1 + index).performClick()

    @Test
    fun aPackIsCreatedFilledRenamedGivenAnAuthorAndDeletedFromThePacksScreen() {
        val activity = launch()
        activity.findViewById<View>(R.id.stickerPacksButton).performClick()
        HostDevice.waitFor { activity.navController.currentDestination?.id == R.id.stickerPacksFragment }
        val screen = shown(activity) as StickerPacksFragment
        // A fresh install has no packs, so the empty state shows.
        HostDevice.waitFor { activity.findViewById<View>(R.id.emptyContainer).visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.emptyContainer).visibility)

        activity.findViewById<View>(R.id.createButton).performClick()
        editText(screen, "create_pack", "Cats")
        val list = activity.findViewById<RecyclerView>(R.id.stickerPacksList)
        HostDevice.waitFor { list.childCount == 1 }
        assertEquals(View.GONE, activity.findViewById<View>(R.id.emptyContainer).visibility)
        val packId = packs().single().identifier

        addStickers(screen.stickersViewModel, activity, packId, 3)
        // Three adds give positions 1, 2 and 3 in order.
        assertEquals(listOf(1, 2, 3), stickers(packId).map { it.position })

        list.getChildAt(0).findViewById<View>(R.id.moreButton).performClick()
        // In the options list row 1 renames, row 2 edits the author and row 3 deletes.
        tapRow(screen, "more_pack_options", R.id.optionsList, 1)
        editText(screen, "edit_pack_name_dialog", "Dogs")
        HostDevice.waitFor { list.getChildAt(0)?.findViewById<TextView>(R.id.packName)?.text == "Dogs" }
        list.getChildAt(0).findViewById<View>(R.id.moreButton).performClick()
        tapRow(screen, "more_pack_options", R.id.optionsList, 2)
        // The author dialog opens with the pack's author (not its tray picture).
        assertEquals(application.getString(R.string.app_name), dialog(screen, "edit_author_dialog").findViewById<EditText>(R.id.input).text.toString())
        editText(screen, "edit_author_dialog", "Ann")
        // The author change is written in the background, so the test waits on the database.
        HostDevice.waitFor { packs().single().publisher == "Ann" }
        assertEquals("Dogs", packs().single().name)

        list.getChildAt(0).findViewById<View>(R.id.moreButton).performClick()
        tapRow(screen, "more_pack_options", R.id.optionsList, 3)
        dialog(screen, "delete_pack_dialog").findViewById<Button>(R.id.primaryButton).performClick()
        // Deleting removes the pack row, its stickers and its files.
        HostDevice.waitFor { packs().isEmpty() }
        assertTrue(packs().isEmpty())
        assertTrue(stickers(packId).isEmpty())
        assertFalse(StickerPack.stickerFile(application, packId, "").exists())
    }

    @Test
    fun backFromAPackThePacksScreenWatchesThePacksOnce() {
        addPack("Cats")
        val activity = launch()
        activity.findViewById<View>(R.id.stickerPacksButton).performClick()
        HostDevice.waitFor { activity.navController.currentDestination?.id == R.id.stickerPacksFragment }
        val screen = shown(activity) as StickerPacksFragment
        // Each round opens the pack and comes back, so the packs screen rebuilds its view twice.
        repeat(2) {
            HostDevice.waitFor { activity.findViewById<RecyclerView>(R.id.stickerPacksList)?.childCount == 1 }
            activity.findViewById<RecyclerView>(R.id.stickerPacksList).getChildAt(0).performClick()
            HostDevice.waitFor { activity.navController.currentDestination?.id == R.id.stickerPackDetailFragment }
            activity.onBackPressedDispatcher.onBackPressed()
        }
        HostDevice.waitFor { activity.findViewById<RecyclerView>(R.id.stickerPacksList)?.childCount == 1 }

        // Exactly one collector stays on stickersState, so coming back replaces the earlier
        // collection rather than adding another.
        assertEquals(1, (screen.stickersViewModel.stickersState as MutableStateFlow<*>).subscriptionCount.value)
    }

    @Test
    fun aPictureBecomesA512WebPStickerAndTheFirstOneTheTrayIcon() {
        val activity = launch()
        val model = openPack(activity, addPack("Cats")).stickersViewModel
        val packId = packs().single().identifier

        // The cut screen is asked which pack; the pack it came from is named.
        model.addStickerToPack(packId, picture("sample_blue.png"))
        // Adding first asks which pack to use, offering the existing packs and naming the one the
        // picture came from.
        val ask = runBlocking { model.events().first() } as StickerEvent.Duplicate
        assertEquals(packId, ask.packId)
        assertEquals(listOf("Cats"), ask.packs.map { it.name })

        // A pack created from that chooser takes the waiting picture.
        model.createStickerPack(activity, "Birds")
        val done = runBlocking { model.events().first() } as StickerEvent.Done
        val birds = packs().first { it.name == "Birds" }
        assertEquals(birds.identifier, done.packId)
        val file = stickers(birds.identifier).single().getFile(application)
        // The URI from Done opens the same bytes as the stored sticker file.
        assertTrue(file.readBytes().contentEquals(application.contentResolver.openInputStream(done.uri)!!.use { it.readBytes() }))
        // WebP files begin with a RIFF header, so the first four bytes show the format.
        assertEquals("RIFF", file.readBytes().copyOfRange(0, 4).toString(Charsets.US_ASCII))
        BitmapFactory.decodeFile(file.path).let { assertEquals(512 to 512, it.width to it.height) }
        // The first sticker also becomes the pack's tray image at 96 x 96.
        val tray = StickerPack.stickerFile(application, birds.identifier, birds.trayImageFile!!)
        BitmapFactory.decodeFile(tray.path).let { assertEquals(96 to 96, it.width to it.height) }
        assertEquals(2, birds.imageDataVersion)

        // A position a sticker holds (an edit) replaces that sticker.
        model.saveSticker(activity, picture("sample_green.png"), 1, birds.identifier)
        // The replacement is written in the background; the test waits until the file name differs
        // from the old one.
        HostDevice.waitFor { stickers(birds.identifier).singleOrNull()?.imageFileName.let { it != null && it != file.name } }
        assertEquals(1, stickers(birds.identifier).single().position)
        // The old file is deleted while the new sticker keeps position 1.
        assertFalse(file.exists())
    }

    @Test
    fun aStickerIsSetAsCoverDuplicatedMovedSharedAndDeletedFromThePackScreen() {
        val activity = launch()
        val other = addPack("Dogs")
        val packId = addPack("Cats")
        val detail = openPack(activity, packId)
        addStickers(detail.stickersViewModel, activity, packId, 3)
        // Reloads the pack, then waits until child 1 of the list is a sticker image.
        detail.stickersViewModel.loadPack(packId)
        HostDevice.waitFor { activity.findViewById<RecyclerView>(R.id.recyclerView).getChildAt(1).id == R.id.stickerImage }
        // Tray file name before the cover change, compared against afterwards.
        val tray = background { repository.getStickerPack(packId)!!.trayImageFile }

        tapSticker(activity, 1)
        // Actions row 0 makes the tapped sticker, the second, the cover; the tray name changes and
        // the old tray file is deleted.
        tapRow(detail, "sticker_detail_dialog", R.id.actionsList, 0)
        HostDevice.waitFor { background { repository.getStickerPack(packId)!!.trayImageFile } != tray }
        assertFalse(StickerPack.stickerFile(application, packId, tray!!).exists())

        tapSticker(activity, 0)
        // Actions row 2 duplicates the sticker into a chosen pack.
        tapRow(detail, "sticker_detail_dialog", R.id.actionsList, 2)
        // Duplicate offers every pack: Dogs comes second (the newest is first).
        tapRow(detail, "duplicate_sticker_dialog", R.id.packsList, 1)
        HostDevice.waitFor { stickers(other).size == 1 }
        // The copy is reported in a snackbar naming the target pack.
        assertEquals("Sticker copied to Dogs", snackbarText(activity))

        tapSticker(activity, 0)
        // Row 3 moves; afterwards this pack holds 2 stickers and Dogs holds its copy plus the
        // moved one, each with its file on disk.
        tapRow(detail, "sticker_detail_dialog", R.id.actionsList, 3)
        // Move offers the other packs only.
        tapRow(detail, "move_sticker_dialog", R.id.packsList, 0)
        HostDevice.waitFor { stickers(packId).size == 2 }
        assertEquals(2, stickers(other).size)
        // The count label follows the pack's new size.
        HostDevice.waitFor { activity.findViewById<TextView>(R.id.stickerCount).text == "2 stickers" }
        stickers(other).forEach { assertTrue(it.getFile(application).exists()) }

        tapSticker(activity, 0)
        // Row 4 shares through a chooser; the send intent's stream is a content URI whose bytes
        // match the first sticker's file size.
        tapRow(detail, "sticker_detail_dialog", R.id.actionsList, 4)
        val share = shadowOf(activity).nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        val shared = share.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
        assertEquals("content", shared.scheme)
        assertEquals(stickers(packId)[0].getFile(application).readBytes().size,
            application.contentResolver.openInputStream(shared)!!.use { it.readBytes().size })

        tapSticker(activity, 0)
        // Row 5 asks to delete, and the primary button of delete_sticker confirms.
        tapRow(detail, "sticker_detail_dialog", R.id.actionsList, 5)
        dialog(detail, "delete_sticker").findViewById<Button>(R.id.primaryButton).performClick()
        HostDevice.waitFor { stickers(packId).size == 1 }
        assertEquals(1, stickers(packId).size)
    }

    @Test
    fun whatsAppAddsThePackAndReadsItsMetadataStickersAndFilesFromTheProvider() {
        // With a package named com.whatsapp installed, the app addresses it directly instead of
        // through a chooser.
        shadowOf(application.packageManager).installPackage(PackageInfo().apply { packageName = "com.whatsapp" })
        val activity = launch()
        val packId = addPack("Cats")
        val detail = openPack(activity, packId)
        addStickers(detail.stickersViewModel, activity, packId, 3)

        activity.findViewById<View>(R.id.addToWhatAppBtn).performClick()
        // The request goes through the activity result registry, so the test takes the recorded
        // request for its code.
        HostDevice.waitFor { shadowOf(activity).peekNextStartedActivityForResult() != null }
        val request = shadowOf(activity).nextStartedActivityForResult
        val intent = request.intent
        assertEquals("com.whatsapp.intent.action.ENABLE_STICKER_PACK", intent.action)
        assertEquals("com.whatsapp", intent.`package`)
        // The intent carries the pack id and the provider authority, so the other app can read the
        // pack back.
        assertEquals(packId, intent.getStringExtra("sticker_pack_id"))
        assertEquals(authority, intent.getStringExtra("sticker_pack_authority"))

        // WhatsApp reads the pack through the provider, from another thread.
        val base = Uri.parse("content://$authority")
        val resolver = application.contentResolver
        // Reads one pack's metadata row by column name: id, name, tray icon file and data version.
        val metadata = background {
            resolver.query(Uri.withAppendedPath(base, "metadata/$packId"), null, null, null, null)!!.use {
                it.moveToFirst()
                listOf("sticker_pack_identifier", "sticker_pack_name", "sticker_pack_icon", "image_data_version")
                    .map { column -> it.getString(it.getColumnIndexOrThrow(column)) }
            }
        }
        assertEquals(listOf(packId, "Cats"), metadata.take(2))
        assertEquals("4", metadata[3])
        // Without an id the metadata path lists every pack, here one.
        assertEquals(1, background { resolver.query(Uri.withAppendedPath(base, "metadata"), null, null, null, null)!!.use { it.count } })
        val files = background {
            resolver.query(Uri.withAppendedPath(base, "stickers/$packId"), null, null, null, null)!!.use {
                // Reads column 0 of each row until the cursor runs out, giving file names in row
                // order.
                generateSequence { if (it.moveToNext()) it.getString(0) else null }.toList()
            }
        }
        // The provider lists the files in the repository's order.
        assertEquals(stickers(packId).map { it.imageFileName }, files)
        // Every sticker file and the tray icon, named in metadata[2], is served as an asset and
        // decodes as an image.
        for (name in files + metadata[2]) {
            val bytes = background {
                resolver.openAssetFileDescriptor(Uri.withAppendedPath(base, "stickers_asset/$packId/$name"), "r")!!
                    .createInputStream().use { it.readBytes() }
            }
            assertTrue(name, BitmapFactory.decodeByteArray(bytes, 0, bytes.size) != null)
        }

        // Answering with RESULT_OK leaves sticker_pack_added as the last entry in
        // AdHelper.requested.
        activity.activityResultRegistry.dispatchResult(request.requestCode, Activity.RESULT_OK, null)
        assertEquals("sticker_pack_added", ads.AdHelper.requested.last())
    }

    @Test
    fun aPackWithTooFewStickersIsNotSentAndWhatsAppsOwnRefusalIsShown() {
        val activity = launch()
        val packId = addPack("Cats")
        val detail = openPack(activity, packId)
        // Two stickers are below the minimum, so the button refuses with a snackbar and starts
        // nothing.
        addStickers(detail.stickersViewModel, activity, packId, 2)

        activity.findViewById<View>(R.id.addToWhatAppBtn).performClick()
        assertEquals("This pack cannot be added: a pack needs at least 3 stickers", snackbarText(activity))
        assertNull(shadowOf(activity).nextStartedActivityForResult)

        // With no WhatsApp app known the chooser opens; a refusal it sends back is shown too.
        addStickers(detail.stickersViewModel, activity, packId, 1)
        // The button takes one tap a second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        activity.findViewById<View>(R.id.addToWhatAppBtn).performClick()
        HostDevice.waitFor { shadowOf(activity).peekNextStartedActivityForResult() != null }
        val request = shadowOf(activity).nextStartedActivityForResult
        // No com.whatsapp package is installed in this test, so the request goes out as a chooser.
        assertEquals(Intent.ACTION_CHOOSER, request.intent.action)
        // A RESULT_CANCELED answer with a validation_error extra has that text shown after the
        // refusal prefix.
        activity.activityResultRegistry.dispatchResult(request.requestCode, Activity.RESULT_CANCELED,
            Intent().putExtra("validation_error", "the tray icon is too big"))
        HostDevice.waitFor { snackbarText(activity)?.contains("tray") == true }
        assertEquals("This pack cannot be added: the tray icon is too big", snackbarText(activity))
    }
}
