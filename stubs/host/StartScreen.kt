// The start's run: the host phone as the start shows it (pictures in the media stand-in, the storage grant,
// a sticker pack made before, the sticker server stand-in), then the app opened from its MAIN/LAUNCHER entry;
// writes a screenshot and the visible view tree of the screen it shows.
package stubs.host

import android.app.Activity
import androidx.recyclerview.widget.RecyclerView
import com.dalneren.cut.paste.photo.R
import com.dalneren.cut.paste.photo.db.StickerDatabase
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import repository.AutoStickerRepositoryImp
import java.io.File
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
class StartScreen {

    @Test
    fun start() {
        val application = org.robolectric.RuntimeEnvironment.getApplication()
        val media = HostDevice.media()
        StickerServer.start()
        val now = System.currentTimeMillis() / 1000
        HostDevice.addSample(media, "sample_red.png", "DCIM/Camera", now - 300)
        HostDevice.addSample(media, "sample_green.png", "DCIM/Camera", now - 200)
        HostDevice.addSample(media, "sample_blue.png", "Pictures/Downloads", now - 100)
        HostDevice.addSample(media, "cut_orange.png", "Pictures/Cuts", now)
        HostDevice.grantStorage(application)
        thread {
            AutoStickerRepositoryImp(StickerDatabase.getDatabase(application)).insertStickerPack(
                entity.StickerPack("sample-pack", "My stickers", "Cut Paste Photo", null, 1, System.currentTimeMillis())
            )
        }.join()

        val launch = application.packageManager.getLaunchIntentForPackage(application.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val activityClass = Class.forName(launch.component!!.className) as Class<Activity>
        val activity = Robolectric.buildActivity(activityClass, launch).setup().get()
        HostDevice.waitFor {
            (activity.findViewById<RecyclerView>(R.id.recentWorksList)?.childCount ?: 0) > 0
        }
        // The thumbnails load in the background.
        HostDevice.waitFor {
            activity.findViewById<android.widget.ImageView>(R.id.workImage)?.drawable != null
        }

        val out = File(System.getProperty("start.out", "target/start"))
        val root = activity.window.decorView
        HostDevice.screenshot(root, File(out, "screen.png"))
        val tree = HostDevice.viewTree(root)
        File(out, "views.txt").writeText(tree)
        println(tree)
        println("Screenshot: " + File(out, "screen.png").absolutePath)
    }
}
