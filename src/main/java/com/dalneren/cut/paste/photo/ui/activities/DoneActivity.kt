/*
 * Shows the result screen after a cut, edit or sticker flow finishes. It displays the image passed
 * as the intent's data URI, picks the title, subtitle, buttons and ads by feature type, and shows
 * an entry ad once the screen is set up. Most buttons go back to MainActivity with a boolean extra
 * and clear-top flags, then finish this screen. In the sticker flow the camera option first
 * inserts a MediaStore entry into captureUri, launches the camera, and on success opens
 * StickerAdjustActivity with that URI.
 */
package com.dalneren.cut.paste.photo.ui.activities

import android.content.ContentValues
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import ads.AdHelper
import com.dalneren.cut.paste.photo.databinding.ActivityDoneBinding
import model.FeatureType
import com.dalneren.cut.paste.photo.resources.IconResources
import com.dalneren.cut.paste.photo.resources.StringResources
import model.OptionItem
import dialog.OptionsDialog
import helpers.PurchaselyHelper.placements
import utils.ActivityBootstrap
import utils.BitmapUtils
import utils.ImageListProvider
import util.PermissionChecker
import util.ShareHelper
import util.SnackbarUtils

class DoneActivity : AppCompatActivity() {

    /**
     * Taken from the intent data in onCreate; if there is none it stays null, so sharing does
     * nothing and no "firstCut" extra is sent.
     */
    private var imageUri: Uri? = null
    /**
     * Set from the "featureType" extra, falling back to CUT; it drives the texts, which buttons
     * are visible and which ads are shown.
     */
    private var featureType: FeatureType = FeatureType.CUT
    /**
     * Forwarded to MainActivity only by the back-to-sticker-pack button.
     */
    private var stickerPackId: String? = null
    private var stickerPosition: Int? = null

    private lateinit var binding: ActivityDoneBinding
    /**
     * Filled just before the camera launch and read in the captureLauncher callback, so it must be
     * assigned before launch.
     */
    private var captureUri: Uri? = null

