package model

/** The file formats the editor saves in. */
enum class SaveFormat { PNG, JPEG }
