/*
 * Shared id and premium flag, whether a collection is fetched or kept.
 */
package com.elvalia.stickerlibdata.data

/** A sticker collection, whether fetched or kept in the database. */
interface StickerCollection {
    val collectionId: Int
    val isPremium: Boolean
}
