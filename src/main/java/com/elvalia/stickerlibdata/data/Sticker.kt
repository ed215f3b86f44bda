package com.elvalia.stickerlibdata.data

/**
 * A sticker of a collection, as the server names it ([remote.model.RemoteSticker]) or as it is kept on the device
 * ([db.collection.LocalSticker]).
 */
abstract class Sticker
