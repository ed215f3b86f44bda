/*
 * Shared base for the sticker pack screens. It gets a picture for a sticker slot from the camera
 * or a folder, sends a finished pack to the system chooser or to one app package, and opens
 * rename, author and delete dialogs whose choices go to a fragment-scoped StickersViewModel. The
 * three mutable fields carry state across an activity result: showCamera stores the slot and
 * output Uri, and the camera launcher reads them when the capture returns to open
 * StickerAdjustActivity. stickerPackId must be set before showGetOptionsDialog or the camera flow,
 * as the open choice in showAdditionOptionDialog does. Both result launchers are registered in
 * property initializers, so they exist before the fragment is created, as the Activity Result API
 * requires.
 */
package com.dalneren.cut.paste.photo.ui.fragment

import res.ColorIds
import res.IconIds
import res.StringResources
import model.ConfirmDialogItem
import model.EditTextDialogItem
import model.OptionItem
import dialog.ConfirmDialog
import dialog.EditTextDialog
import dialog.OptionsDialog
import utils.BitmapUtils
import utils.ImageListProvider
import util.PermissionChecker
import util.showSnackbar
import viewmodel.StickersViewModel
import viewmodel.StickersViewModelFactory
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.dalneren.cut.paste.photo.ui.activities.StickerAdjustActivity
import ads.AdHelper
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.ContentValues
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController

