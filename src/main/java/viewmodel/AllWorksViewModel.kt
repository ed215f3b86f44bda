package viewmodel

import android.content.ContentResolver
import android.content.Context
import android.database.ContentObserver
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import model.CutImage
import state.AllWorksState
import util.CutsFolder

/**
 * The saved works screen's data: every saved cut, newest first, under a header for each day. Each state is
 * told once. While the screen lives it watches the media provider and asks for a reload when pictures change.
 */
class AllWorksViewModel : ViewModel() {

    private val events = Channel<AllWorksState>(Channel.BUFFERED)
    val state: Flow<AllWorksState> = events.receiveAsFlow()

    private var loadJob: Job? = null
    private var resolver: ContentResolver? = null
    private val observer = object : ContentObserver(Handler(Looper.getMainLooper())) {
        override fun onChange(selfChange: Boolean) {
            events.trySend(AllWorksState.Refresh)
        }
    }

    fun load(context: Context) {
        val appContext = context.applicationContext
        watchMedia(appContext.contentResolver)
        events.trySend(AllWorksState.Loading)
        // A newer load replaces one still running, so the last answer is the one shown.
        loadJob?.cancel()
        loadJob = viewModelScope.launch(Dispatchers.IO) {
            val items = CutsFolder.listByDay(appContext)
            events.send(AllWorksState.Success(items))
        }
    }

    /** The system asks the user before a media file is deleted: the screen sends that request. */
    fun deleteImage(context: Context, image: CutImage) {
        events.trySend(AllWorksState.DeleteRequest(image))
    }

    private fun watchMedia(contentResolver: ContentResolver) {
        if (resolver != null) return
        resolver = contentResolver
        contentResolver.registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, observer)
    }

    override fun onCleared() {
        resolver?.unregisterContentObserver(observer)
        resolver = null
    }
}
