/*
 * Being sealed, a when over EditEvent covers every state; Loading and Idle hold no data, so each
 * is one shared object.
 */
package events

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri

/** What EditViewModel reports to EditActivity: loading, a cut to add, a smoothing preview, a save result or the base picture's load (decoded, or its error). */
sealed class EditEvent {
    object Loading : EditEvent()
    data class Loaded(val uri: Uri) : EditEvent()
    data class Preview(val bitmap: Bitmap?, val restore: Boolean) : EditEvent()
    /**
     * Both fields of Finished and of BaseLoaded are nullable, so a receiver checks which one is
     * set.
     */
    data class Finished(val error: Throwable?, val uri: Uri?) : EditEvent()
    data class BaseLoaded(val error: Throwable?, val decoded: Decoded?) : EditEvent()
    object Idle : EditEvent()

    /** A picture decoded for the base layer: its bounds and sample size, the bitmap and where it came from. */
    data class Decoded(val options: BitmapFactory.Options, val bitmap: Bitmap, val uri: Uri)
}
