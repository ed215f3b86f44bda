/*
 * Serves sticker pack metadata, sticker lists and sticker image files from the Room database to
 * other apps through content URIs. onCreate registers the fixed metadata and stickers patterns,
 * then adds one stickers_asset path per tray image and sticker on a background thread. query and
 * getType both dispatch on the code uriMatcher returns, while openAssetFile parses the path itself
 * and reopens the stored image URI read-only. findPack, loadAllPacks and loadStickers are
 * synchronized on the provider and each wraps the shared StickerDatabase in a new
 * AutoStickerRepositoryImp.
 */
package com.dalneren.cut.paste.photo.provider

import entity.Sticker
import entity.StickerPack

import repository.AutoStickerRepositoryImp

import util.StickerUtils

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.UriMatcher
import android.content.res.AssetFileDescriptor
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.text.TextUtils

import com.dalneren.cut.paste.photo.db.StickerDatabase

import java.io.FileNotFoundException

import kotlin.concurrent.thread

class StickerContentProvider : ContentProvider() {

    companion object ProviderCompanion {
        /**
         * Kept in the companion, so every instance in the process shares one matcher and every
         * pattern is added to it.
         */
        private val uriMatcher: UriMatcher = UriMatcher(UriMatcher.NO_MATCH)

        /**
         * query handles codes 1 to 3 only; codes 4 and 5 matter to getType alone, since query
         * throws for them.
         */
        private const val METADATA_CODE = 1
        private const val METADATA_CODE_FOR_SINGLE_PACK = 2
        private const val STICKERS_CODE = 3
        private const val STICKERS_ASSET_CODE = 4
        private const val STICKER_PACK_TRAY_ICON_CODE = 5
    }

    override fun onCreate(): Boolean {
        val authority: String
        // With no context the package check is skipped and registration goes on; the check passes
        // only when the package name is a prefix of the literal authority.
        if (context != null) {
            authority = "com.dalneren.cut.paste.photo.stickercontentprovider"
            if (!authority.startsWith(context!!.packageName)) {
                throw IllegalStateException(
                    "your authority ($authority) for the content provider should start with your package name: ${
                        context!!.packageName
                    }"
                )
            }
        }
        //the call to get the metadata for the sticker packs.
        uriMatcher.addURI(
            "com.dalneren.cut.paste.photo.stickercontentprovider",
            "metadata",
            METADATA_CODE
        )

        //the call to get the metadata for single sticker pack. * represents the identifier
        uriMatcher.addURI(
            "com.dalneren.cut.paste.photo.stickercontentprovider",
            "metadata" + "/*",
            METADATA_CODE_FOR_SINGLE_PACK
        )

        //gets the list of stickers for a sticker pack, * represents the identifier.
        uriMatcher.addURI(
            "com.dalneren.cut.paste.photo.stickercontentprovider",
            "stickers" + "/*",
            STICKERS_CODE
        )

