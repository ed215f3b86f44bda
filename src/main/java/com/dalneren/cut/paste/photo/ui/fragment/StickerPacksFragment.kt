/*
 * Shows sticker packs in a vertical list and lets the user open a pack or create one.
 * onViewCreated sets up the list, adapter and buttons, then collects the inherited view model's
 * sticker state before asking it to load. Each Success state replaces the list and switches
 * between the shimmer and empty view and the content. Tapping a pack navigates to its detail
 * screen with the pack id.
 */
package com.dalneren.cut.paste.photo.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import databinding.FragmentStickerPacksBinding
import model.StickerPack
import adapter.StickerPacksAdapter
import dialog.EditTextDialog
import decoration.SpacingItemDecoration
import com.dalneren.cut.paste.photo.R
import util.DeleteConfirmDialog
import util.SnackbarUtils
import state.StickersState
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

class StickerPacksFragment : BaseStickerPackFragment() {

  private var _binding: FragmentStickerPacksBinding? = null
  /**
   * Valid only from onCreateView until onDestroyView; reading it outside that window throws.
   */
  private val binding: FragmentStickerPacksBinding get() = _binding!!

  private var stickerPacksAdapter: StickerPacksAdapter? = null

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View {
    _binding = FragmentStickerPacksBinding.inflate(inflater, container, false)
    return binding.root
  }

  override fun onDestroyView() {
    super.onDestroyView()
    // Cleared so the fragment does not keep the destroyed view hierarchy alive.
    _binding = null
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    setupViews()
    subscribeToChanges()
  }

  private fun onGetAllStickers(stickerPacks: List<StickerPack>) {
    // Runs after the diff is applied, so the decorations recompute their offsets against the new
    // item positions.
    stickerPacksAdapter?.submitList(stickerPacks) {
      binding.stickerPacksList.invalidateItemDecorations()
    }
    // An empty list keeps the shimmer animating and shows the empty container; a non-empty list
    // stops the shimmer and hides that container.
    if (stickerPacks.isNotEmpty()) {
      binding.shimmer.stopShimmer()
      SnackbarUtils.hide(binding.emptyContainer)
    } else {
      binding.shimmer.startShimmer()
      SnackbarUtils.show(binding.emptyContainer)
    }
  }

  private fun onStickerPackClick(stickerPack: StickerPack) {
    findNavController().navigate(
      StickerPacksFragmentDirections.actionStickerPackFragmentToStickerDetailFragment(stickerPack.id)
    )
  }

  private fun setupViews() {
    // The first callback handles a tap on a pack; the second passes an item's id, name and author
    // to the addition options dialog.
    stickerPacksAdapter = StickerPacksAdapter(
      { stickerPack -> onStickerPackClick(stickerPack) },
      { sticker -> showAdditionOptionDialog(sticker.id, sticker.name, sticker.author) },
    )

    val layoutManager = LinearLayoutManager(requireContext())
    binding.stickerPacksList.layoutManager = layoutManager

    val spacingDecoration = SpacingItemDecoration(
      resources.getDimensionPixelSize(R.dimen.sticker_pack_spacing),
    )

    binding.stickerPacksList.addItemDecoration(spacingDecoration)
    binding.stickerPacksList.adapter = stickerPacksAdapter

    binding.shimmer.setOnClickListener {
      showCreateStickerDialog()
    }

    binding.createButton.setOnClickListener {
      showCreateStickerDialog()
    }
  }

  private fun subscribeToChanges() {
    // The stream is collected only while the view is at least STARTED, and ends with the view.
    // Non-Success states are ignored, so the last shown list stays on screen.
    stickersViewModel.stickersState.flowWithLifecycle(viewLifecycleOwner.lifecycle).distinctUntilChanged()
      .onEach { state ->
        if (state is StickersState.Success) {
          onGetAllStickers(state.stickerPacks)
        }
      }
      .launchIn(viewLifecycleOwner.lifecycleScope)

    // Requested on every view creation, after the collector is registered.
    stickersViewModel.loadStickers()
  }

  fun showCreateStickerDialog() {
    DeleteConfirmDialog.showEditText(
      childFragmentManager, requireContext(),
      listener = object : EditTextDialog.Listener {
        override fun onEditDone(newValue: String) {
          // The typed text is passed on unchanged; the list updates only if the view model later
          // emits a new Success state.
          stickersViewModel.createStickerPack(requireContext(), newValue)
        }
      })
  }
}
