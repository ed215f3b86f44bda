/*
 * Creates HomeViewModel and StickersViewModel for the view model provider, each over a new
 * repository built on the sticker database.
 */
package viewmodel

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.dalneren.cut.paste.photo.db.StickerDatabase
import repository.AutoStickerRepositoryImp

/** Builds the view models that read the sticker database. */
class StickersViewModelFactory(private val application: Application) : ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        val repository = AutoStickerRepositoryImp(StickerDatabase.getDatabase(application))
        // isAssignableFrom guards the unchecked cast to T. Any other class throws
        // IllegalArgumentException naming it.
        return when {
            modelClass.isAssignableFrom(HomeViewModel::class.java) -> HomeViewModel(repository) as T
            modelClass.isAssignableFrom(StickersViewModel::class.java) -> StickersViewModel(application, repository) as T
            else -> throw IllegalArgumentException("Unknown view model ${modelClass.name}")
        }
    }
}
