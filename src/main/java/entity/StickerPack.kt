/*
 * A Room row for a pack, keyed by identifier, plus the rule for where its files sit on disk.
 * getTrayImageUri and Sticker's file helpers all call stickerFile, so changing it moves every
 * pack's files at once.
 */
package entity

import android.content.Context
import android.net.Uri

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey

import java.io.File

/**
 * A user-made WhatsApp sticker pack. Its tray image and sticker files are kept in the app's files
 * dir, in one folder per pack identifier (see stickerFile).
 */
@Entity(tableName = "tb_sticker_pack")
class StickerPack(
    @PrimaryKey
    val identifier: String,
    val name: String?,
    val publisher: String?,
    val trayImageFile: String?,
    @ColumnInfo(name = "image_data_version")
    val imageDataVersion: Int,
    // Milliseconds since the epoch. The newest pack is listed first.
    val createdDate: Long
) {

    // Not stored. The provider sends them to WhatsApp as empty values.
    @Ignore
    val publisherEmail: String = ""
    @Ignore
    val publisherWebsite: String = ""
    @Ignore
    val privacyPolicyWebsite: String = ""
    @Ignore
    val licenseAgreementWebsite: String = ""

    /**
     * A file:// uri. With no tray image it points at the pack's folder.
     */
    fun getTrayImageUri(context: Context): String {
        // trayImageFile is a file name only, resolved inside the pack's folder.
        return Uri.fromFile(stickerFile(context, identifier, trayImageFile.orEmpty())).toString()
    }

    companion object {
        /**
         * The one place that says where a pack's files live: filesDir/stickers/<identifier>/<fileName>.
         * The folder is not created here.
         */
        fun stickerFile(context: Context, identifier: String, fileName: String): File {
            // Identifier "p1" with "a.webp" gives filesDir/stickers/p1/a.webp. The identifier is
            // used unchanged as a folder name, so it must be a valid one.
            return File(File(File(context.filesDir, "stickers"), identifier), fileName)
        }
    }
}
