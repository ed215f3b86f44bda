/*
 * Shows a two-column grid of images and returns the one the user taps to the calling activity.
 * onCreate builds the grid, asks for permissions and starts watching the view model's state; image
 * loading starts only from the permission-granted callback. Loading states turn a shimmer
 * placeholder on, and success states hide it and hand the list to the adapter. A tap sets
 * RESULT_OK with the image's uri as the Intent data, while the close button and back press finish
 * with no result set.
 */
package com.dalneren.cut.paste.photo.ui.activities

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import com.dalneren.cut.paste.photo.R
import utils.ActivityBootstrap
import util.PermissionChecker
import model.CutImage
import model.CutItem
import com.dalneren.cut.paste.photo.databinding.FolderCutBinding
import com.telriro.permissions.MultiplePermissionsRequester
import com.dalneren.cut.paste.photo.ui.adapters.CutImagesAdapter
import decoration.SpacingItemDecoration
import state.FilesUiState
import viewmodel.FilesViewModel
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

class FolderCutActivity : AppCompatActivity() {

    private lateinit var binding: FolderCutBinding
    private lateinit var cutImagesAdapter: CutImagesAdapter
    private val viewModel: FilesViewModel by viewModels()

    /**
     * Enabled from creation, so every back press goes through handleBack instead of the default
     * handling.
     */
    private val backPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            handleBack()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        ActivityBootstrap.beforeCreate(this)
        super.onCreate(savedInstanceState)
        // Registered with this activity as lifecycle owner, so the dispatcher drops the callback
        // when the activity is destroyed.
        onBackPressedDispatcher.addCallback(this, backPressedCallback)
        binding = FolderCutBinding.inflate(layoutInflater)
        setContentView(binding.root)
        ActivityBootstrap.setup(this)
        // Must run before subscribeToChanges, because applyImages uses the lateinit adapter and
        // would throw if a state arrived first.
        setupRecyclerView()
        // Nothing loads until the permission callback fires, so the grid stays empty until then.
        requestPermission()
        subscribeToChanges()
    }

    private fun setupRecyclerView() {
        binding.closeButton.setOnClickListener { onCloseClick(it) }
        cutImagesAdapter = CutImagesAdapter(
            onItemClick = { image -> onImageSelected(image) },
        )

        val spacing = resources.getDimensionPixelSize(R.dimen.grid_spacing)
        // With two spans, a list of a header and three images lays out as a full-width header row,
        // a row of two images, then one image.
        val layoutManager = GridLayoutManager(this, 2)
        val spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            // View type 0 spans the full row
            override fun getSpanSize(position: Int): Int = when (cutImagesAdapter.getItemViewType(position)) {
                CutImagesAdapter.HEADER -> 2
                else -> 1
            }
        }
        layoutManager.spanSizeLookup = spanSizeLookup

        binding.recyclerView.layoutManager = layoutManager
        // The column count given here must match the layout manager's span count of 2.
        binding.recyclerView.addItemDecoration(
            SpacingItemDecoration(2, spacing, includeEdge = true),
        )
        binding.recyclerView.adapter = cutImagesAdapter
    }

    private fun subscribeToChanges() {
        // flowWithLifecycle collects only while the activity is at least started.
        // distinctUntilChanged then drops a state equal to the previous one, such as one delivered
        // again when collection restarts.
        viewModel.uiState
            .flowWithLifecycle(lifecycle)
            .distinctUntilChanged()
            .onEach { state ->
                when (state) {
                    is FilesUiState.Loading -> showLoadingState()
                    is FilesUiState.Success -> {
                        hideLoadingState()
                        applyImages(state.images)
                    }
                    else -> Unit
                }
            }
            .launchIn(lifecycleScope)
    }

    private fun requestPermission() {
        val permissionRequest = MultiplePermissionsRequester(this, PermissionChecker.requiredPermission())
        PermissionChecker.request(
            this,
            permissionRequest,
            object : PermissionChecker.PermissionGrantedCallback {
                override fun onGranted() {
                    onPermissionGranted()
                }
            },
        )
    }

    private fun onPermissionGranted() {
        loadImages()
    }

    private fun loadImages() {
        viewModel.loadImages(this)
    }

    private fun applyImages(images: List<CutItem>) {
        cutImagesAdapter.submitItems(images)
        // Reads the same list just submitted, so an empty success shows the empty view in place of
        // the grid.
        binding.emptyView.visibility = if (images.isEmpty()) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }

    private fun onImageSelected(image: CutImage) {
        finishWithImage(image)
    }

    private fun onCloseClick(view: View) = close()

    private fun showLoadingState() {
        showLoading()
    }

    private fun showLoading() {
        // The shimmer is started before the view is made visible. hideLoading hides the view
        // before stopping it.
        binding.loadingView.startShimmer()
        binding.loadingView.visibility = View.VISIBLE
    }

    private fun hideLoadingState() {
        hideLoading()
    }

    private fun hideLoading() {
        binding.loadingView.visibility = View.GONE
        binding.loadingView.stopShimmer()
    }

    private fun finishWithImage(image: CutImage) {
        // The result carries only the image uri, in the Intent's data field.
        val resultIntent = Intent().apply {
            data = image.uri
        }
        setResult(RESULT_OK, resultIntent)
        finish()
    }

    private fun handleBack() {
        close()
    }

    /**
     * No setResult call here, so the caller receives the activity default, RESULT_CANCELED.
     */
    private fun close() {
        finish()
    }
}
