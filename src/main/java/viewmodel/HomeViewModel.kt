package viewmodel

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dalneren.cut.paste.photo.R
import entity.StickerPack as StickerPackEntity
import event.HomeEvent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import model.CutImage
import model.RecentWork
import model.StickerPack
import repository.AutoStickerRepositoryImp
import util.CutsFolder

/** Home's data: the recent sticker packs (sticker database) and the recent works (saved cuts). */
class HomeViewModel(private val repository: AutoStickerRepositoryImp) : ViewModel() {

    private val eventChannel = Channel<HomeEvent>(Channel.BUFFERED)
    val events: Flow<HomeEvent> = eventChannel.receiveAsFlow()

    /** Works are read only with the storage permission; without it the works list is empty. */
    fun loadRecents(context: Context, hasPermission: Boolean) {
        val appContext = context.applicationContext
        viewModelScope.launch(Dispatchers.IO) {
            val packs = repository.getStickerPacks().take(RECENT_COUNT).map { it.toModel(appContext) }
            val works = if (hasPermission) CutsFolder.list(appContext).take(RECENT_COUNT).map { RecentWork(it) } else emptyList()
            eventChannel.send(HomeEvent.Recents(packs, works))
        }
    }

    /** The system asks the user before a media file is deleted: the fragment sends that request. */
    fun deleteImage(context: Context, image: CutImage) {
        eventChannel.trySend(HomeEvent.DeleteRequest(image))
    }

    fun createStickerPack(context: Context, name: String) {
        val publisher = context.getString(R.string.app_name)
        viewModelScope.launch(Dispatchers.IO) {
            repository.createStickerPack(name, publisher)
            eventChannel.send(HomeEvent.Reload)
        }
    }

    private fun StickerPackEntity.toModel(context: Context) = StickerPack.of(context, this)

    companion object {
        private const val RECENT_COUNT = 10
    }
}
