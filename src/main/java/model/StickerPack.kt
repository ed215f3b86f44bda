/*
 * The screens' pack, built from the Room row by of.
 */
package model

import android.content.Context
import android.net.Uri
import entity.StickerPack as StickerPackEntity

/** A sticker pack as the screens show it: its identifier, name, tray image (none before a sticker is added) and author. */
data class StickerPack(val id: String, val name: String, val thumbnail: Uri?, val author: String? = null) {

    companion object {
        /**
         * A null name becomes "". With no tray file the thumbnail is null, rather than the folder
         * uri that the entity's getTrayImageUri gives.
         */
        fun of(context: Context, pack: StickerPackEntity) = StickerPack(
            pack.identifier,
            pack.name ?: "",
            pack.trayImageFile?.let { Uri.fromFile(StickerPackEntity.stickerFile(context, pack.identifier, it)) },
            pack.publisher
        )
    }
}
