/*
 * Lists the alignment, style and colour choices for a text; colorHex is the #RRGGBB string that
 * Color.parseColor turns into the paint colour.
 */
package textstyle

/** How a text's lines are aligned. */
enum class Alignment { CENTER, LEFT, RIGHT }

/** Whether a text is drawn plain or on a filled background. */
enum class TextStyle { NORMAL, BACKGROUND }

/** The colours a text can take. */
enum class TextColor(val colorHex: String) {
    WHITE("#FFFFFF"), BLACK("#000000"), RED("#F44336"), YELLOW("#FFEB3B"), GREEN("#4CAF50"), BLUE("#2196F3"), PINK("#E91E63")
}
