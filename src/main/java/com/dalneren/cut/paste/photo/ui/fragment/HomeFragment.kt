/*
 * Runs the home screen, which shows horizontal lists of recent sticker packs and recent works and
 * opens the cut, edit and sticker-pack flows. onViewCreated first builds the adapters and click
 * handlers, then collects the view model's events and asks it to load recents. A Recents event
 * fills both lists and shows or hides their containers. A Reload event loads the recents again. A
 * DeleteRequest event starts the MediaStore delete flow, and that flow reloads the recents once
 * the delete succeeds. The binding is valid only between onCreateView and onDestroyView, and the
 * permission requester is built in onCreate, before any button can be tapped.
 */
package com.dalneren.cut.paste.photo.ui.fragment

import adapter.RecentStickerPacksAdapter
import adapter.RecentWorksAdapter
import ads.AdHelper
import android.app.Activity
import android.app.RecoverableSecurityException
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.IntentSenderRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import com.dalneren.cut.paste.photo.R
import com.dalneren.cut.paste.photo.ui.activities.AllWorksActivity
import com.dalneren.cut.paste.photo.ui.activities.EditActivity
import databinding.FragmentHomeBinding
import decoration.SpacingItemDecoration
import dialog.ConfirmDialog
import dialog.EditTextDialog
import dialog.ItemOptionsSheet
import event.HomeEvent
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import model.CutImage
import model.RecentWork
import model.StickerPack
import com.telriro.permissions.MultiplePermissionsRequester
import util.DeleteConfirmDialog
import util.PermissionChecker
import util.ShareHelper
import util.collapse
import util.expand
import util.hide
import util.setOnSafeClick
import util.show
import viewmodel.HomeViewModel
import viewmodel.StickersViewModelFactory

class HomeFragment : Fragment() {

    private var _binding: FragmentHomeBinding? = null
    /**
     * Throws if it is read before onCreateView or after onDestroyView, because _binding is null at
     * those times.
     */
    private val binding get() = _binding!!
    /**
     * Lazy, so requireActivity is called only on first use, once the fragment is attached. Because
     * the view model is scoped to this fragment, it outlives view recreation.
     */
    val homeViewModel: HomeViewModel by lazy {
        ViewModelProvider(this, StickersViewModelFactory(requireActivity().application))[HomeViewModel::class.java]
    }

    /**
     * Stays null until onCreate runs. The button handlers skip their whole permission check and
     * navigation while it is null.
     */
    private var permissionRequester: MultiplePermissionsRequester? = null
    /**
     * Both adapters are assigned in setupViews. onGotRecents depends on them, which is why
     * onViewCreated calls setupViews before subscribeToChanges.
     */
    private lateinit var recentStickerPacksAdapter: RecentStickerPacksAdapter
    private lateinit var recentWorksAdapter: RecentWorksAdapter

