package state

import model.CutItem
import model.FolderItem

/** The picture screens' states: loading, the folders, or one folder's pictures. */
sealed class FilesUiState {
    object Loading : FilesUiState()
    data class Success(val folders: List<FolderItem>?) : FilesUiState()
    data class Content(val items: List<CutItem>) : FilesUiState()
}