        // Asset paths are registered once, from the database contents at onCreate. Packs or
        // stickers added later make getType throw for their files, but openAssetFile still serves
        // them. The provider starts on the main thread, where Room refuses queries, so the
        // database is read on a thread of its own.
        thread { for (stickerPack in loadAllPacks()) {
            //gets the tray image of sticker packs
            //the path should be stickers_asset/<identifier>/<tray_image>
            uriMatcher.addURI(
                "com.dalneren.cut.paste.photo.stickercontentprovider",
                "stickers_asset" + "/" + stickerPack.identifier + "/" + stickerPack.trayImageFile,
                STICKER_PACK_TRAY_ICON_CODE
            )

            //gets the individual stickers.
            //the path should be stickers_asset/<identifier>/<filename>
            for (sticker in loadStickers(stickerPack.identifier)) {
                uriMatcher.addURI(
                    "com.dalneren.cut.paste.photo.stickercontentprovider",
                    "stickers_asset" + "/" + stickerPack.identifier + "/" + sticker.imageFileName,
                    STICKERS_ASSET_CODE
                )
            }
        } }
        // Returns before the background thread finishes, so until then getType throws for asset
        // URIs that the database does hold.
        return true
    }

    override fun query(
        uri: Uri,
        projection: Array<String>?,
        selection: String?,
        selectionArgs: Array<String>?,
        sortOrder: String?
    ): Cursor {
        // projection, selection, selectionArgs and sortOrder are ignored; every cursor has the
        // fixed columns built below.
        val code: Int = uriMatcher.match(uri)
        return when (code) {
            METADATA_CODE -> queryAllPacks(uri)
            METADATA_CODE_FOR_SINGLE_PACK -> queryPackMetadata(uri)
            STICKERS_CODE -> queryStickers(uri)
            else -> throw IllegalArgumentException("Unknown URI: $uri")
        }
    }

    @Throws(FileNotFoundException::class)
    override fun openAssetFile(uri: Uri, mode: String): AssetFileDescriptor? {
        // Does not use uriMatcher, so any three-segment path is tried, and the mode argument is
        // ignored because files are always opened with "r".
        return openStickerFile(uri)
    }

    override fun getType(uri: Uri): String {
        // Asset codes map stickers to image/webp and tray icons to image/png; anything unmatched
        // throws instead of returning null.
        val code: Int = uriMatcher.match(uri)
        return when (code) {
            METADATA_CODE -> "vnd.android.cursor.dir/vnd.com.dalneren.cut.paste.photo.stickercontentprovider.metadata"
            METADATA_CODE_FOR_SINGLE_PACK -> "vnd.android.cursor.item/vnd.com.dalneren.cut.paste.photo.stickercontentprovider.metadata"
            STICKERS_CODE -> "vnd.android.cursor.dir/vnd.com.dalneren.cut.paste.photo.stickercontentprovider.stickers"
            STICKERS_ASSET_CODE -> "image/webp"
            STICKER_PACK_TRAY_ICON_CODE -> "image/png"
            else -> throw IllegalArgumentException("Unknown URI: $uri")
        }
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int {
        // The provider is read-only: delete, insert and update all throw.
        throw UnsupportedOperationException("Not supported")
    }

    override fun insert(uri: Uri, contentValues: ContentValues?): Uri? {
        throw UnsupportedOperationException("Not supported")
    }

    override fun update(
        uri: Uri,
        contentValues: ContentValues?,
        selection: String?,
        selectionArgs: Array<String>?
    ): Int {
        throw UnsupportedOperationException("Not supported")
    }

    private fun queryAllPacks(uri: Uri): Cursor {
        return buildCursor(uri, loadAllPacks())
    }

    private fun queryPackMetadata(uri: Uri): Cursor {
        // For metadata/pack1 the segment is "pack1"; an unknown identifier yields an empty cursor
        // with the same columns rather than an error.
        val path = uri.lastPathSegment
        val stickerPack = findPack(path)

        if (stickerPack == null) {
            return buildCursor(uri, ArrayList())
        } else {
            return buildCursor(uri, listOf(stickerPack))
        }
    }

    @Throws(FileNotFoundException::class)
    private fun openStickerFile(uri: Uri): AssetFileDescriptor? {
        val segments: List<String> = uri.pathSegments
        if (segments.size != 3) {
            throw IllegalArgumentException("path segments should be " + 3 + ", uri is: " + uri)
        }

        val fileName = segments[segments.size - 1]
        val identifier = segments[segments.size - 2]

        if (TextUtils.isEmpty(identifier)) {
            throw IllegalArgumentException("identifier is empty, uri: " + uri)
        }

        if (TextUtils.isEmpty(fileName)) {
            throw IllegalArgumentException("file name is empty, uri: " + uri)
        }

        // No file name validation

        val stickerPack = findPack(identifier)
        // A null pack, from an unknown identifier or a missing context, makes the method return
        // null.
        if (stickerPack != null && identifier == stickerPack.identifier) {
            // Offset 0 with UNKNOWN_LENGTH exposes the whole file behind getTrayImageUri.
            if (fileName == stickerPack.trayImageFile) {
                val parcelFileDescriptor = context!!.contentResolver
                    .openFileDescriptor(Uri.parse(stickerPack.getTrayImageUri(context!!)), "r")
                return AssetFileDescriptor(parcelFileDescriptor, 0, AssetFileDescriptor.UNKNOWN_LENGTH)
            } else {
                // This list comes straight from the DAO, without StickerUtils.filterStickers or
                // the synchronized helpers, so it can differ from what queryStickers lists.
                val stickerList = StickerDatabase.getDatabase(context!!).stickerDao()
                    .getStickersForPack(identifier)
                var foundSticker: Sticker? = null

                // Linear scan; when two stickers share a file name, the first one in DAO order is
                // served.
                for (stickerModel in stickerList) {
                    if (fileName == stickerModel.imageFileName) {
                        foundSticker = stickerModel
                        break
                    }
                }

                if (foundSticker != null) {
                    val stickerAssetUri = Uri.parse(foundSticker.getImageUri(context!!))
                    val parcelFileDescriptor =
                        context!!.contentResolver.openFileDescriptor(stickerAssetUri, "r")
                    return AssetFileDescriptor(parcelFileDescriptor, 0, AssetFileDescriptor.UNKNOWN_LENGTH)
                } else {
                    // A known pack with no sticker of that name gives null rather than an
                    // exception.
                    return null
                }
            }
        } else {
            return null
        }
    }

    private fun queryStickers(uri: Uri): Cursor {
        // The identifier is the last segment of stickers/<identifier>; each row gets the file name
        // and an empty emoji string.
        val identifier = uri.lastPathSegment
        val matrixCursor = MatrixCursor(arrayOf("sticker_file_name", "sticker_emoji"))
        val stickers = loadStickers(identifier)

        for (sticker in stickers) {
            matrixCursor.addRow(arrayOf(sticker.imageFileName, ""))
        }

        // Registers the cursor so observers of this URI are told when it is notified of a change.
        matrixCursor.setNotificationUri(context!!.contentResolver, uri)
        return matrixCursor
    }

    private fun buildCursor(uri: Uri, stickerPackList: List<StickerPack>): Cursor {
        // The eleven columns pair up by position with the eleven add calls below, so any new
        // column needs an add at the same index.
        val cursor = MatrixCursor(arrayOf("sticker_pack_identifier", "sticker_pack_name",
            "sticker_pack_publisher", "sticker_pack_icon", "android_play_store_link",
            "ios_app_download_link", "sticker_pack_publisher_email", "sticker_pack_publisher_website",
            "sticker_pack_privacy_policy_website", "sticker_pack_license_agreement_website", "image_data_version"))

        for (stickerPack in stickerPackList) {
            val builder = cursor.newRow()
            builder.add(stickerPack.identifier)
            builder.add(stickerPack.name)
            builder.add(stickerPack.publisher)
            // The icon column carries the tray file name, the same name openStickerFile matches
            // against trayImageFile.
            builder.add(stickerPack.trayImageFile)
            // The store link is the same for every pack, and the iOS link is always empty.
            builder.add("https://play.google.com/store/apps/details?id=com.dalneren.cut.paste.photo")
            builder.add("")
            builder.add(stickerPack.publisherEmail)
            builder.add(stickerPack.publisherWebsite)
            builder.add(stickerPack.privacyPolicyWebsite)
            builder.add(stickerPack.licenseAgreementWebsite)
            builder.add(stickerPack.imageDataVersion)
        }
        cursor.setNotificationUri(context!!.contentResolver, uri)
        return cursor
    }

    @Synchronized
    private fun findPack(identifier: String?): StickerPack? {
        val context: Context? = context
        var stickerPack: StickerPack? = null
        if (context != null) {
            val stickerRepository =
                AutoStickerRepositoryImp(StickerDatabase.getDatabase(context))
            stickerPack = stickerRepository.getStickerPack(identifier!!)
        }
        return stickerPack
    }

    @Synchronized
    private fun loadAllPacks(): List<StickerPack> {
        // context!! throws if this runs before the provider is attached to a context, as in the
        // background thread started by onCreate.
        val packsDatabase = StickerDatabase.getDatabase(context!!)
        val stickerRepository = AutoStickerRepositoryImp(packsDatabase)
        return stickerRepository.getStickerPacks()
    }

    @Synchronized
    private fun loadStickers(identifier: String?): List<Sticker> {
        val packsDatabase = StickerDatabase.getDatabase(context!!)
        val stickerRepository = AutoStickerRepositoryImp(packsDatabase)
        // The repository's list is passed through StickerUtils.filterStickers, so both the
        // registered asset paths and query results see only the filtered stickers.
        return StickerUtils.filterStickers(stickerRepository.getStickers(identifier!!))
    }
}
