package viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import events.ViewportState

/** The erase canvas's undo and redo counts, for the editor's undo and redo buttons. */
class EditOptionsViewModel : ViewModel() {
    private val _state = MutableLiveData<ViewportState>()
    val state: LiveData<ViewportState> = _state

    fun setCounts(state: ViewportState) {
        _state.value = state
    }
}
