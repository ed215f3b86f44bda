package model

import android.net.Uri

/** A sticker pack as the screens show it: its identifier, name and tray image (none before a sticker is added). */
data class StickerPack(val id: String, val name: String, val thumbnail: Uri?)
