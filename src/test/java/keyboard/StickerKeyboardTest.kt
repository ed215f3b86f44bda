/*
 * Tests the sticker keyboard opened from a host fragment against StickerServer: it loads
 * categories and collections from the server, keeps them in StickerKeyboardDatabase and in files,
 * and falls back to them when the server stops or files vanish. Tapping a grid item adds a
 * StickerView to the host's StickerFrameLayout. There, raw multi-pointer touches move, scale and
 * turn whichever sticker has the best hit score. TextLibHelper saves the stickers into a Bundle
 * and restores them into a new host with the same files and matrices.
 */
package keyboard

import android.os.Bundle
import android.os.Looper
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.dalneren.cut.paste.photo.R
import com.elvalia.canvastext.TextLibHelper
import com.elvalia.sticker.StickerFrameLayout
import com.elvalia.sticker.StickerView
import com.elvalia.stickerlibdata.data.db.StickerKeyboardDatabase
import org.junit.After
import org.junit.Assert.assertArrayEquals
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
import stubs.host.HostDevice
import stubs.host.StickerServer
import java.io.File
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class StickerKeyboardTest {

    /** Stands in for ModifyFragment: a sticker container over the picture, and the keyboard's place below. */
    class HostFragment : Fragment() {
        /**
         * Assigned in onCreateView, so it is usable only once the view exists.
         */
        lateinit var stickers: StickerFrameLayout
        /**
         * Id of the placeholder the keyboard fragment goes into.
         */
        val keyboardId = View.generateViewId()

        override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup?, state: Bundle?) =
            LinearLayout(inflater.context).apply {
                orientation = LinearLayout.VERTICAL
                stickers = StickerFrameLayout(context, null)
                // The sticker area is 300 pixels tall, and the keyboard placeholder below it wraps
                // its content.
                addView(stickers, ViewGroup.LayoutParams.MATCH_PARENT, 300)
                addView(FrameLayout(context).apply { id = keyboardId }, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            }
    }

    /**
     * Counts calls of the close callback passed in open.
     */
    private var closed = 0

    @Before
    fun setUp() {
        HostDevice.newProcess()
        StickerServer.start()
    }

    @After
    fun restartServer() = StickerServer.start()

    private fun host(): HostFragment {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val host = HostFragment()
        // commitNow creates the fragment's view at once, so stickers and the placeholder exist
        // when host returns.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, host).commitNow()
        return host
    }

    private fun open(host: HostFragment) {
        // The lambda runs when the keyboard's close button is pressed.
        host.openStickerKeyboard(host.stickers, host.keyboardId) { closed++ }
        // Loading runs in the background, so open returns only after the grid has items.
        HostDevice.waitFor { grid(host).childCount > 0 }
    }

    private fun grid(host: HostFragment) = host.requireView().findViewById<RecyclerView>(R.id.stickerGrid)
    private fun tabs(host: HostFragment) = host.requireView().findViewById<ViewGroup>(R.id.stickerCategoryTabs)
    private fun stickerViews(host: HostFragment) = (0 until host.stickers.childCount).map { host.stickers.getChildAt(it) as StickerView }

    private fun <T> db(query: (StickerKeyboardDatabase) -> T): T {
        var result: T? = null
        thread { result = query(StickerKeyboardDatabase.getInstance(RuntimeEnvironment.getApplication())) }.join()
        // thread and join keep Room off the main thread; !! fails the test if the query gave null.
        return result!!
    }

    private fun touch(view: View, action: Int, vararg points: Float): Boolean {
        // points are x, y pairs, one pointer each with ids 0, 1 and so on; e.g. four floats make
        // two pointers.
        val count = points.size / 2
        val properties = Array(count) { MotionEvent.PointerProperties().apply { id = it } }
        val coords = Array(count) { MotionEvent.PointerCoords().apply { x = points[2 * it]; y = points[2 * it + 1] } }
        val now = SystemClock.uptimeMillis()
        // Returns whether the container consumed the event, which the empty-spot check relies on.
        return view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, count, properties, coords, 0, 0, 1f, 1f, 0, 0, 0, 0))
    }

    @Test
    fun showsTheServersCategoriesKeepsThemAndATapAddsASticker() {
        val host = host()
        open(host)

        assertEquals(2, tabs(host).childCount)
        assertEquals(2, grid(host).childCount)
        assertEquals(2, db { it.getStickerCategoryDao().getCategoryCount() })
        // isCollectionExist gives 1 for a stored collection.
        assertEquals(1, db { it.getStickerCollectionDao().isCollectionExist(1) })

        grid(host).getChildAt(1).performClick()
        val sticker = stickerViews(host).single()
        assertTrue(sticker.decorateViewSelected)
        // A new sticker starts selected, and item 1 of collection 1 is stored as 1.png in that
        // collection's folder.
        assertTrue(sticker.filePath!!.endsWith("stickerkeyboard/1/1.png"))

        // The second tab's collection has no folder: collection/2.json.
        tabs(host).getChildAt(1).performClick()
        HostDevice.waitFor { db { it.getStickerCollectionDao().isCollectionExist(2) } == 1 && grid(host).childCount == 2 }
        assertEquals(2, grid(host).childCount)

        host.requireView().findViewById<View>(R.id.stickerKeyboardClose).performClick()
        // The close button calls the callback once; closeStickerKeyboard then removes the fragment
        // tagged sticker_keyboard.
        assertEquals(1, closed)
        host.closeStickerKeyboard()
        assertEquals(null, host.childFragmentManager.findFragmentByTag("sticker_keyboard"))

        // Kept categories that the server has since changed: its tabs replace the kept ones, the first selected.
        db { it.getStickerCategoryDao().run { clearAndInsertCategories(getStickerCategories().blockingFirst().take(1)) } }
        open(host)
        HostDevice.waitFor { tabs(host).childCount >= 2 }
        assertEquals(2, tabs(host).childCount)
        // Full alpha marks the selected tab.
        assertEquals(1f, tabs(host).getChildAt(0).alpha)
    }

    @Test
    fun withTheServerStoppedTheKeyboardShowsWhatItKept() {
        val host = host()
        open(host)
        host.closeStickerKeyboard()
        // With the server stopped, the next open can only use the kept categories, collection and
        // files.
        StickerServer.stop()

        open(host)
        assertEquals(2, tabs(host).childCount)
        assertEquals(2, grid(host).childCount)
        grid(host).getChildAt(0).performClick()
        assertEquals(1, host.stickers.childCount)
    }

    @Test
    fun aKeptCollectionWhoseFilesAreGoneIsDownloadedAgain() {
        val host = host()
        open(host)
        host.closeStickerKeyboard()
        val files = File(RuntimeEnvironment.getApplication().filesDir, "stickerkeyboard/1")
        // The database still lists collection 1, but its files are gone.
        files.deleteRecursively()

        open(host)
        assertTrue(File(files, "0.png").isFile)
    }

    @Test
    fun touchesMoveScaleAndTurnTheTouchedStickerAndTheSavedStateBringsThemBack() {
        val host = host()
        open(host)
        grid(host).getChildAt(0).performClick()
        grid(host).getChildAt(1).performClick()
        // Lets the two new stickers lay out before hit scores and sizes are read.
        shadowOf(Looper.getMainLooper()).idle()
        val (first, second) = stickerViews(host)
        assertTrue(second.decorateViewSelected)
        val centre = host.stickers.width / 2f to host.stickers.height / 2f
        // getHitScore is above 0.9 at the sticker's centre and -1 at a point outside it.
        assertTrue(first.getHitScore(centre.first, centre.second) > 0.9f)
        assertEquals(-1f, first.getHitScore(1f, 1f))

        // Both lie on the centre: the first with the best score takes the gesture; the other is deselected.
        val before = second.matrixValues()
        touch(host.stickers, MotionEvent.ACTION_DOWN, centre.first, centre.second)
        touch(host.stickers, MotionEvent.ACTION_MOVE, centre.first + 30, centre.second + 10)
        touch(host.stickers, MotionEvent.ACTION_UP, centre.first + 30, centre.second + 10)
        assertTrue(first.decorateViewSelected)
        assertFalse(second.decorateViewSelected)
        // The second sticker's matrix is unchanged, so only the first one moved.
        assertArrayEquals(before, second.matrixValues(), 0f)
        // Matrix index 2 is the x translation; it follows the finger 30 pixels right, so it holds
        // the sticker's centre x.
        assertEquals(centre.first + 30, first.matrixValues()[2], 0.01f)

        // Two fingers twice as far apart and turned a quarter: twice the size, turned 90 degrees.
        val x = centre.first + 30
        val y = centre.second + 10
        touch(host.stickers, MotionEvent.ACTION_DOWN, x - 10, y)
        // The fingers start 20 apart horizontally and end 40 apart vertically, so their distance
        // doubles and their line turns 90 degrees.
        touch(host.stickers, MotionEvent.ACTION_MOVE, x - 10, y, x + 10, y)
        touch(host.stickers, MotionEvent.ACTION_MOVE, x, y - 20, x, y + 20)
        val values = first.matrixValues()
        // After 90 degrees, index 0 holds cos 90 times the scale, 0, and index 3 holds sin 90
        // times the scale, twice the second sticker's untouched scale before[0].
        assertEquals(0f, values[0], 0.001f)
        assertEquals(2 * before[0], values[3], 0.001f)

        // An empty spot takes no gesture.
        touch(host.stickers, MotionEvent.ACTION_UP, x, y + 20)
        assertFalse(touch(host.stickers, MotionEvent.ACTION_DOWN, 1f, 1f))

        val state = Bundle()
        // Writes every sticker in the container into the bundle.
        TextLibHelper().saveState(state, host.stickers, null)
        val restored = host()
        // Restores into a new host's container; file order and matrices must match the originals.
        TextLibHelper().initialize(restored.requireActivity(), state, restored.stickers, 0, null)
        val back = stickerViews(restored)
        assertEquals(listOf(first.filePath, second.filePath), back.map { it.filePath })
        assertArrayEquals(values, back[0].matrixValues(), 0f)
    }
}
