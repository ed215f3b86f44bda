/*
 * Lists image folders from the activity-scoped FilesViewModel and moves on to the images screen
 * for the tapped folder. onViewCreated builds the adapter, starts collecting UI state, and only
 * then asks the view model to load, so the first Loading and Success states find the adapter and
 * binding ready. A folder tap forwards every navigation argument this screen received, plus the
 * folder path. The feature type, pack id and slot therefore reach the next screen unchanged.
 */
package com.dalneren.cut.paste.photo.ui.fragment

import databinding.FoldersBinding
import adapter.FolderAdapter
import model.FolderItem
import viewmodel.FilesViewModel
import state.FilesUiState
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import kotlinx.coroutines.flow.conflate
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

class FoldersFragment : Fragment() {
    /**
     * Scoped to the activity, so its state outlives this screen's view and is shared with other
     * fragments of the same activity.
     */
    private val filesViewModel: FilesViewModel by activityViewModels()
    private var _binding: FoldersBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView. Any access outside that window throws.
     */
    private val binding get() = _binding!!
    private lateinit var folderAdapter: FolderAdapter

    private fun subscribeToChanges() {
        // This collects only while the view's lifecycle is at least STARTED, and ends with the view.
        // conflate drops intermediate states, so only the latest one is rendered.
        filesViewModel.uiState().flowWithLifecycle(viewLifecycleOwner.lifecycle)
            .conflate()
            .onEach {
                // States other than Loading and Success are ignored, leaving the views as they
                // were.
                when (it) {
                    is FilesUiState.Loading -> {
                        binding.contentView.visibility = View.GONE
                        showProgress()
                    }
                    is FilesUiState.Success -> {
                        hideProgress()
                        onContentLoaded(it.folders)
                        binding.contentView.visibility = View.VISIBLE
                    }
                    else -> {}
                }
            }.launchIn(viewLifecycleOwner.lifecycleScope)
    }

    private fun hideProgress() {
        binding.progressView.visibility = View.GONE
        binding.progressView.stopLoading()
    }

    private fun showProgress() {
        binding.progressView.startLoading()
        binding.progressView.visibility = View.VISIBLE
    }

    private fun setupViews() {
        // Must run before subscribeToChanges, because onContentLoaded uses the lateinit adapter.
        folderAdapter = FolderAdapter { folder -> onFolderCLick(folder) }
        binding.folderRecyclerView.layoutManager = LinearLayoutManager(requireContext())
        binding.folderRecyclerView.adapter = folderAdapter
    }

    private fun onContentLoaded(folderItems: List<FolderItem>?) {
        folderAdapter.submitList(folderItems)
    }

    private fun onFolderCLick(folder: FolderItem) {
        try {
            // fromBundle throws if the arguments or a required argument are missing. The catch
            // below then prints the error, and no navigation happens.
            val args = FoldersFragmentArgs.fromBundle(requireArguments())
            val action = FoldersFragmentDirections.actionFoldersFragmentToImagesFragment(
                folderName = folder.path,
                featureType = args.featureType,
                firstCut = args.firstCut,
                stickerPackId = args.stickerPackId,
                stickerPosition = args.stickerPosition,
                isNewCutForEdit = args.isNewCutForEdit
            )
            findNavController().navigate(action)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FoldersBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cleared so that the destroyed view hierarchy is not held while the fragment itself stays
        // alive, for example on the back stack.
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
        subscribeToChanges()
        // Runs on every view creation, so each return to this screen requests a fresh load.
        filesViewModel.loadFiles(requireContext())
    }
}
