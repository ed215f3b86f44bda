/*
 * Lists the picture screens' states. Success may carry a null folder list, and its images default
 * to empty when only folders are shown.
 */
package state

import model.CutItem
import model.FolderItem

/** The picture screens' states: loading, the folders (or the saved cuts, as `images`), or one folder's pictures. */
sealed class FilesUiState {
    object Loading : FilesUiState()
    data class Success(val folders: List<FolderItem>?, val images: List<CutItem> = emptyList()) : FilesUiState()
    data class Content(val items: List<CutItem>) : FilesUiState()
}
