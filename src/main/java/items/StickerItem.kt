/*
 * Both aliases name model.StickerPack, for the two chooser roles the screens use.
 */
package items

/** A pack offered in a pack chooser (the sticker cut screen's, the pack screen's duplicate and move). */
typealias StickerItem = model.StickerPack

typealias PackSummary = model.StickerPack
