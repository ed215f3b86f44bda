/*
 * Reads the host on every call instead of caching it, so setting the property later changes the
 * next result.
 */
package com.elvalia.stickerlibdata.data.remote

import utils.AppInitializer
import com.dalneren.cut.paste.photo.R

/**
 * The sticker server's address (scheme, host and port), a setting: the system property [PROPERTY] when set,
 * else the app's `sticker_api_host` string. The start and the tests set the property to their local server.
 */
object StickerApiHost {

    const val PROPERTY = "sticker.api.host"

    fun url(): String =
        System.getProperty(PROPERTY) ?: AppInitializer.application.getString(R.string.sticker_api_host)
}
