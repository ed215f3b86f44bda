/*
 * Writes a request's bitmap to a new cache file when the Single is subscribed, and reports the
 * file's path as an ImageFile inside a Result.
 */
package util

import android.content.Context
import android.graphics.Bitmap
import data.ImageFile
import data.SaveRequest
import io.reactivex.Single
import model.SaveFormat
import java.io.File

/** Writes pictures into a folder of the app's cache (named by the request's string resource). */
class BitmapSaver(private val context: Context) {

    /** The outcome of a write: the file on success, the error otherwise. */
    class Result(private val info: Any?, private val success: Boolean) {
        fun isSuccess() = success
        fun getInfo() = info
    }

    fun saveBitmap(request: SaveRequest): Single<Result> = Single.fromCallable {
        // A missing bitmap gives a failed Result without touching the disk, while errors during
        // the write fail the Single instead.
        val bitmap = request.bitmap ?: return@fromCallable Result(null, false)
        val folder = File(context.cacheDir, context.getString(request.directoryRes)).apply { mkdirs() }
        val png = request.format == SaveFormat.PNG
        // Names based on nanoTime keep one save from overwriting the next, and the extension
        // follows the chosen format.
        val file = File(folder, "${System.nanoTime()}.${if (png) "png" else "jpg"}")
        file.outputStream().use {
            bitmap.compress(if (png) Bitmap.CompressFormat.PNG else Bitmap.CompressFormat.JPEG, 100, it)
        }
        Result(ImageFile(file.path), true)
    }
}
