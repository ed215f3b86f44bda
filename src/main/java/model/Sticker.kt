package model

/** The screens' sticker is the database row, which knows its file. */
typealias Sticker = entity.Sticker
