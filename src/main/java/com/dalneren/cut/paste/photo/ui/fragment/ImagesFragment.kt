/*
 * Shows one folder's images in a three-column grid and opens an editing screen when an image is
 * tapped. onCreateView reads the navigation arguments into fields. onViewCreated then builds the
 * grid, starts collecting the activity-scoped view model's state, and asks it to load the folder
 * named by those arguments. Loading state hides the list behind a progress view, and Content hands
 * the items to the adapter. A tap is routed by featureType: cut and sticker open
 * StickerAdjustActivity, either plainly or through newCutLauncher when the result must travel
 * back, and edit opens EditActivity.
 */
package com.dalneren.cut.paste.photo.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import viewmodel.FilesViewModel
import state.FilesUiState
import com.dalneren.cut.paste.photo.ui.activities.EditActivity
import com.dalneren.cut.paste.photo.ui.activities.StickerAdjustActivity
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import databinding.FragmentImagesBinding
import model.FeatureType
import model.CutImage
import model.CutItem
import adapter.ImagesAdapter
import decoration.SpacingItemDecoration
import res.DimenResources
import utils.BitmapUtils
import utils.ImageListProvider

class ImagesFragment : Fragment() {

    private var _binding: FragmentImagesBinding? = null
    /**
     * Throws if read before onCreateView or after onDestroyView, because _binding is only non-null
     * between those two calls.
     */
    private val binding get() = _binding!!

    /**
     * These four defaults stay in effect when the fragment has no arguments bundle; otherwise
     * onCreateView overwrites them.
     */
    private var folderName: String = ""
    private var featureType: FeatureType = FeatureType.CUT
    private var firstCut: String? = null
    private var isNewCutForEdit: Boolean = false

    /**
     * Assigned in setupViews, which must run before subscribeToChanges, since rendering Content
     * and the span lookup both read it.
     */
    private lateinit var imagesAdapter: ImagesAdapter

    /**
     * Scoped to the hosting activity, so the state and loaded items outlive this fragment's view
     * and are shared with anything else in that activity using the same view model.
     */
    private val filesViewModel: FilesViewModel by activityViewModels()

    private fun setupViews() {
        val supportActionBar = (requireActivity() as AppCompatActivity).supportActionBar
        supportActionBar?.title = folderName

        imagesAdapter = ImagesAdapter { image ->
            onImageClick(image)
        }

        val imageSpacing = resources.getDimensionPixelSize(DimenResources.imageSpacing)

        // With 3 spans, an item of any non-zero view type takes 1 span, so three images fit per
        // row.
        val layoutManager = GridLayoutManager(requireContext(), 3).apply {
            spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    // View type 0 spans the full row
                    return if (imagesAdapter.getItemViewType(position) != 0) 1 else 3
                }
            }
        }

        binding.recyclerView.apply {
            this.layoutManager = layoutManager
            // The column count passed here must match the grid's span count of 3, or the spacing
            // will not line up with the columns.
            this.addItemDecoration(SpacingItemDecoration(3, imageSpacing))
            this.adapter = this@ImagesFragment.imagesAdapter
        }
    }

    /**
     * Collection stops below STARTED and restarts after, and ends with the view. distinctUntilChanged
     * sits downstream of that restart, so a state equal to the last one handled is not rendered again.
     */
    private fun subscribeToChanges() {
        // Get UI state updates
        filesViewModel.uiState
            .flowWithLifecycle(viewLifecycleOwner.lifecycle)
            .distinctUntilChanged()
            .onEach { state ->
                when (state) {
                    is FilesUiState.Loading -> {
                        binding.recyclerView.visibility = View.GONE
                        showProgress()
                    }
                    is FilesUiState.Content -> {
                        hideProgress()
                        onContentLoaded(state.items)
                        binding.recyclerView.visibility = View.VISIBLE
                    }
                    else -> {}
                }
            }.launchIn(viewLifecycleOwner.lifecycleScope)
    }

    private fun showProgress() {
        with (binding) {
            progressView.show()
            progressView.visibility = View.VISIBLE
        }
    }

    private fun hideProgress() {
        with (binding) {
            progressView.visibility = View.GONE
            progressView.hide()
        }
    }

    private fun onContentLoaded(items: List<CutItem>) {
        imagesAdapter.setItems(items)
    }

    private fun onImageClick(image: CutImage) {
        // Any feature type other than the three handled here ignores taps.
        when (featureType) {
            FeatureType.CUT, FeatureType.STICKER -> {
                val intent = StickerAdjustActivity.createIntent(
                    requireContext(),
                    ImageListProvider.getImageList(),
                    BitmapUtils.getRealPathFromUri(requireContext(), image.uri),
                    image.uri
                )
                // Copies every navigation argument into the intent, so the next screen also
                // receives stickerPackId, stickerPosition and the rest. Argument keys replace any
                // extras of the same name that createIntent set.
                intent.putExtras(requireArguments())
                
                // When true, the chosen image's result comes back to newCutLauncher instead of
                // being dropped.
                if (isNewCutForEdit) {
                    newCutLauncher.launch(intent)
                } else {
                    startActivity(intent)
                }
            }
            FeatureType.EDIT -> {
                val intent = Intent(requireContext(), EditActivity::class.java)
                intent.data = image.uri
                // firstCut stays null only when the fragment had no arguments; otherwise it is the
                // argument value, which defaults to "".
                intent.putExtra("firstCut", firstCut)
                startActivity(intent)
            }
            else -> {}
        }
    }

    // Activity Result API launcher for getting result from StickerAdjustActivity
    private val newCutLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == android.app.Activity.RESULT_OK) {
            // Pass the result on to the caller of the hosting activity
            val forwardIntent = Intent().apply {
                // If the result carries no intent or no URI, the forwarded intent has null data.
                data = result.data?.data
            }
            requireActivity().setResult(android.app.Activity.RESULT_OK, forwardIntent)
            requireActivity().finish()
        }
    }

    // View lifecycle

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentImagesBinding.inflate(inflater, container, false)

        // If there is no arguments bundle, the field defaults are kept. If the bundle lacks
        // folderName or featureType, fromBundle throws.
        arguments?.let { args ->
            val imagesFragmentArgs = ImagesFragmentArgs.fromBundle(args)
            folderName = imagesFragmentArgs.folderName
            // Throws IllegalArgumentException if the string is not exactly the name of a
            // FeatureType constant.
            featureType = FeatureType.valueOf(imagesFragmentArgs.featureType)
            firstCut = imagesFragmentArgs.firstCut
            isNewCutForEdit = imagesFragmentArgs.isNewCutForEdit
        }

        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupViews()
        // Collection is set up before the load request that follows, so it is already in place
        // when the view model starts emitting. It begins delivering once the view lifecycle
        // reaches STARTED.
        subscribeToChanges()

        // Load images
        filesViewModel.loadFiles(requireContext(), folderName)
    }
}
