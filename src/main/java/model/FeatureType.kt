/*
 * Three values, one for each flow a picked picture can start.
 */
package model

/** What a picked picture is for: cutting, editing, or a sticker of a pack. */
enum class FeatureType {
    CUT, EDIT, STICKER
}
