/*
 * A sticker kept inside a stored collection, holding its URL and a local file path that may be
 * null.
 */
package com.elvalia.stickerlibdata.data.db.collection

import com.elvalia.stickerlibdata.data.Sticker

internal data class LocalSticker(
    var stickerUrl: String = "",
    var filePath: String? = ""
) : Sticker()