    /**
     * Registered as a property initializer because result launchers must be registered before the
     * fragment reaches STARTED. Only RESULT_OK reloads the recents; a cancelled or declined
     * request leaves the lists unchanged. On API 29 the grant only allows the delete, which is
     * made again here.
     */
    private var pendingDelete: CutImage? = null
    private val deleteLauncher = registerForActivityResult(ActivityResultContracts.StartIntentSenderForResult()) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            // On API 30 and above the system deletes the item itself once the user confirms. On
            // API 29 the grant only permits the delete, so the file is deleted here.
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
                pendingDelete?.let { requireContext().contentResolver.delete(it.uri, null, null) }
            }
            homeViewModel.loadRecents(
                requireContext(),
                PermissionChecker.hasPermission(requireContext())
            )
        }
    }

    /**
     * Below API 29 neither branch matches, so no delete happens and the recents are not reloaded.
     */
    private fun askForDeleteFilePermission(imageFile: CutImage) {
        context?.let { ctx ->
            ctx.contentResolver?.let { contentResolver ->

                // API 30+ asks through a delete request; API 29 asks only when the direct delete is refused
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    val uriList = listOf(imageFile.uri)
                    // The PendingIntent opens the system confirmation dialog. When the user
                    // accepts, the system removes the item, and the result arrives in
                    // deleteLauncher.
                    val pi = MediaStore.createDeleteRequest(contentResolver, uriList)
                    deleteLauncher.launch(IntentSenderRequest.Builder(pi.intentSender).build())

                } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
                    try {
                        // If the app may already delete this item, the delete succeeds at once and
                        // the lists reload without any dialog.
                        contentResolver.delete(imageFile.uri, null, null)
                        homeViewModel.loadRecents(ctx, PermissionChecker.hasPermission(ctx))
                    } catch (securityException: RecoverableSecurityException) {
                        // Kept so that, after the user grants access, the launcher callback knows
                        // which uri to delete.
                        pendingDelete = imageFile
                        deleteLauncher.launch(
                            IntentSenderRequest.Builder(
                                securityException.userAction.actionIntent.intentSender
                            ).build()
                        )
                    }
                }

            }
        }
    }

    /**
     * Each container depends only on its own list, and the outer container collapses only when
     * both lists are empty. For example, 0 packs and 3 works hides the stickers container, shows
     * the works container and expands the outer one.
     */
    private fun onGotRecents(packs: List<StickerPack>, works: List<RecentWork>) {
        recentStickerPacksAdapter.submitList(packs)
        recentWorksAdapter.submitList(works)

        if (packs.isEmpty()) {
            binding.stickersContainer.hide()
        } else {
            binding.stickersContainer.show()
        }

        if (works.isEmpty()) {
            binding.worksContainer.hide()
        } else {
            binding.worksContainer.show()
        }

        if (packs.isEmpty() && works.isEmpty()) {
            binding.allWorksContainer.collapse()
        } else {
            binding.allWorksContainer.expand()
        }
    }

    /**
     * Opens an options sheet for a recent work. Edit passes the item's uri as the intent data,
     * share hands the uri to ShareHelper, and delete asks for confirmation before calling the view
     * model.
     */
    private fun onRecentImageClick(imageFile: CutImage) {
        DeleteConfirmDialog.showItemOptions(
            childFragmentManager,
            imageFile.uri,
            object : ItemOptionsSheet.ItemOptionsListener {
                override fun onEditClick() {
                    startActivity(
                        Intent(requireContext(), EditActivity::class.java).apply {
                            data = imageFile.uri
                        }
                    )
                }

                override fun onShareClick() {
                    ShareHelper.share(requireContext(), imageFile.uri)
                }

                override fun onDeleteClick() {
                    DeleteConfirmDialog.showDeleteConfirm(
                        childFragmentManager,
                        requireContext(),
                        object : ConfirmDialog.ConfirmDialogCallback {
                            override fun onPrimaryBtnClick() {
                                homeViewModel.deleteImage(requireContext(), imageFile)
                            }

                            // Declining does nothing, so the image and the lists stay as they
                            // were.
                            override fun onSecondaryBtnClick() = Unit
                        }
                    )
                }
            }
        )
    }

    private fun onStickerPackClick(stickerPackId: String) {
        // Uses the generated directions with the pack id, so the detail screen receives the id as
        // a navigation argument.
        findNavController().navigate(
            HomeFragmentDirections.actionHomeFragmentToStickerPackDetailFragment(stickerPackId)
        )
    }

    private fun setupViews() {
        binding.cutButton.setOnClickListener {
            // Each of the three buttons first shows its own ad placement, then navigates only
            // inside onGranted, after the storage check passes.
            AdHelper.show(AdHelper.cutPlacement())

            permissionRequester?.let {
                PermissionChecker.checkPermission(
                    requireContext(),
                    it,
                    object : PermissionChecker.PermissionGrantedCallback {
                        override fun onGranted() {
                            try {
                                // navigate throws if the current destination has no such action,
                                // for example when a second grant callback arrives after the first
                                // navigation. The exception is only printed, so the screen stays
                                // where it is.
                                findNavController().navigate(
                                    HomeFragmentDirections.actionHomeFragmentToFoldersFragment(
                                        featureType = "CUT", "", ""
                                    )
                                )
                            } catch (exception: Exception) {
                                exception.printStackTrace()
                            }
                        }
                    }
                )
            }
        }

        binding.editButton.setOnClickListener {
            AdHelper.show(AdHelper.editPlacement())

            permissionRequester?.let {
                PermissionChecker.checkPermission(
                    requireContext(),
                    it,
                    object : PermissionChecker.PermissionGrantedCallback {
                        override fun onGranted() {
                            try {
                                findNavController().navigate(
                                    HomeFragmentDirections.actionHomeFragmentToFoldersFragment(
                                        featureType = "EDIT"
                                    )
                                )
                            } catch (exception: Exception) {
                                exception.printStackTrace()
                            }
                        }
                    }
                )
            }
        }

        binding.stickerPacksButton.setOnClickListener {
            AdHelper.show(AdHelper.stickerPacksPlacement())

            permissionRequester?.let {
                PermissionChecker.checkPermission(
                    requireContext(),
                    it,
                    object : PermissionChecker.PermissionGrantedCallback {
                        override fun onGranted() {
                            try {
                                findNavController().navigate(
                                    HomeFragmentDirections.actionHomeFragmentToStickerPacksFragment()
                                )
                            } catch (exception: Exception) {
                                exception.printStackTrace()
                            }
                        }
                    }
                )
            }
        }

        val stickerPackRecentLayoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
        // Read once and shared by the decorations of both lists.
        val spacing = resources.getDimensionPixelSize(R.dimen.recent_item_spacing)
        // The first callback opens a pack's detail screen. The second opens the dialog for
        // creating a new pack.
        recentStickerPacksAdapter = RecentStickerPacksAdapter(
            { stickerPackId -> onStickerPackClick(stickerPackId) },
            { showCreateStickerDialog() }
        )
        binding.recentStickerPacksList.layoutManager = stickerPackRecentLayoutManager
        // A new view and binding are created each time onViewCreated runs, so decorations are
        // added to fresh lists and do not pile up.
        binding.recentStickerPacksList.addItemDecoration(SpacingItemDecoration(spacing))
        binding.recentStickerPacksList.adapter = recentStickerPacksAdapter

        val recentWorksLayoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
        recentWorksAdapter = RecentWorksAdapter { imageFile ->
            onRecentImageClick(imageFile)
        }
        binding.recentWorksList.layoutManager = recentWorksLayoutManager
        binding.recentWorksList.addItemDecoration(SpacingItemDecoration(spacing))
        binding.recentWorksList.adapter = recentWorksAdapter

        binding.seeAllWorksBtn.setOnSafeClick {
            startActivity(Intent(requireContext(), AllWorksActivity::class.java))
        }

        binding.seeAllPacksBtn.setOnSafeClick {
            findNavController().navigate(
                HomeFragmentDirections.actionHomeFragmentToStickerPacksFragment()
            )
        }
    }

    private fun subscribeToChanges() {
        // Uses the view's lifecycle, so events are collected only while it is at least STARTED,
        // collection restarts on each return to that state and ends with the view.
        homeViewModel.events
            .flowWithLifecycle(viewLifecycleOwner.lifecycle)
            .onEach { event ->
                when (event) {
                    is HomeEvent.Recents -> {
                        // Replaces both lists wholesale and updates container visibility from the
                        // sizes of the new lists.
                        onGotRecents(event.stickerPacks, event.works)
                    }

                    is HomeEvent.Reload -> {
                        homeViewModel.loadRecents(
                            requireContext(),
                            PermissionChecker.hasPermission(requireContext())
                        )
                    }

                    is HomeEvent.DeleteRequest -> {
                        // Launched from the events collector, so the system delete dialog can only
                        // open while the view is at least STARTED.
                        askForDeleteFilePermission(event.imageFile)
                    }
                }
            }
            .launchIn(viewLifecycleOwner.lifecycleScope)

        // Requested after the collector is launched, and again on every view creation, so the
        // recents reload whenever the view is rebuilt. The storage-permission state is checked
        // fresh on each call rather than cached.
        homeViewModel.loadRecents(
            requireContext(),
            PermissionChecker.hasPermission(requireContext())
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Built once per fragment instance, not once per view. The cast throws ClassCastException
        // if the host activity is not an AppCompatActivity.
        permissionRequester = MultiplePermissionsRequester(
            requireActivity() as AppCompatActivity,
            PermissionChecker.storagePermission()
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToParent is false because the fragment manager adds the returned root to the
        // container itself.
        _binding = FragmentHomeBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cleared so the fragment does not keep the old view hierarchy alive while it sits on the
        // back stack.
        _binding = null
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, including returns from EditActivity, AllWorksActivity and the
        // system delete dialog.
        AdHelper.show(AdHelper.homeResumePlacement())
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
        subscribeToChanges()
    }

    /**
     * Also reached through the recent-packs adapter's create callback. The typed name goes to the
     * view model unchanged, with no trimming or empty check here.
     */
    fun showCreateStickerDialog() {
        DeleteConfirmDialog.showEditText(
            childFragmentManager,
            requireContext(),
            object : EditTextDialog.Listener {
                override fun onEditDone(newValue: String) {
                    homeViewModel.createStickerPack(requireContext(), newValue)
                }
            }
        )
    }

}
