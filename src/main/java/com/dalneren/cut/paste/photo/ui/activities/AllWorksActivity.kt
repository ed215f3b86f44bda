/*
 * Shows saved cut images in a two-column grid and lets the user edit, share or delete each one,
 * with deletions passing through the system's consent prompt where Android requires it. onCreate
 * inflates the views and builds the list, asks for storage permission, and loads data only once it
 * is granted. It then collects the view model's state: Loading and Success drive the shimmer and
 * the list, DeleteRequest goes to requestDelete, and Refresh reloads. When a consent prompt
 * returns RESULT_OK, the list is reloaded; pendingDeleteImage keeps the image across that prompt
 * on Android 10.
 */
package com.dalneren.cut.paste.photo.ui.activities

import com.dalneren.cut.paste.photo.databinding.ActivityAllWorksBinding
import model.CutImage
import model.CutItem
import com.dalneren.cut.paste.photo.ui.adapters.CutImagesAdapter
import dialog.ConfirmDialog
import dialog.ItemOptionsSheet
import decoration.SpacingItemDecoration
import utils.ActivityBootstrap
import util.DeleteConfirmDialog
import util.PermissionChecker
import util.ShareHelper
import viewmodel.AllWorksViewModel
import state.AllWorksState
import com.dalneren.cut.paste.photo.R
import com.telriro.permissions.MultiplePermissionsRequester

import android.app.RecoverableSecurityException
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.view.View

import androidx.activity.OnBackPressedCallback
import androidx.activity.result.IntentSenderRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager

import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

class AllWorksActivity : AppCompatActivity() {

    private lateinit var binding: ActivityAllWorksBinding
    private lateinit var cutImagesAdapter: CutImagesAdapter

    private val viewModel: AllWorksViewModel by viewModels()

