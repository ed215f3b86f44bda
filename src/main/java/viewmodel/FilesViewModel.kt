package viewmodel

import android.content.ContentUris
import android.content.Context
import android.provider.MediaStore
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import model.CutImage
import model.FolderItem
import state.FilesUiState
import util.CutsFolder

/**
 * The device's pictures as the media provider lists them: the folders (uiState()) and the pictures of one
 * folder (uiState), or the saved cuts (uiState, from loadImages). Shared by the folders and images screens
 * through their activity; the saved-cuts screen has its own.
 */
class FilesViewModel : ViewModel() {

    private val folderState = MutableStateFlow<FilesUiState>(FilesUiState.Loading)
    private val imageState = MutableStateFlow<FilesUiState>(FilesUiState.Loading)

    fun uiState(): Flow<FilesUiState> = folderState

    val uiState: Flow<FilesUiState> = imageState

    /** The folders that hold pictures, each with its newest picture, newest folder first. */
    fun loadFiles(context: Context) {
        val appContext = context.applicationContext
        folderState.value = FilesUiState.Loading
        viewModelScope.launch(Dispatchers.IO) {
            val folders = linkedMapOf<String, MutableList<CutImage>>()
            queryImages(appContext, null, null) { bucket, image -> folders.getOrPut(bucket) { mutableListOf() } += image }
            folderState.value = FilesUiState.Success(folders.map { (name, images) -> FolderItem(name, images.first().uri, images.size) })
        }
    }

    /** The pictures of one folder, newest first. */
    fun loadFiles(context: Context, folderName: String) {
        val appContext = context.applicationContext
        imageState.value = FilesUiState.Loading
        viewModelScope.launch(Dispatchers.IO) {
            val images = mutableListOf<CutImage>()
            queryImages(appContext, "${MediaStore.Images.Media.BUCKET_DISPLAY_NAME} = ?", arrayOf(folderName)) { _, image -> images += image }
            imageState.value = FilesUiState.Content(images)
        }
    }

    /** The saved cuts (Pictures/Cuts), newest first under a header for each day, as Success's images. */
    fun loadImages(context: Context) {
        val appContext = context.applicationContext
        imageState.value = FilesUiState.Loading
        viewModelScope.launch(Dispatchers.IO) {
            imageState.value = FilesUiState.Success(null, CutsFolder.listByDay(appContext))
        }
    }

    private fun queryImages(context: Context, selection: String?, args: Array<String>?, onImage: (String, CutImage) -> Unit) {
        val collection = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        context.contentResolver.query(
            collection,
            arrayOf(MediaStore.Images.Media._ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME),
            selection,
            args,
            "${MediaStore.Images.Media.DATE_ADDED} DESC"
        )?.use { cursor ->
            while (cursor.moveToNext()) {
                onImage(cursor.getString(1) ?: "", CutImage(ContentUris.withAppendedId(collection, cursor.getLong(0))))
            }
        }
    }
}
