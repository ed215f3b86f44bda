/*
 * Shows one sticker pack as a three-column grid and turns the user's actions on it into calls to
 * the shared view model. onCreateView reads the pack id from the navigation arguments.
 * onViewCreated then builds the adapter, grid and toolbar menu, subscribes to the view model's
 * event flow and asks it to load that pack. Dialogs opened from sticker taps call view-model
 * methods. Their results return as events that refresh the list, open pack choosers, show
 * snackbars, navigate up or launch intents. The binding is valid only from onCreateView until
 * onDestroyView.
 */
package com.dalneren.cut.paste.photo.ui.fragment

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.core.view.MenuProvider
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.GridLayoutManager
import event.StickerPackEvent
import res.DimenResources
import res.MenuResources
import res.NavActionIds
import res.SnackbarResources
import res.StringResources
import databinding.StickerPackDetailBinding
import model.Sticker
import feature.StickerFeature
import items.PackSummary
import items.StickerListItem
import adapter.StickersAdapter
import dialog.ConfirmDialog
import dialogs.PackChooserDialog
import dialogs.StickerActionsDialog
import decoration.SpacingItemDecoration
import util.DeleteConfirmDialog
import util.ShareHelper
import util.setOnSafeClickListener
import util.showSnackbar
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

class StickerPackDetailFragment : BaseStickerPackFragment() {

    private var _binding: StickerPackDetailBinding? = null
    /**
     * Non-null view of _binding; reading it before onCreateView or after onDestroyView throws a
     * NullPointerException.
     */
    private val binding get() = _binding!!

