/*
 * A Room row for one sticker. Its file helpers all go through StickerPack.stickerFile, so sticker
 * paths follow the pack folder layout. getImageUri, getFile and getThumbnail name the same file,
 * as a string uri, a File and a Uri.
 */
package entity

import android.content.Context
import android.net.Uri

import java.io.File

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One sticker image of the pack packId. The file is imageFileName in that pack's folder.
 */
@Entity(tableName = "tb_sticker")
class Sticker(
    val imageFileName: String,
    // Order within the pack, lowest first.
    val position: Int,
    // Null until inserted, then set by SQLite.
    @PrimaryKey(autoGenerate = true)
    val id: Long? = null,
    val packId: String
) {

    /**
     * A file:// uri, in the same folder as the pack's tray image.
     */
    fun getImageUri(context: Context): String {
        return Uri.fromFile(StickerPack.stickerFile(context, packId, imageFileName)).toString()
    }

    fun getFile(context: Context): File = StickerPack.stickerFile(context, packId, imageFileName)

    /**
     * The thumbnail is the sticker's full image file, not a smaller copy.
     */
    fun getThumbnail(context: Context): Uri = Uri.fromFile(getFile(context))

    fun getImageName(): String = imageFileName

    /** No emojis are kept: the provider sends an empty emoji column. */
    fun getEmojis(): List<String> = emptyList()
}
