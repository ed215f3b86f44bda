// Host-side helpers for the start and the tests: what a phone would already hold (the media stand-in with
// a few pictures, the storage grant) and a way to let the app's background work finish.
package stubs.host

import android.app.Application
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import util.PermissionChecker
import com.dalneren.cut.paste.photo.db.StickerDatabase
import com.elvalia.stickerlibdata.data.db.StickerKeyboardDatabase
import state.AppState
import java.io.File

object HostDevice {

    /**
     * A new app process: Robolectric keeps static fields between tests, so the database singleton of the
     * last test (whose files are gone) is dropped, and so are the sticker keyboard's, the app state read from its settings,
     * a snackbar the last test left showing (which would hold back the next one), and the file provider's roots.
     */
    fun newProcess() {
        // A real new process starts every static field afresh, but only these five are reset here,
        // so any other object or companion state, such as AdHelper's lists, carries into the next
        // test.
        StickerDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
        StickerKeyboardDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
        AppState::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        Class.forName("com.google.android.material.snackbar.SnackbarManager").getDeclaredField("snackbarManager")
            .apply { isAccessible = true }.set(null, null)
        (androidx.core.content.FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }
            .get(null) as MutableMap<*, *>).clear()
    }

    /** Registers the media stand-in for this run. */
    fun media(): MediaStandIn = Robolectric.setupContentProvider(MediaStandIn::class.java, MediaStore.AUTHORITY)

    /** A picture of stubs/data copied into the media stand-in under the given folder. */
    fun addSample(media: MediaStandIn, name: String, relativePath: String, dateAdded: Long) =
        media.addImage(sampleFile(name), relativePath, dateAdded)

    fun sampleFile(name: String): File {
        val file = File.createTempFile("sample", name)
        HostDevice::class.java.getResourceAsStream("/stubs-data/$name")!!.use { input -> file.outputStream().use { input.copyTo(it) } }
        return File(file.parentFile, name).also { file.renameTo(it) }
    }

    fun grantStorage(application: Application) = shadowOf(application).grantPermissions(*PermissionChecker.storagePermission())

    /** Runs the main looper until `done` holds, letting the app's background threads work meanwhile. */
    fun waitFor(timeoutMs: Long = 5000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done() || System.currentTimeMillis() > end) return
            Thread.sleep(20)
        }
    }

    /**
     * A one-finger stroke through picture pixels on a view that shows a width x height picture fitted and
     * centred: down at the first point, up at the last.
     */
    fun stroke(view: View, width: Int, height: Int, vararg points: Pair<Float, Float>) {
        val scale = minOf(view.width / width.toFloat(), view.height / height.toFloat())
        val dx = (view.width - width * scale) / 2
        val dy = (view.height - height * scale) / 2
        val time = android.os.SystemClock.uptimeMillis()
        points.forEachIndexed { i, (x, y) ->
            val action = when (i) {
                0 -> android.view.MotionEvent.ACTION_DOWN
                points.size - 1 -> android.view.MotionEvent.ACTION_UP
                else -> android.view.MotionEvent.ACTION_MOVE
            }
            val event = android.view.MotionEvent.obtain(time, time + i * 20L, action, dx + x * scale, dy + y * scale, 0)
            view.dispatchTouchEvent(event)
            event.recycle()
        }
    }

    fun screenshot(root: View, file: File) {
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        file.parentFile.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    /** The visible views, one a line: class, id name and text. */
    fun viewTree(view: View, depth: Int = 0, out: StringBuilder = StringBuilder()): String {
        if (view.visibility != View.VISIBLE) return out.toString()
        val id = if (view.id != View.NO_ID) runCatching { view.resources.getResourceEntryName(view.id) }.getOrNull() else null
        val text = (view as? TextView)?.text?.takeIf { it.isNotEmpty() }
        out.append("  ".repeat(depth)).append(view.javaClass.simpleName)
        id?.let { out.append(" #").append(it) }
        text?.let { out.append(" \"").append(it).append('"') }
        out.append('\n')
        if (view is ViewGroup) for (i in 0 until view.childCount) viewTree(view.getChildAt(i), depth + 1, out)
        return out.toString()
    }
}
