/*
 * Runs the editor's slow steps off the main thread and reports them as EditEvents through one
 * channel. load decodes the base picture and then the first cut. smooth previews edge feathering
 * of the picture given to setSmoothBitmap, and save composes and stores the result. load and save
 * each send Loading before any background work, so a collector sees it before the matching
 * BaseLoaded or Finished. smooth does nothing until setSmoothBitmap has been called.
 */
package viewmodels

import android.app.Activity
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.net.Uri
import android.provider.MediaStore
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import br.com.jalsavex.util.filters.NativeFilter
import com.dalneren.cut.paste.photo.views.EditLayer
import com.dalneren.cut.paste.photo.views.EditionView
import events.EditEvent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import util.CutsFolder
import utils.BitmapOptionsReader
import utils.BitmapUtils
import java.io.IOException
import kotlin.math.min

/**
 * The editor's work off the screen: decoding the picture of the intent (and its first cut),
 * smoothing a layer's edges, and saving the composed picture at a size and format into the pictures folder.
 */
class EditViewModel : ViewModel() {

    /**
     * Unlimited, so trySend from load and save never fails for lack of room. receiveAsFlow
     * delivers each event to one collector only.
     */
    private val channel = Channel<EditEvent>(Channel.UNLIMITED)
    val events: Flow<EditEvent> = channel.receiveAsFlow()

    private var smoothSource: Bitmap? = null
    /**
     * The latest smoothing launch, cancelled when a newer level arrives.
     */
    private var smoothJob: Job? = null

    /**
     * Decodes the intent's picture to about the screen's size and hands it over as the base layer
     * (EditEvent.BaseLoaded without an error), then the `firstCut` extra as a layer.
     * A picture that cannot be read gives BaseLoaded with the error.
     */
    fun load(activity: Activity, intent: Intent) {
        // Only this application context and the intent go into the launch, so the background work
        // does not hold the activity.
        val context = activity.applicationContext
        val metrics = context.resources.displayMetrics
        channel.trySend(EditEvent.Loading)
        viewModelScope.launch {
            // Decoding runs on IO. Any exception, including a missing uri, becomes BaseLoaded with
            // the error instead of escaping the coroutine.
            val event = withContext(Dispatchers.IO) {
                try {
                    val uri = intent.data ?: throw IOException("no picture given")
                    val options = BitmapOptionsReader(context).getBitmapOptions(intent, metrics.widthPixels, metrics.heightPixels)
                    val bitmap = BitmapUtils.decode(context.contentResolver, uri, metrics.widthPixels.toFloat(), metrics.heightPixels.toFloat())
                        ?: throw IOException("not a picture: $uri")
                    EditEvent.BaseLoaded(null, EditEvent.Decoded(options, bitmap, uri))
                } catch (e: Exception) {
                    EditEvent.BaseLoaded(e, null)
                }
            }
            channel.send(event)
            val firstCut = intent.getStringExtra("firstCut")
            // The first cut is sent only after the base decoded without error, so a Loaded layer
            // never follows a failed base.
            if (event.error == null && !firstCut.isNullOrEmpty()) channel.send(EditEvent.Loaded(Uri.parse(firstCut)))
        }
    }

    /** The unsmoothed picture that smoothing starts from. */
    fun setSmoothBitmap(bitmap: Bitmap) {
        smoothSource = bitmap
    }

    /**
     * Previews smoothing `level` (0..4) of the selected layer: a copy of the unsmoothed picture with
     * its edges feathered as the older smoothing menu's presets did (multipliers 0, 2, 3, 4, 5; the
     * radius 1.5 % of the shorter side per step); level 0 is the unsmoothed copy. `restore` puts
     * the result into the layer. A newer call replaces a preview still being made.
     */
    fun smooth(level: Int, restore: Boolean = false) {
        val source = smoothSource ?: return
        // Cancelling the older job stops its send: withContext rechecks cancellation on return, so
        // a stale preview is dropped even if its feathering finishes.
        smoothJob?.cancel()
        smoothJob = viewModelScope.launch {
            // Levels outside 0..4 are clamped, so 7 uses multiplier 5 and -1 uses 0.
            val bitmap = withContext(Dispatchers.Default) { feather(source, SMOOTH_MULTIPLIERS[level.coerceIn(0, 4)]) }
            channel.send(EditEvent.Preview(bitmap, restore))
        }
    }

