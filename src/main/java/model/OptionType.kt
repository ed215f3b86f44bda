package model

/** The panel the modify screen shows: the options row, or one tool's panel. */
enum class OptionType { OPTION, MODIFY, AUTO_ERASE, OFFSET, TEXT, EMOJI, BORDER }