open class BaseStickerPackFragment : Fragment() {
    /**
     * Output location of the pending camera capture. showCamera sets it, and the launcher callback
     * either hands it on or deletes it.
     */
    var cameraImageUri: Uri? = null
    /**
     * Pack that the next picked image belongs to. It starts empty, and the folders route and the
     * camera callback pass whatever value it holds at that moment.
     */
    var stickerPackId: String = ""
    /**
     * Slot index kept across the camera round trip, because the launcher callback has no other way
     * to get it.
     */
    var savedStickerPosition: Int = 0
    /**
     * Built on first use with this fragment as owner, so each fragment instance gets its own view
     * model. The first access needs the fragment attached because of requireActivity.
     */
    val stickersViewModel: StickersViewModel by lazy {
        val application = requireActivity().application
        val viewModelFactory = StickersViewModelFactory(application)
        ViewModelProvider(this, viewModelFactory)[StickersViewModel::class.java]
    }
    private val openCameraLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            // If the insert in showCamera returned null there is nothing to open, and the OK
            // result is ignored.
            cameraImageUri?.let { uri ->
                openStickerEditActivity(stickerPackId, savedStickerPosition, uri)
            }
        } else {
            // A cancelled capture leaves the empty row inserted for it, which is removed.
            cameraImageUri?.let { requireContext().contentResolver.delete(it, null, null) }
        }
    }
    /**
     * Receives the outcome of both add-pack paths. A cancel carrying a validation_error extra is
     * reported and shown, a cancel without it does nothing, and only RESULT_OK shows an ad.
     */
    private val addStickerLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == Activity.RESULT_CANCELED) {
            // For example, a cancel with validation_error = "x" formats validation_error_message
            // with "x", records Exception("x") in Crashlytics, and shows the snackbar only if the
            // view still exists.
            result.data?.getStringExtra("validation_error")?.let {
                val message = getString(StringResources.validation_error_message, it)
                FirebaseCrashlytics.getInstance().recordException(Exception(it))
                view?.let { v -> v.showSnackbar(message) }
            }
        } else if (result.resultCode == Activity.RESULT_OK) {
            AdHelper.showAd(requireActivity() as AppCompatActivity)
        }
    }
    //tries to open up the WhatsApp showing list of chooser.
    fun launchIntentToAddPackToChooser(identifier: String, stickerPackName: String) {
        val intent = createIntentToAddStickerPack(identifier, stickerPackName)
        try {
            val chooser = Intent.createChooser(
                intent,
                getString(StringResources.add_to_whatsapp)
            )
            // Any exception from launching the chooser is caught below, so a failed launch ends in
            // a recorded report and a snackbar instead of a crash.
            addStickerLauncher.launch(chooser)
        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().recordException(e)
            view?.let { v -> v.showSnackbar(getString(StringResources.cant_add_sticker), 0) }
        }
    }

    //tries to open whatsapp, whatsapp business's api for adding sticker to whatsapp
    fun launchIntentToAddPackToSpecificPackage(identifier: String, stickerPackName: String, whatsappPackageName: String) {
        val intent = createIntentToAddStickerPack(identifier, stickerPackName)
        intent.setPackage(whatsappPackageName)
        try {
            // Only ActivityNotFoundException is caught, which covers the case where no activity in
            // the named package takes this intent. Other exceptions propagate to the caller.
            addStickerLauncher.launch(intent)
        } catch (e: ActivityNotFoundException) {
            FirebaseCrashlytics.getInstance().recordException(e)
            view?.let { v -> v.showSnackbar(getString(StringResources.cant_add_sticker), 0) }
        }
    }

    //returns intent to add a sticker pack
    private fun createIntentToAddStickerPack(identifier: String, stickerPackName: String): Intent {
        val intent = Intent()
        // A receiver matches on this action string and reads the three extras below by key, so the
        // keys must stay as written.
        intent.action = "com.whatsapp.intent.action.ENABLE_STICKER_PACK"
        intent.putExtra(
            "sticker_pack_id",
            identifier
        )
        // Sent along with the pack id so that the receiving app can reach the pack's data through
        // this authority.
        intent.putExtra(
            "sticker_pack_authority",
            "com.dalneren.cut.paste.photo.stickercontentprovider"
        )
        intent.putExtra("sticker_pack_name", stickerPackName)
        return intent
    }

    fun openStickerEditActivity(stickerPakId: String, stickerPosition: Int, imageUri: Uri) {
        // createIntent gets the image list, the file path resolved from the Uri, and the Uri
        // itself. The extras then mark the work as a sticker and name the pack and slot to fill.
        val intent = StickerAdjustActivity.createIntent(
            requireContext(),
            ImageListProvider.getImageList(),
            BitmapUtils.getRealPathFromUri(requireContext(), imageUri),
            imageUri
        ).apply {
            putExtra("featureType", "STICKER")
            putExtra("stickerPackId", stickerPakId)
            putExtra("stickerPosition", stickerPosition)
        }
        startActivity(intent)
    }

    fun showGetOptionsDialog(stickerPosition: Int) {
        val optionsItems = arrayListOf(
            OptionItem(StringResources.camera, imageResId = IconIds.ic_camera),
            OptionItem(StringResources.folder, imageResId = IconIds.ic_gallery)
        )
        val optionsDialog = OptionsDialog.newInstance(optionsItems)
        optionsDialog.setCallback(object : OptionsDialog.OptionsDialogCallback {
            override fun onOptionClick(position: Int) {
                try {
                    // Index 0 is the camera entry and any other index is the folder entry,
                    // matching the order of optionsItems. Without permission the camera choice
                    // does nothing here.
                    if (position == 0) {
                        //camera option
                        if (PermissionChecker.hasPermission(requireContext())) {
                            showCamera(stickerPosition)
                        }
                    } else {
                        //folders option
                        val action = when (this@BaseStickerPackFragment) {
                            is StickerPacksFragment -> {
                                StickerPacksFragmentDirections.actionStickerPackFragmentToFoldersFragment(
                                    featureType = "STICKER",
                                    stickerPackId = this@BaseStickerPackFragment.stickerPackId,
                                    stickerPosition = stickerPosition
                                )
                            }
                            is StickerPackDetailFragment -> {
                                StickerPackDetailFragmentDirections.actionStickerFragmentToFoldersFragment(
                                    featureType = "STICKER",
                                    stickerPackId = this@BaseStickerPackFragment.stickerPackId,
                                    stickerPosition = stickerPosition
                                )
                            }
                            else -> null
                        }
                        action?.let { findNavController().navigate(it) }
                    }
                } catch (e: Exception) {
                    // Exceptions from the permission check, the camera start or navigation are
                    // printed and swallowed, so a click in the dialog does not crash the screen.
                    e.printStackTrace()
                }
            }
        })
        optionsDialog.show(childFragmentManager, "get_image_options_dialog")
    }

    fun showCamera(savedStickerPosition: Int) {
        val values = ContentValues().apply {
            put(MediaStore.Images.Media.TITLE, getString(StringResources.new_picture))
            put(MediaStore.Images.Media.DESCRIPTION, getString(StringResources.from_camera))
        }
        // An empty MediaStore row is created first so the camera app has a Uri to write into. The
        // launcher callback or the failure branch below deletes it when no picture is used.
        cameraImageUri = requireContext().contentResolver.insert(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values
        )
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE).apply {
            // Assigning flags replaces any earlier flags, leaving only read permission on the Uri
            // for the receiving camera app.
            flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
            putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri)
        }
        AdHelper.preload()
        // Stored before the launch so that the result callback sees the slot this capture was for.
        this.savedStickerPosition = savedStickerPosition
        // runCatching turns a launch failure, such as no activity able to handle the capture
        // intent, into a result instead of a throw.
        val result = runCatching {
            openCameraLauncher.launch(intent)
        }
        // A failed launch removes the row inserted above and shows a snackbar.
        if (result.exceptionOrNull() != null) {
            cameraImageUri?.let { requireContext().contentResolver.delete(it, null, null) }
            view?.rootView?.let { it.showSnackbar(getString(StringResources.camera_open_failed)) }
        }
    }

    fun showAdditionOptionDialog(packId: String, stickerPackName: String?, stickerPackAuthor: String?) {
        //items in the options menu
        val imageOptions = arrayListOf(
            OptionItem(StringResources.open, imageResId = IconIds.ic_edit),
            OptionItem(StringResources.rename, imageResId = IconIds.ic_rename),
            OptionItem(StringResources.change_author_name, imageResId = IconIds.ic_author),
            OptionItem(
                StringResources.delete,
                imageResId = IconIds.ic_remove,
                tintColor = ColorIds.red
            )
        )
        val optionsDialog = OptionsDialog.newInstance(imageOptions)
        //handling clicks on option clicks.
        optionsDialog.setCallback(object : OptionsDialog.OptionsDialogCallback {
            override fun onOptionClick(position: Int) {
                // The branches follow the order of imageOptions: open, rename, author name,
                // delete. Reordering the list means changing these indices too, and any other
                // index is ignored.
                if (position == 0) {
                    // Open sets the current pack before showing the image source dialog, so the
                    // chosen picture goes to slot 0 of this pack.
                    stickerPackId = packId
                    showGetOptionsDialog(0)
                } else if (position == 1) {
                    showChangePackNameDialog(packId, stickerPackName)
                } else if (position == 2) {
                    showChangeAuthorDialog(packId, stickerPackAuthor)
                } else if (position == 3) {
                    showDeletePackDialog(packId)
                }
            }
        })
        optionsDialog.show(childFragmentManager, "more_pack_options")
    }

    fun showDeletePackDialog(packId: String) {
        val dialog = ConfirmDialog.newInstance(
            ConfirmDialogItem(
                StringResources.delete_sticker_pack,
                StringResources.delete_sticker_pack_message,
                StringResources.delete,
                StringResources.cancel
            )
        )
        dialog.setButtonColor(ContextCompat.getColor(requireContext(), ColorIds.red))
        dialog.setCallback(object : ConfirmDialog.ConfirmDialogCallback {
            override fun onPrimaryBtnClick() {
                // The pack is deleted before the dialog closes. dismissAllowingStateLoss keeps the
                // dismiss from throwing if the fragment state was already saved.
                stickersViewModel.deletePack(requireContext(), packId)
                dialog.dismissAllowingStateLoss()
            }

            override fun onSecondaryBtnClick() {
                dialog.dismissAllowingStateLoss()
            }
        })
        dialog.show(childFragmentManager, "delete_pack_dialog")
    }

    fun showChangeAuthorDialog(packId: String, stickerPackAuthor: String?) {
        val editDialog = EditTextDialog.newInstance(
            EditTextDialogItem(
                StringResources.change_author_name,
                StringResources.enter_new_name,
                stickerPackAuthor,
                StringResources.save
            )
        )
        editDialog.setCallback(object : EditTextDialog.Listener {
            override fun onEditDone(newValue: String) {
                // Whatever text the dialog returns is passed straight on, with no check here.
                stickersViewModel.updateAuthor(packId, newValue)
            }
        })
        editDialog.show(childFragmentManager, "edit_author_dialog")
    }

    fun showChangePackNameDialog(packId: String, stickerPackName: String?) {
        val editDialog = EditTextDialog.newInstance(
            EditTextDialogItem(
                StringResources.change_pack_name,
                StringResources.enter_pack_name,
                stickerPackName,
                StringResources.rename
            )
        )
        editDialog.setCallback(object : EditTextDialog.Listener {
            override fun onEditDone(newValue: String) {
                // Works the same way as the author dialog, but the new text goes to
                // updatePackName.
                stickersViewModel.updatePackName(packId, newValue)
            }
        })
        editDialog.show(childFragmentManager, "edit_pack_name_dialog")
    }
}
