/*
 * Holds editor display states as LiveData for screens to observe. One non-null viewport state, fed
 * by setCounts, serves the undo and redo buttons. Five nullable states serve the modify screen,
 * and each setter replaces its state whole.
 */
package viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import state.ViewportState
import state.ApplyState
import state.BrushState
import state.ModifyScreenState
import state.OptionContainerState

/**
 * The erase canvas's undo and redo counts, for the editor's undo and redo buttons; and the modify
 * screen's states, which its binding shows.
 */
class EditOptionsViewModel : ViewModel() {
    private val _state = MutableLiveData<ViewportState>()
    val state: LiveData<ViewportState> = _state

    fun setCounts(state: ViewportState) {
        // setValue must be called on the main thread, and the new value reaches active observers
        // at once.
        _state.value = state
    }

    private val _screenState = MutableLiveData<ModifyScreenState?>()
    private val _optionState = MutableLiveData<OptionContainerState?>()
    /**
     * A separate holder from state, so setViewportState and setCounts never overwrite each other.
     */
    private val _viewportState = MutableLiveData<ViewportState?>()
    private val _brushState = MutableLiveData<BrushState?>()
    private val _applyState = MutableLiveData<ApplyState?>()
    val screenState: LiveData<ModifyScreenState?> = _screenState
    val optionState: LiveData<OptionContainerState?> = _optionState
    val viewportState: LiveData<ViewportState?> = _viewportState
    val brushState: LiveData<BrushState?> = _brushState
    val applyState: LiveData<ApplyState?> = _applyState

    fun setScreenState(state: ModifyScreenState) { _screenState.value = state }
    fun setOptionState(state: OptionContainerState) { _optionState.value = state }
    fun setViewportState(state: ViewportState) { _viewportState.value = state }
    fun setBrushState(state: BrushState) { _brushState.value = state }
    fun setApplyState(state: ApplyState) { _applyState.value = state }
}