    private fun feather(source: Bitmap, multiplier: Int): Bitmap {
        // Works on a mutable copy, so smoothSource stays unsmoothed for the next level.
        val bitmap = source.copy(Bitmap.Config.ARGB_8888, true)
        if (multiplier == 0) return bitmap
        // For a 1000x600 picture at multiplier 2 this is min(30, 18) = 18 pixels.
        val radius = min(multiplier * bitmap.width * SMOOTH_REFERENCE, multiplier * bitmap.height * SMOOTH_REFERENCE)
        NativeFilter.NativeFeatherEdges(bitmap, radius, multiplier.toDouble())
        return bitmap
    }

    /**
     * Composes the base picture at 1/divisor of its full size with every layer and stroke of the
     * view, and writes it into the pictures folder in the format; Finished carries its uri or the
     * error.
     */
    fun save(activity: Activity, intent: Intent, editionView: EditionView, divisor: Int, format: Bitmap.CompressFormat) {
        // Decoding and writing run on IO, while composing runs on the view model's main
        // dispatcher, where the view's layers are read.
        val context = activity.applicationContext
        channel.trySend(EditEvent.Loading)
        viewModelScope.launch {
            try {
                val base = withContext(Dispatchers.IO) { decodeAt(context, intent, divisor) }
                val picture = Bitmap.createBitmap(base.width, base.height, Bitmap.Config.ARGB_8888)
                val canvas = Canvas(picture)
                // JPEG keeps no alpha, so this white fill is what shows where the layers leave the
                // picture transparent.
                if (format == Bitmap.CompressFormat.JPEG) canvas.drawColor(Color.WHITE)
                val baseLayer = EditLayer().apply { setBitmap(base) }
                EditionView.drawScaledLayers(baseLayer, editionView.layerList, canvas, editionView.baseLayerState, editionView.drawView)
                val uri = withContext(Dispatchers.IO) { write(context, picture, format) }
                channel.send(EditEvent.Finished(null, uri))
            } catch (e: Exception) {
                channel.send(EditEvent.Finished(e, null))
            }
        }
    }

    private fun decodeAt(context: Context, intent: Intent, divisor: Int): Bitmap {
        val options = BitmapOptionsReader(context).getBitmapOptions(intent, 0, 0)
        // A 4000x3000 picture at divisor 2 gives 2000x1500. A divisor of 0 throws
        // ArithmeticException, which save reports as Finished with the error.
        val width = options.outWidth / divisor
        val height = options.outHeight / divisor
        val decoded = BitmapUtils.decode(context.contentResolver, intent.data!!, width.toFloat(), height.toFloat())
            ?: throw IOException("not a picture: ${intent.data}")
        // Scaling to exactly width by height makes the base the computed size, whatever size the
        // decode returned.
        return Bitmap.createScaledBitmap(decoded, width, height, true)
    }

    private fun write(context: Context, picture: Bitmap, format: Bitmap.CompressFormat): Uri {
        val png = format == Bitmap.CompressFormat.PNG
        val values = ContentValues().apply {
            // The timestamp in milliseconds keeps the names of successive saves apart.
            put(MediaStore.MediaColumns.DISPLAY_NAME, "edit_${System.currentTimeMillis()}.${if (png) "png" else "jpg"}")
            put(MediaStore.MediaColumns.MIME_TYPE, if (png) "image/png" else "image/jpeg")
            put(MediaStore.MediaColumns.RELATIVE_PATH, CutsFolder.RELATIVE_PATH)
        }
        val resolver = context.contentResolver
        // A null from insert means no row was made. That, and a null stream, become IOExceptions
        // so save reports them.
        val uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
            ?: throw IOException("the pictures folder refused the picture")
        (resolver.openOutputStream(uri) ?: throw IOException("cannot write $uri")).use {
            // compress returns false when it cannot encode; PNG ignores the quality 95.
            if (!picture.compress(format, 95, it)) throw IOException("cannot encode the picture")
        }
        return uri
    }

    private companion object {
        /** The older smoothing menu's five presets, by level. */
        val SMOOTH_MULTIPLIERS = intArrayOf(0, 2, 3, 4, 5)
        /**
         * 1.5 % of a side per multiplier step, used as the radius in feather.
         */
        const val SMOOTH_REFERENCE = 0.015
    }
}