    /**
     * Registered as a property initializer so the launcher exists before the activity reaches
     * STARTED, as the Activity Result API requires.
     */
    private val captureLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == RESULT_OK) {
            // Runs only on RESULT_OK; a cancelled capture opens nothing.
            captureUri?.let { openStickerEditor(it) }
        }
    }

    /**
     * Enabled from creation, so the system back press always goes through returnToMain instead of
     * just closing the activity.
     */
    private val backPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() = returnToMain()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The bootstrap hooks run around super.onCreate and setContentView in this fixed order.
        ActivityBootstrap.beforeCreate(this)
        super.onCreate(savedInstanceState)
        onBackPressedDispatcher.addCallback(this, backPressedCallback)
        binding = ActivityDoneBinding.inflate(layoutInflater)
        setContentView(binding.root)
        ActivityBootstrap.afterSetContentView(this)

        intent?.data?.let {
            imageUri = it
            binding.doneImage.setImageURI(it)
        }

        // The extra must match an enum constant name exactly, for example "EDIT" gives EDIT; a
        // missing extra gives CUT.
        featureType = intent.getStringExtra("featureType")?.let { FeatureType.valueOf(it) } ?: FeatureType.CUT
        stickerPackId = intent.getStringExtra("stickerPackId")
        // An absent extra yields 1.
        stickerPosition = intent.getIntExtra("stickerPosition", 1)

        setupViews()
        AdHelper.loadInterstitial(this)
        // The ad is chosen by featureType, so this call must come after the extras are read.
        showFeatureEnterAd()
    }

    override fun onResume() {
        super.onResume()
        // Checked on every resume, so the pro button hides after the user returns from a purchase.
        binding.proBtn.visibility = if (AdHelper.isPro()) View.GONE else View.VISIBLE
    }

    private fun setupViews() {
        binding.titleText.text = when (featureType) {
            FeatureType.EDIT -> getString(StringResources.doneTitleEdit)
            FeatureType.STICKER -> getString(StringResources.doneTitleSticker)
            else -> getString(StringResources.doneTitleCut)
        }

        binding.subtitleText.text = when (featureType) {
            // Fills the string's placeholder with a fixed literal.
            FeatureType.EDIT -> getString(StringResources.doneSubtitleEdit).format("CutPaste")
            FeatureType.STICKER -> getString(StringResources.doneSubtitleSticker)
            else -> getString(StringResources.doneSubtitleCut)
        }

        SnackbarUtils.setOnClick(binding.homeBtnView){ returnToMain() }
        // Records the screen, then opens the premium placement tagged with the same source name.
        SnackbarUtils.setOnClick(binding.proBtn){ AdHelper.trackScreen(this, "done_screen"); placements.purchasely.navigate(this, placements.premium, source = "done_screen") }

        binding.btnUploadBack.apply {
            text = getString(
                if (featureType == FeatureType.EDIT) StringResources.doneBackEdit else StringResources.doneBackCut
            )
            SnackbarUtils.setOnClick(binding.btnUploadBack) {
                Intent(this@DoneActivity, MainActivity::class.java).apply {
                    putExtra("openEditNew", true)
                    // CUT and STICKER pass the image URI as a string under "firstCut"; EDIT sends
                    // only "openEditNew".
                    if (featureType != FeatureType.EDIT) {
                        imageUri?.let { putExtra("firstCut", it.toString()) }
                    }
                    // CLEAR_TOP brings an existing MainActivity forward and drops what sits above
                    // it, and finish removes this screen.
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                }.also {
                    startActivity(it)
                    finish()
                }
            }
        }

        SnackbarUtils.setOnClick(binding.btnCutNew) {
            Intent(this, MainActivity::class.java).apply {
                putExtra("openCutNew", true)
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            }.also {
                startActivity(it)
                finish()
            }
        }

        SnackbarUtils.setOnClick(binding.btnCreateNewSticker) { showImageOptions() }
        SnackbarUtils.setOnClick(binding.btnBackToStickerPack) {
            Intent(this, MainActivity::class.java).apply {
                putExtra("openStickerPack", true)
                stickerPackId?.let { putExtra("stickerPackId", it) }
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            }.also {
                startActivity(it)
                finish()
            }
        }
        SnackbarUtils.setOnClick(binding.btnSave){
        }
        SnackbarUtils.setOnClick(binding.btnShare) { shareImage() }

        updateButtonVisibility()
    }

    /**
     * Exactly two of the four buttons are shown: the sticker pair for STICKER, the cut pair for
     * every other type.
     */
    private fun updateButtonVisibility() {
        if (featureType == FeatureType.STICKER) {
            SnackbarUtils.hide(binding.btnCutNew)
            SnackbarUtils.hide(binding.btnUploadBack)
            SnackbarUtils.show(binding.btnCreateNewSticker)
            SnackbarUtils.show(binding.btnBackToStickerPack)
        } else {
            SnackbarUtils.hide(binding.btnCreateNewSticker)
            SnackbarUtils.hide(binding.btnBackToStickerPack)
            SnackbarUtils.show(binding.btnCutNew)
            SnackbarUtils.show(binding.btnUploadBack)
        }
    }

    /**
     * The list order matters: the callback treats position 0 as camera and any other position as
     * folders.
     */
    private fun showImageOptions() {
        val options = arrayListOf(
            OptionItem(StringResources.optionCamera, IconResources.camera),
            OptionItem(StringResources.optionFolders, IconResources.folders)
        )
        OptionsDialog.newInstance(options).apply {
            setCallback(object : OptionsDialog.OptionsDialogCallback {
                override fun onOptionClick(position: Int) {
                    if (position == 0) {
                        // Without the permission, tapping camera does nothing here.
                        if (PermissionChecker.hasPermission(this@DoneActivity))
                            captureImageToGallery()
                    } else {
                        Intent(this@DoneActivity, MainActivity::class.java).apply {
                            putExtra("openNewStickerGallery", true)
                            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                        }.also {
                            this@DoneActivity.startActivity(it)
                            this@DoneActivity.finish()
                        }
                    }
                }
            })
        }.show(supportFragmentManager, "get_image_options_dialog")
    }

    private fun captureImageToGallery() {
        val values = ContentValues().apply {
            put(MediaStore.Images.Media.TITLE, getString(StringResources.captureTitle))
            put(MediaStore.Images.Media.DESCRIPTION, getString(StringResources.captureDescription))
        }
        // The empty image entry is created first so the camera app writes its photo into it
        // through EXTRA_OUTPUT.
        captureUri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE).apply {
            // Lets the camera app receive access to the passed URI.
            flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
            putExtra(MediaStore.EXTRA_OUTPUT, captureUri)
        }
        AdHelper.preload()
        // runCatching turns a failed launch, such as no camera app, into a snackbar instead of a
        // crash.
        runCatching { captureLauncher.launch(intent) }
            .onFailure {
                SnackbarUtils.showSnackbar(binding.root, getString(StringResources.cameraUnavailableMessage))
            }
    }

    private fun openStickerEditor(uri: Uri) {
        // Passes the image list, the file path resolved from the URI and the URI itself; this
        // screen is not finished, so it stays in the back stack.
        StickerAdjustActivity.createIntent(
            this,
            ImageListProvider.getImageList(),
            BitmapUtils.getRealPathFromUri(this, uri),
            uri
        ).apply {
            putExtra("featureType", "STICKER")
        }.also {
            startActivity(it)
        }
    }

    private fun shareImage() {
        // The share ad for the current feature is shown before the share sheet opens.
        when (featureType) {
            FeatureType.CUT -> AdHelper.show(AdHelper.cutShareAd())
            FeatureType.EDIT -> AdHelper.show(AdHelper.editShareAd())
            FeatureType.STICKER -> AdHelper.show(AdHelper.stickerShareAd())
        }
        // With no image URI, the ad is still shown but nothing is shared.
        imageUri?.let { ShareHelper.share(this, it) }
    }


    private fun showFeatureEnterAd() {
        when (featureType) {
            FeatureType.CUT -> AdHelper.show(AdHelper.cutEnterAd())
            FeatureType.EDIT -> AdHelper.show(AdHelper.editEnterAd())
            FeatureType.STICKER -> AdHelper.show(AdHelper.stickerEnterAd())
        }
    }

    /**
     * Starts MainActivity with no extras or flags, unlike the button routes above.
     */
    private fun returnToMain() {
        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }
}
