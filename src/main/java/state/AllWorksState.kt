/*
 * Lists the saved works screen's states; Success holds day headers and works together in one
 * CutItem list.
 */
package state

import model.CutImage
import model.CutItem

/** What the saved works screen is told: loading, the works (with their day headers), a delete to ask for, reload. */
sealed class AllWorksState {
    object Loading : AllWorksState()
    data class Success(val items: List<CutItem>) : AllWorksState()
    data class DeleteRequest(val image: CutImage) : AllWorksState()
    object Refresh : AllWorksState()
}
