/*
 * Keeps sticker pack rows and their picture files in step, and reports to three screens: the pack
 * list through a state flow, and the pack detail screen and the sticker cut screen through
 * separate buffered event channels. Each public action launches on the IO dispatcher and changes
 * rows and files through the repository. It then reloads the pack list and, once loadPack has
 * picked a pack, that pack's items. addStickerToPack keeps its picture pending: createStickerPack
 * stores it into the new pack, and any sticker written through writeSticker clears it.
 */
package viewmodel

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.net.Uri
import android.os.Build
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dalneren.cut.paste.photo.R
import entity.StickerPack as StickerPackEntity
import event.StickerPackEvent
import events.StickerEvent
import feature.StickerFeature
import items.PackDetails
import items.StickerListItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import model.Sticker
import model.StickerPack
import repository.AutoStickerRepositoryImp
import state.StickersState
import utils.BitmapUtils
import util.ShareHelper
import java.io.File
import java.util.UUID

/**
 * The sticker packs and their stickers, for the pack screens and the sticker cut screen. Stickers are
 * written as WhatsApp takes them: 512x512 WebP files and a 96x96 PNG tray icon, in the pack's folder
 * (entity.StickerPack.stickerFile). Database and file work runs on the IO dispatcher.
 */
class StickersViewModel(
    private val application: Application,
    private val repository: AutoStickerRepositoryImp
) : ViewModel() {

    /**
     * Starts as Loading until the first reloadPacks. A state flow keeps only the newest value, so
     * a late collector gets the current list at once.
     */
    private val packsState = MutableStateFlow<StickersState>(StickersState.Loading)
    val stickersState: Flow<StickersState> = packsState

    /**
     * send suspends only while the buffer is full. receiveAsFlow gives each event to one
     * collector, so no event reaches two screens.
     */
    private val packEvents = Channel<StickerPackEvent>(Channel.BUFFERED)
    /** The pack detail screen's events. */
    val events: Flow<StickerPackEvent> = packEvents.receiveAsFlow()

    private val stickerEvents = Channel<StickerEvent>(Channel.BUFFERED)

    /** The pack loadPack shows. */
    private var shownPackId: String? = null

    /** The picture addStickerToPack offered, kept for a pack created from the chooser. */
    private var pendingUri: Uri? = null

    /** The sticker cut screen's events. */
    fun events(): Flow<StickerEvent> = stickerEvents.receiveAsFlow()

    /**
     * Tied to viewModelScope, so running work is cancelled when the view model is cleared.
     * Separate calls run concurrently, with no order between them.
     */
    private fun io(block: suspend () -> Unit) {
        viewModelScope.launch(Dispatchers.IO) { block() }
    }

    fun loadStickers() = io { reloadPacks() }

    private fun reloadPacks() {
        packsState.value = StickersState.Success(repository.getStickerPacks().map { StickerPack.of(application, it) })
    }

    /**
     * Remembered before the launch, so later edits reload this same pack.
     */
    fun loadPack(packId: String) {
        shownPackId = packId
        io { reloadPack() }
    }

    /**
     * Sends nothing when no pack is shown or the shown one was deleted. It is suspend because send
     * may wait for room in the buffer.
     */
    private suspend fun reloadPack() {
        val packId = shownPackId ?: return
        val pack = repository.getStickerPack(packId) ?: return
        val stickers = repository.getStickers(packId)
        val details = PackDetails(
            pack.identifier, pack.name.orEmpty(), pack.publisher.orEmpty(),
            StickerPack.of(application, pack).thumbnail, stickers.size
        )
        val items = mutableListOf<StickerListItem>(StickerListItem.PackInfo(details))
        stickers.forEach { items.add(StickerListItem.StickerEntry(it)) }
        // Empty slots up to WhatsApp's minimum, and one more while the pack has room.
        val last = stickers.maxOfOrNull { it.position } ?: 0
        // With 0 stickers this gives 3 slots at positions 1 to 3. With 5 stickers whose highest
        // position is 7, it gives one slot at 8. With 30 or more, it gives none.
        val empty = if (stickers.size >= MAX_STICKERS) 0 else maxOf(MIN_STICKERS - stickers.size, 1)
        (1..empty).forEach { items.add(StickerListItem.EmptySlot(last + it)) }
        packEvents.send(StickerPackEvent.Loaded(items))
    }

    /** A new empty pack; a picture waiting in addStickerToPack goes into it. */
    fun createStickerPack(context: Context, name: String) {
        val publisher = context.getString(R.string.app_name)
        io {
            // The pending picture is read only after the new pack exists. writeSticker clears it
            // once stored, so a later new pack does not get it again.
            val packId = repository.createStickerPack(name, publisher)
            reloadPacks()
            pendingUri?.let { writeSticker(it, null, packId) }
        }
    }

    /**
     * When the deleted pack is on screen, the detail screen is told to leave, since reloadPack
     * would find no pack and send nothing.
     */
    fun deletePack(context: Context, packId: String) = io {
        StickerPackEntity.stickerFile(application, packId, "").deleteRecursively()
        repository.deleteStickerPack(packId)
        reloadPacks()
        if (packId == shownPackId) packEvents.send(StickerPackEvent.NavigateUp)
    }

    fun updateAuthor(packId: String, author: String) = io {
        repository.updateAuthor(packId, author)
        reloadPacks()
        reloadPack()
    }

    fun updatePackName(packId: String, name: String) = io {
        repository.updatePackName(packId, name)
        reloadPacks()
        reloadPack()
    }

    /** The cut picture at uri goes into a pack: the cut screen is asked which one. */
    fun addStickerToPack(packId: String?, uri: Uri) = io {
        // Kept so that a pack made with createStickerPack from this chooser still receives the
        // picture.
        pendingUri = uri
        val packs = repository.getStickerPacks().map { StickerPack.of(application, it) }
        stickerEvents.send(StickerEvent.Duplicate(ArrayList(packs), packId.orEmpty(), uri))
    }

    /** Writes the picture at uri as a sticker of packId; a position a sticker holds replaces that sticker. */
    fun saveSticker(activity: Activity, uri: Uri?, position: Int?, packId: String) {
        // A null uri saves nothing and sends no event.
        uri ?: return
        io { writeSticker(uri, position, packId) }
    }

    private suspend fun writeSticker(uri: Uri, position: Int?, packId: String) {
        // Bounded by 512 per side. A picture that cannot be decoded returns before any file or row
        // changes, and no Done is sent.
        val picture = BitmapUtils.decode(application.contentResolver, uri, STICKER_SIZE.toFloat(), STICKER_SIZE.toFloat()) ?: return
        val stickers = repository.getStickers(packId)
        // Positions are plain Ints, so a null position matches no sticker and the picture is added
        // at the end.
        val replaced = stickers.firstOrNull { it.position == position }
        val file = newStickerFile(packId)
        // Written before the replaced sticker's row and file go, so a failed write leaves the old
        // sticker in place.
        writeFitted(picture, STICKER_SIZE, file, stickerFormat(), 80)
        replaced?.let {
            repository.deleteSticker(it)
            it.getFile(application).delete()
        }
        // For example, stored positions 1, 2 and 5 give 6, and an empty pack gives 1. A
        // replacement keeps its old place.
        val place = replaced?.position ?: ((stickers.maxOfOrNull { it.position } ?: 0) + 1)
        repository.insertSticker(Sticker(file.name, place, packId = packId))
        updateImages(packId, picture)
        pendingUri = null
        stickerEvents.send(StickerEvent.Done(ShareHelper.fileUri(application, file), packId))
    }

    /** Bumps the pack's image version; a pack without a tray icon takes one from the picture. */
    private fun updateImages(packId: String, picture: Bitmap) {
        val pack = repository.getStickerPack(packId) ?: return
        // The tray is written only while the pack has none, so the first sticker saved into a pack
        // also becomes its icon.
        repository.imagesChanged(packId, if (pack.trayImageFile == null) writeTray(packId, picture) else null)
    }

    private fun writeTray(packId: String, picture: Bitmap): String {
        // A fresh random name each time, so a new icon never overwrites the file of the one still
        // in use.
        val name = "tray_${UUID.randomUUID()}.png"
        writeFitted(picture, TRAY_SIZE, StickerPackEntity.stickerFile(application, packId, name), Bitmap.CompressFormat.PNG, 100)
        return name
    }

    private fun newStickerFile(packId: String) =
        StickerPackEntity.stickerFile(application, packId, "${UUID.randomUUID()}.webp").also { it.parentFile?.mkdirs() }

    /** The picture scaled to fit a size x size transparent square, centred. */
    private fun writeFitted(picture: Bitmap, size: Int, file: File, format: Bitmap.CompressFormat, quality: Int) {
        // Fits by the tighter side. A 1024x512 picture in 512 gets scale 0.5, so it is drawn as
        // 512x256 at left 0, top 128.
        val scale = minOf(size.toFloat() / picture.width, size.toFloat() / picture.height)
        // A 2000x3 picture in 512 would round its height to 0; at least 1 keeps the target
        // rectangle non-empty.
        val width = (picture.width * scale).toInt().coerceAtLeast(1)
        val height = (picture.height * scale).toInt().coerceAtLeast(1)
        // A new ARGB_8888 bitmap is fully transparent, so the margins around a non-square picture
        // stay clear.
        val square = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        val left = (size - width) / 2
        val top = (size - height) / 2
        Canvas(square).drawBitmap(picture, null, Rect(left, top, left + width, top + height), Paint(Paint.FILTER_BITMAP_FLAG))
        file.parentFile?.mkdirs()
        // use closes the stream even if compress throws.
        file.outputStream().use { square.compress(format, quality, it) }
    }

    /**
     * Build.VERSION_CODES.R is API 30, where plain WEBP is deprecated and the lossy encoding is
     * named WEBP_LOSSY.
     */
    @Suppress("DEPRECATION")
    private fun stickerFormat() =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) Bitmap.CompressFormat.WEBP_LOSSY else Bitmap.CompressFormat.WEBP

    /** The shown pack's tray icon becomes the sticker's picture. */
    fun setCoverSticker(context: Context, imageName: String, emojis: List<String>) {
        val packId = shownPackId ?: return
        io {
            val picture = BitmapFactory.decodeFile(StickerPackEntity.stickerFile(application, packId, imageName).path) ?: return@io
            val old = repository.getStickerPack(packId)?.trayImageFile
            // The new icon is written before the old file is removed and the row updated.
            val tray = writeTray(packId, picture)
            old?.let { StickerPackEntity.stickerFile(application, packId, it).delete() }
            repository.imagesChanged(packId, tray)
            reloadPacks()
            reloadPack()
        }
    }

    /**
     * Duplicating offers every pack, the sticker's own included, while requestMove leaves out the
     * pack the sticker is in.
     */
    fun requestDuplicate(sticker: Sticker) = io {
        packEvents.send(StickerPackEvent.DuplicateRequest(otherPacks(null), sticker))
    }

    fun requestMove(sticker: Sticker) = io {
        packEvents.send(StickerPackEvent.MoveRequest(otherPacks(sticker.packId), sticker))
    }

    private fun otherPacks(except: String?) = ArrayList(
        repository.getStickerPacks().filter { it.identifier != except }.map { StickerPack.of(application, it) }
    )

    fun duplicateSticker(context: Context, packId: String, sticker: Sticker) = io {
        copyInto(packId, sticker)
        // The event names the target pack, or carries null when that pack is gone.
        packEvents.send(StickerPackEvent.FeatureResult(StickerFeature.DUPLICATE, repository.getStickerPack(packId)?.name))
        reloadPack()
    }

    fun moveSticker(context: Context, packId: String, sticker: Sticker) = io {
        // The copy is made before the original is removed, so a failed copy leaves the sticker
        // where it was.
        copyInto(packId, sticker)
        removeSticker(sticker)
        packEvents.send(StickerPackEvent.FeatureResult(StickerFeature.MOVE, repository.getStickerPack(packId)?.name))
        reloadPack()
    }

    /** A copy of the sticker's file and row at the end of packId. */
    private fun copyInto(packId: String, sticker: Sticker) {
        val file = newStickerFile(packId)
        // copyTo throws when the source file is missing, which ends the launch before any row is
        // inserted.
        sticker.getFile(application).copyTo(file, overwrite = true)
        val last = repository.getStickers(packId).maxOfOrNull { it.position } ?: 0
        repository.insertSticker(Sticker(file.name, last + 1, packId = packId))
        // Decoding the copy only feeds a tray to a pack without one; a file that cannot be decoded
        // skips the image update.
        BitmapFactory.decodeFile(file.path)?.let { updateImages(packId, it) }
    }

    private fun removeSticker(sticker: Sticker) {
        repository.deleteSticker(sticker)
        sticker.getFile(application).delete()
        repository.imagesChanged(sticker.packId)
    }

    fun deleteSticker(sticker: Sticker) = io {
        removeSticker(sticker)
        packEvents.send(StickerPackEvent.FeatureResult(StickerFeature.DELETE, null))
        reloadPack()
    }

    /**
     * A pack WhatsApp would refuse gets the validation message; else the pack goes to the one
     * WhatsApp app installed, or to the chooser when there are both or none.
     */
    fun addPackToWhatsApp(context: Context, packId: String) = io {
        val pack = repository.getStickerPack(packId) ?: return@io
        val count = repository.getStickers(packId).size
        // For example, 2 stickers give the too-few message, 31 give the too-many one, and 3 to 30
        // give none.
        val problem = when {
            count < MIN_STICKERS -> application.getString(R.string.pack_too_few_stickers, MIN_STICKERS)
            count > MAX_STICKERS -> application.getString(R.string.pack_too_many_stickers, MAX_STICKERS)
            else -> null
        }
        if (problem != null) {
            packEvents.send(StickerPackEvent.ShowMessage(application.getString(R.string.validation_error_message, problem)))
            return@io
        }
        // Exactly one installed package gets the pack directly; none or both go to the chooser.
        val installed = WHATSAPP_PACKAGES.filter { isInstalled(it) }
        packEvents.send(
            if (installed.size == 1) StickerPackEvent.LaunchSpecificPackage(pack.identifier, pack.name, installed[0])
            else StickerPackEvent.LaunchChooser(pack.identifier, pack.name)
        )
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed; its result
     * itself is not needed.
     */
    private fun isInstalled(packageName: String) = try {
        application.packageManager.getPackageInfo(packageName, 0)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }

    companion object {
        /**
         * Sides, in pixels, of the squares a sticker and a tray icon are fitted into.
         */
        const val STICKER_SIZE = 512
        const val TRAY_SIZE = 96
        /** WhatsApp takes packs of 3 to 30 stickers. */
        const val MIN_STICKERS = 3
        const val MAX_STICKERS = 30
        val WHATSAPP_PACKAGES = listOf("com.whatsapp", "com.whatsapp.w4b")
    }
}