    private lateinit var stickersAdapter: StickersAdapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = StickerPackDetailBinding.inflate(inflater, container, false)
        arguments?.let {
            // Runs only when arguments exist; fromBundle throws IllegalArgumentException if packId
            // is missing or null, so a screen opened without it fails here.
            stickerPackId = StickerPackDetailFragmentArgs.fromBundle(it).packId
        }
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupViews()
        subscribeToChanges()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clears the binding so the fragment does not keep the destroyed view hierarchy alive
        // while it sits on the back stack.
        _binding = null
    }

    private fun setupViews() {
        // The add button and empty slots open the same options dialog; the add button passes
        // position 0, while an empty slot passes its own adapter position.
        stickersAdapter = StickersAdapter(
            onAddClick = {
                showGetOptionsDialog(0)
            },
            onEmptySlotClick = { position ->
                showGetOptionsDialog(position)
            },
            onStickerClick = { sticker, position ->
                showStickerDetailDialog(sticker, position)
            }
        )

        val spacing = resources.getDimensionPixelSize(DimenResources.SPACING)
        val spanCount = 3
        val layoutManager = GridLayoutManager(requireContext(), spanCount).apply {
            // The header item takes all three columns and every other item one cell. With the
            // header at position 0, items 1 to 3 fill the second row and items 4 to 6 the third.
            spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    // Looks up the adapter's view type for each position, so the lookup follows
                    // whatever list was last submitted.
                    val viewType = stickersAdapter.getItemViewType(position)
                    // View type 0 is the pack header, which spans the whole row
                    return if (viewType == StickersAdapter.HEADER) spanCount else 1
                }
            }
        }

        binding.recyclerView.apply {
            this.layoutManager = layoutManager
            addItemDecoration(SpacingItemDecoration(spanCount, spacing))
            adapter = stickersAdapter
        }

        setupToolbarOptions()
        // Tapping the button asks the view model to add the pack identified by stickerPackId.
        binding.addToWhatAppBtn.setOnSafeClickListener(1000) { onAddToWhatAppClick() }
    }

    private fun setupToolbarOptions() {
        // The provider is tied to viewLifecycleOwner, so the menu shows only while the view is
        // RESUMED and is removed when the view is destroyed.
        requireActivity().addMenuProvider(object : MenuProvider {
            override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
                menuInflater.inflate(MenuResources.STICKER_PACK_DETAIL, menu)
            }

            override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
                return when (menuItem.itemId) {
                    NavActionIds.SHOW_ADDITION_OPTIONS -> {
                        // Pack details are read from the first list item, and only when that item
                        // is a PackInfo. With an empty list or another item type nothing opens,
                        // but true is still returned, so the click counts as handled.
                        stickersAdapter.currentList.getOrNull(0)?.let { item ->
                            if (item is StickerListItem.PackInfo) showAdditionOptionDialog(
                                packId = item.details.identifier,
                                stickerPackName = item.details.title,
                                stickerPackAuthor = item.details.author
                            )
                        }
                        true
                    }
                    else -> false
                }
            }

        }, viewLifecycleOwner, Lifecycle.State.RESUMED)
    }

    private fun onGetStickerPack(list: List<StickerListItem>) {
        // The callback runs after the diff is applied, so item decoration offsets are recomputed
        // for the new positions.
        stickersAdapter.submitList(list) {
            binding.recyclerView.invalidateItemDecorations()
        }
    }

    private fun onAddToWhatAppClick() {
        stickersViewModel.addPackToWhatsApp(requireContext(), stickerPackId)
    }

    private fun showStickerDetailDialog(sticker: Sticker, position: Int) {
        // Each callback captures this sticker and its grid position. Edit opens the edit activity
        // with a file Uri of the sticker. Duplicate and move only send a request to the view
        // model, which answers with a DuplicateRequest or MoveRequest event.
        val dialog = StickerActionsDialog.newInstance(sticker.getThumbnail(requireContext()))
        dialog.setCallback(object : StickerActionsDialog.Callback {
            override fun onSetCoverClick() = stickersViewModel.setCoverSticker(requireContext(), sticker.getImageName(), sticker.getEmojis())
            override fun onEditClick() {
                val imageSource = Uri.fromFile(sticker.getFile(requireContext()))
                openStickerEditActivity(stickerPackId, position, imageSource)
            }
            override fun onDuplicateClick() = stickersViewModel.requestDuplicate(sticker)
            override fun onMoveClick() = stickersViewModel.requestMove(sticker)
            override fun onShareClick() {
                val file = sticker.getFile(requireContext())
                ShareHelper.shareFile(requireContext(), file.path)
            }
            override fun onDeleteClick() {
                showDeleteStickerDialog(sticker)
            }
        })
        dialog.show(childFragmentManager, "sticker_detail_dialog")
    }

    private fun showDeleteStickerDialog(sticker: Sticker) {
        // Only the primary button deletes; the secondary button only dismisses without changes.
        DeleteConfirmDialog.show(childFragmentManager, requireContext(), object : ConfirmDialog.Callback {
            override fun onPrimaryBtnClick() = stickersViewModel.deleteSticker(sticker)
            override fun onSecondaryBtnClick() {}
        })
    }

    private fun openDuplicateStickerDialog(packs: ArrayList<PackSummary>, sticker: Sticker) {
        // Move uses the same chooser; only the title, message, tag and the view-model call differ.
        // The chosen pack id is passed on together with the sticker.
        val dialog = PackChooserDialog.newInstance(packs)
        dialog.setTitle(StringResources.DUPLICATE_TITLE)
        dialog.setMessage(StringResources.DUPLICATE_MESSAGE)
        dialog.setCallback(object : PackChooserDialog.Callback {
            override fun onPackSelected(packId: String) {
                stickersViewModel.duplicateSticker(requireContext(), packId, sticker)
            }
        })
        dialog.show(childFragmentManager, "duplicate_sticker_dialog")
    }

    private fun openMoveStickerDialog(packs: ArrayList<PackSummary>, sticker: Sticker) {
        val dialog = PackChooserDialog.newInstance(packs)
        dialog.setTitle(StringResources.MOVE_TITLE)
        dialog.setMessage(StringResources.MOVE_MESSAGE)
        dialog.setCallback(object : PackChooserDialog.Callback {
            override fun onPackSelected(packId: String) {
                stickersViewModel.moveSticker(requireContext(), packId, sticker)
            }
        })
        dialog.show(childFragmentManager, "move_sticker_dialog")
    }

    /**
     * Dispatches each view-model event to a UI action. Item changes arrive as Loaded events, and
     * the grid is refreshed from their list. LaunchChooser and LaunchSpecificPackage replace a
     * null pack name with an empty string. Event types with no branch are ignored.
     */
    private fun subscribeToChanges() {
        // Collects only while the view is at least STARTED. Collection is cancelled when the
        // lifecycle drops below that and restarted when it rises again, and ends with the view.
        stickersViewModel.events.flowWithLifecycle(viewLifecycleOwner.lifecycle).onEach { event ->
            when (event) {
                is StickerPackEvent.Loaded -> onGetStickerPack(event.items)
                is StickerPackEvent.NavigateUp -> findNavController().navigateUp()

                // Open Copy/Move Sticker Dialog
                is StickerPackEvent.MoveRequest -> openMoveStickerDialog(event.packs, event.sticker)
                is StickerPackEvent.DuplicateRequest -> openDuplicateStickerDialog(event.packs, event.sticker)

                // Notify feature status
                is StickerPackEvent.ShowMessage -> showSnackbar(binding.root, event.message, 0)
                is StickerPackEvent.FeatureResult -> {
                    showStickerFeatureSnackbar(event.feature, event.text)
                    // Only moves and deletes make the decoration offsets be recomputed; a
                    // duplicate triggers just the snackbar.
                    if (event.feature == StickerFeature.MOVE || event.feature == StickerFeature.DELETE) {
                        binding.recyclerView.invalidateItemDecorations()
                    }
                }

                is StickerPackEvent.LaunchChooser -> launchIntentToAddPackToChooser(event.identifier, event.name ?: "")
                is StickerPackEvent.LaunchSpecificPackage -> launchIntentToAddPackToSpecificPackage(event.identifier, event.name ?: "", event.packageName)
                else -> {}
            }
        }.launchIn(viewLifecycleOwner.lifecycleScope)

        // Called after the collector is registered, so the Loaded event that this request produces
        // is dispatched by the when block above.
        stickersViewModel.loadPack(stickerPackId)
    }

    private fun showStickerFeatureSnackbar(feature: StickerFeature, data: String?) {
        // The when has no else branch, so it compiles only while these three cases are all of
        // StickerFeature. Move and duplicate insert data into their message; delete ignores it.
        val (msg, style) = when (feature) {
            StickerFeature.DELETE -> getString(StringResources.DELETED_MESSAGE) to SnackbarResources.DELETE_STYLE
            StickerFeature.MOVE -> getString(StringResources.MOVED_MESSAGE, data) to SnackbarResources.MOVE_STYLE
            StickerFeature.DUPLICATE -> getString(StringResources.DUPLICATED_MESSAGE, data) to SnackbarResources.DUPLICATE_STYLE
        }
        showSnackbar(binding.root, msg, style)
    }
}