    /**
     * Enabled from the start, so the system back gesture finishes this screen, just like the back
     * button set up in setupList.
     */
    private val backPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            finish()
        }
    }

    // 사진 삭제 요청 런처
    private var pendingDeleteImage: CutImage? = null
    /**
     * Registered as a field initializer because result launchers must be registered before the
     * activity is started. A cancelled or denied prompt gives a code other than RESULT_OK, so
     * nothing changes and the list is not reloaded.
     */
    private val intentSenderLauncher =
        registerForActivityResult(ActivityResultContracts.StartIntentSenderForResult()) { result ->
            // 로컬 데이터 삭제 요청이 완료되면 수행할 작업
            if (result.resultCode == RESULT_OK) {
                // On Android 10 the grant only allows the delete, which is made again here.
                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
                    pendingDeleteImage?.let { contentResolver.delete(it.uri, null, null) }
                }
                // Reloads so that a deleted image disappears from the grid.
                viewModel.load(this)
            }
        }

    private fun showLoading() {
        binding.shimmerLayout.startShimmer()
        binding.shimmerLayout.visibility = View.VISIBLE
    }

    private fun hideLoading() {
        binding.shimmerLayout.visibility = View.GONE
        binding.shimmerLayout.stopShimmer()
    }

    private fun loadImages() {
        viewModel.load(this)
    }

    /**
     * An empty list shows emptyView in place of the grid. For example, zero items gives VISIBLE,
     * and any item gives GONE.
     */
    private fun showItems(items: List<CutItem>) {
        cutImagesAdapter.setItems(items)
        binding.emptyView.visibility = if (items.isEmpty()) View.VISIBLE else View.GONE
    }

    // 아이템 클릭할 때마다 수행될 작업들
    private fun showItemOptions(image: CutImage) {
        // Each option below acts on the image captured from the clicked item, whose uri is also
        // passed to the sheet.
        DeleteConfirmDialog.showItemOptions(supportFragmentManager, image.uri,
            object : ItemOptionsSheet.ItemOptionsListener {
            override fun onDeleteClick() {
                // 해당 아이템 삭제
                DeleteConfirmDialog.showDeleteConfirm(
                    supportFragmentManager,
                    this@AllWorksActivity,
                    object : ConfirmDialog.ConfirmDialogCallback {
                        override fun onPrimaryBtnClick() {
                            // Deletion starts only after the user confirms; the view model handles
                            // it from here.
                            viewModel.deleteImage(this@AllWorksActivity, image)
                        }

                        // Declining leaves the image untouched.
                        override fun onSecondaryBtnClick() {
                        }
                    })
            }

            override fun onEditClick() {
                // The editor receives the image as the intent's data uri.
                val intent = Intent(this@AllWorksActivity, EditActivity::class.java).apply {
                    data = image.uri
                }
                startActivity(intent)
            }

            override fun onShareClick() {
                ShareHelper.share(this@AllWorksActivity, image.uri)
            }
        })
    }

    private fun setupList() {
        binding.backButton.setOnClickListener { finish() }

        val spacing = resources.getDimensionPixelSize(R.dimen.space16)
        // Every item click opens the options sheet for that item's image.
        cutImagesAdapter = CutImagesAdapter { image ->
            showItemOptions(image)
        }

        val gridLayoutManager = GridLayoutManager(this, 2)
        gridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            // A header row spans both columns and every other item spans one. For example, a
            // header followed by three images gives a full-width header row, a row of two images,
            // and a row with one image.
            override fun getSpanSize(position: Int): Int {
                // 뷰 타입 0 은 두 칸 전체를 차지
                return if (cutImagesAdapter.getItemViewType(position) != CutImagesAdapter.HEADER) 1 else 2
            }
        }
        binding.recyclerView.layoutManager = gridLayoutManager
        // The column count given to the decoration matches the two spans of the layout manager, so
        // spacing is computed per column.
        binding.recyclerView.addItemDecoration(SpacingItemDecoration(2, spacing, true))
        binding.recyclerView.adapter = cutImagesAdapter
    }

    private fun subscribeToChanges() {
        // flowWithLifecycle pauses collection while the activity is below STARTED and resumes it
        // afterwards. launchIn ties the collection to lifecycleScope, so it is cancelled when the
        // activity is destroyed.
        viewModel.state.flowWithLifecycle(lifecycle).onEach { state ->
            when (state) {
                is AllWorksState.Loading -> showLoading()
                is AllWorksState.Success -> {
                    hideLoading()
                    showItems(state.items)
                }

                is AllWorksState.DeleteRequest -> {
                    requestDelete(state.image)
                }

                is AllWorksState.Refresh -> {
                    loadImages()
                }
            }
        }.launchIn(lifecycleScope)
    }

    private fun requestDelete(image: CutImage) {
        // If there is no resolver, the method returns without deleting anything.
        val contentResolver = contentResolver ?: return

        // On Android 11 and later, the system shows its own delete prompt and performs the
        // deletion on consent. On Android 10, a direct delete is tried first. Below Android 10,
        // this method does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            //Android 11에서 데이터 삭제 요청이 요구되고 작업은 사용자 수락이필요한 경우
            //OS에서 전달하는 PendingIntent --> 사용자 action 발생
            val pendingIntent = MediaStore.createDeleteRequest(contentResolver, listOf(image.uri))
            val intentSender = pendingIntent.intentSender
            intentSenderLauncher.launch(
                IntentSenderRequest.Builder(intentSender).build()
            )
        } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
            // Android 10에서 사진 삭제
            try {
                contentResolver.delete(image.uri, null, null)
            } catch (e: RecoverableSecurityException) {
                // Stored so that the launcher callback can repeat the delete once the user grants
                // access.
                pendingDeleteImage = image
                val userAction = e.userAction
                val intentSender = userAction.actionIntent.intentSender

                intentSenderLauncher.launch(
                    IntentSenderRequest.Builder(intentSender).build()
                )
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // beforeCreate runs ahead of super.onCreate, and afterSetContentView runs only once the
        // content view exists.
        ActivityBootstrap.beforeCreate(this)
        super.onCreate(savedInstanceState)

        onBackPressedDispatcher.addCallback(this, backPressedCallback)

        // View Binding을 활성화함
        binding = ActivityAllWorksBinding.inflate(layoutInflater)
        setContentView(binding.root)

        ActivityBootstrap.afterSetContentView(this)

        // 리스트 모양 변경
        setupList()

        // Images are loaded only from the granted callback, so nothing loads without storage
        // permission.
        PermissionChecker.checkPermission(
            this,
            MultiplePermissionsRequester(this, PermissionChecker.storagePermission()),
            object : PermissionChecker.PermissionGrantedCallback {
                override fun onGranted() {
                    // 실제로 권한 확인 후 수행할 과정
                    viewModel.load(this@AllWorksActivity)
                }
            }
        )

        // Subscribed after setupList because showItems uses the lateinit adapter, and the loading
        // states use the inflated binding.
        subscribeToChanges()
    }
}
