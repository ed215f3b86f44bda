/*
 * A FrameLayout overlay that edits one TextItem held in binding.layer through data binding.
 * Typing, picking a font or color, and toggling alignment or background each replace binding.layer
 * with a copy, then call executePendingBindings so the layout refreshes at once. Apply checks the
 * text, passes the current layer to the apply listener, then hide() resets the layer. Cancel calls
 * its listener and then hides. Window insets, set up on the first attach, show the font and color
 * lists only while the keyboard is visible and move the colors list above it.
 */
package com.dalneren.cut.paste.photo.views

import com.dalneren.cut.paste.photo.R
import databinding.ViewAddTextControllerBinding
import textstyle.Alignment
import textstyle.TextColor
import textstyle.TextStyle
import model.FontItem
import adapter.ColorAdapter
import adapter.FontAdapter
import colorpalette.ColorPalette
import repository.FontRepository
import util.SnackbarUtils
import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import state.TextItem

class AddTextControllerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private var onCancelListener: (() -> Unit)? = null
    private var onApplyListener: ((TextItem) -> Unit)? = null
    private var onKeyboardVisibilityListener: ((Boolean) -> Unit)? = null

    /**
     * Guards onAttachedToWindow so the insets listener is installed only on the first attach;
     * nothing resets it on detach.
     */
    private var attached = false

    /**
     * The color the user chose while in BACKGROUND style, where the layer's own textColor holds a
     * derived color; toggleBackground reads it back when leaving that style.
     */
    private var textColor: TextColor = TextColor.WHITE
    /**
     * Set when toggleBackground enters BACKGROUND; the next toggle to another style uses textColor
     * once and clears the flag.
     */
    private var colorPending = false

    private val fontAdapter by lazy { createFontAdapter(context) }
    private val colorAdapter by lazy { createColorAdapter() }

    val binding: ViewAddTextControllerBinding = ViewAddTextControllerBinding.inflate(
        LayoutInflater.from(context), this, true
    )

    init {
        // Starts hidden, and resetStyle gives binding.layer a fresh TextItem, so the text watcher
        // and the style toggles have a layer to copy from.
        hide()

        // Each text edit copies the current layer with the new text; while binding.layer is null
        // it stays null.
        binding.editTextNewText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                binding.layer = binding.layer?.copy(text = s.toString())
                binding.executePendingBindings()
            }
        })

        binding.colorAdapter = colorAdapter
        binding.fontAdapter = fontAdapter
        // selectCurrentStyle looks up font indexes in a second FontRepository.fonts(context) list
        // and selects them here, so the two lists are expected to share one order.
        fontAdapter.setItems(FontRepository.fonts(context))

        binding.cancelButton.setOnClickListener { onCancelClick() }
        binding.textClickView.setOnClickListener { onTextClick() }
        binding.alignButton.setOnClickListener { onAlignClick() }
        binding.applyButton.setOnClickListener { onApplyClick() }
        binding.backgroundButton.setOnClickListener { onBackgroundClick() }
    }

    private fun createFontAdapter(context: Context): FontAdapter = FontAdapter().apply {
        setOnFontPicked { font -> onFontPicked(context, font) }
    }

    private fun createColorAdapter(): ColorAdapter = ColorAdapter().apply {
        setOnColorPicked { color -> onColorPicked(color) }
    }

    private fun onAlignClick() {
        toggleAlignment()
    }

    private fun onApplyClick() {
        // Invalid text leaves the editor open with the layer untouched.
        if (!isTextValid()) return
        // The listener must run before hide(), because hide() replaces binding.layer with a fresh
        // TextItem.
        binding.layer?.let { onApplyListener?.invoke(it) }
        hide()
    }

    private fun onBackgroundClick() {
        toggleBackground()
    }

    private fun onCancelClick() {
        // The cancel listener runs while the edited layer is still in place; hide() then discards
        // it.
        onCancelListener?.invoke()
        hide()
    }

    private fun resetStyle() {
        binding.layer = TextItem()
        binding.executePendingBindings()
    }

    /**
     * hide() clears focus, so tapping the text area restores editing focus and opens the keyboard.
     */
    private fun onTextClick() {
        binding.editTextNewText.apply {
            isEnabled = true
            requestFocus()
        }
        showKeyboard()
    }

    private fun showKeyboard() {
        val inputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
        inputMethodManager?.showSoftInput(binding.editTextNewText, InputMethodManager.SHOW_IMPLICIT)
    }

    /**
     * Highlights the adapter entries that match an existing layer. The color index from
     * indexOfFirst goes to colorAdapter.select even when it is -1, while a font index of -1 is
     * skipped.
     */
    private fun selectCurrentStyle(currentLayer: TextItem) {
        val currentColorIndex = ColorPalette.colors().indexOfFirst { it.color == currentLayer.textColor }
        colorAdapter.select(currentColorIndex)

        val currentFontIndex = FontRepository.fonts(context)
            .indexOfFirst { it.assetPath == currentLayer.font?.assetPath }

        if (currentFontIndex != -1) {
            fontAdapter.select(currentFontIndex)
        }
    }

    // region insets handling

    /**
     * Sets up IME insets handling: the styling options are shown only while the keyboard is visible
     * and the colors list is moved above it.
     */
    private fun setupInsets() {
        ViewCompat.setOnApplyWindowInsetsListener(binding.root) { v, insets ->
            applyInsets(v, insets)
        }
        requestInsetsWhenAttached(binding.root)
    }

    private fun applyInsets(
        v: View,
        insets: WindowInsetsCompat
    ): WindowInsetsCompat {
        // Only the part of the keyboard above the navigation bar becomes the margin. Example: IME
        // bottom 900 and nav bar 120 give 780. If the IME inset is 100 against a nav bar of 120,
        // the full 100 is used.
        val imeVisible = insets.isVisible(WindowInsetsCompat.Type.ime())
        val imeHeight = insets.getInsets(WindowInsetsCompat.Type.ime()).bottom
        val navHeight = insets
            .getInsets(WindowInsetsCompat.Type.navigationBars()).bottom
        val imeMargin = if (imeVisible) {
            if (imeHeight > navHeight) imeHeight - navHeight else imeHeight
        } else 0
        // The font and color lists are shown only while the keyboard is up and are removed from
        // layout while it is hidden.
        val newVisibilityBasedOnIme = if (imeVisible) View.VISIBLE else View.GONE
        binding.apply {
            fontRecyclerView.visibility = newVisibilityBasedOnIme
            textColorsRecyclerView.visibility = newVisibilityBasedOnIme
        }
        // move colors recyclerview on top of keyboard
        (binding.textColorsRecyclerView.layoutParams as ConstraintLayout.LayoutParams).apply {
            bottomMargin = if (imeVisible) imeMargin.coerceAtLeast(0) else 0
            binding.textColorsRecyclerView.layoutParams = this
        }
        // Called on every insets dispatch, so the listener may get the same visibility several
        // times in a row.
        onKeyboardVisibilityListener?.invoke(imeVisible)
        // The insets are returned unconsumed, so child views still receive them.
        return insets
    }

    /**
     * A one-shot listener that removes itself on the first attach and then asks for an insets
     * pass, because insets are only dispatched to attached views.
     */
    class AttachInsetsListener : View.OnAttachStateChangeListener {
        override fun onViewAttachedToWindow(view: View) { // insets are available now
            view.removeOnAttachStateChangeListener(this)
            ViewCompat.requestApplyInsets(view)
        }

        override fun onViewDetachedFromWindow(view: View) {}
    }

    private fun requestInsetsWhenAttached(view: View) {
        if (view.isAttachedToWindow) {
            ViewCompat.requestApplyInsets(view) // insets are already available
        } else { // insets are not available yet
            view.addOnAttachStateChangeListener(AttachInsetsListener())
        }

    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (attached) return
        attached = true
        setupInsets()
    }

    // endregion

    private fun onColorPicked(color: TextColor) {
        // In BACKGROUND style the picked color is stored in textColor and becomes the parsed
        // backgroundColor, and the text takes SnackbarUtils.backgroundTextColor of it. In any
        // other style the text takes the picked color and backgroundColor is 0, which is
        // transparent.
        val coloredLayer = binding.layer?.copy(textColor = color)
        binding.layer = if (coloredLayer != null && coloredLayer.style == TextStyle.BACKGROUND) {
            textColor = color
            coloredLayer.copy(
                textColor = SnackbarUtils.backgroundTextColor(coloredLayer.textColor),
                contrastColor = SnackbarUtils.contrastColor(coloredLayer.textColor),
                backgroundColor = Color.parseColor(color.colorHex)
            )
        } else {
            coloredLayer?.copy(
                textColor = color,
                contrastColor = SnackbarUtils.contrastColor(color),
                backgroundColor = 0
            )
        }

        binding.executePendingBindings()
    }

    private fun onFontPicked(context: Context, font: FontItem) {
        val currentLayer = binding.layer
        // The typeface is loaded from assets on every pick and set on the picked FontItem itself
        // before the copy.
        val loadedTypeface = Typeface.createFromAsset(context.assets, font.assetPath)
        binding.layer = currentLayer
            ?.copy(
                font = font.apply {
                    typeface = loadedTypeface
                }
            )
        binding.executePendingBindings()
    }

    private fun toggleAlignment() {
        val currentAlignment = binding.layer?.alignment ?: Alignment.CENTER
        // Moves to the next Alignment constant and wraps with modulo. With three constants, index
        // 2 gives (2 + 1) % 3 = 0. A null layer counts as CENTER.
        val nextIndex = (Alignment.values().indexOf(currentAlignment) + 1) % Alignment.values().size
        val nextAlignment = Alignment.values()[nextIndex]
        binding.layer = binding.layer?.copy(alignment = nextAlignment)
        binding.executePendingBindings()
    }

    private fun toggleBackground() {
        val currentBackgroundState = binding.layer?.style
        // Cycles TextStyle the same way, and a null style counts as NORMAL.
        val nextIndex = (TextStyle.values().indexOf(currentBackgroundState ?: TextStyle.NORMAL) + 1) % TextStyle.values().size
        val nextState = TextStyle.values()[nextIndex]

        val styledLayer = binding.layer?.copy(style = nextState)

        binding.layer = if (
            styledLayer != null && styledLayer.style == TextStyle.BACKGROUND
        ) {
            // Entering BACKGROUND stores the layer's current text color and fills the background
            // with it, while the text switches to the derived background text color.
            colorPending = true
            textColor = styledLayer.textColor
            styledLayer.copy(
                textColor = SnackbarUtils.backgroundTextColor(styledLayer.textColor),
                contrastColor = SnackbarUtils.contrastColor(styledLayer.textColor),
                backgroundColor = Color.parseColor(textColor.colorHex)
            )
        } else {
            // For any style other than BACKGROUND, the stored color is used once if one is
            // pending; otherwise the layer keeps its own color. WHITE applies only when the layer
            // is null, and the result is still null then.
            val color = if (colorPending) {
                colorPending = false
                textColor
            } else {
                styledLayer?.textColor ?: TextColor.WHITE
            }
            styledLayer?.copy(
                textColor = color,
                contrastColor = SnackbarUtils.contrastColor(color),
                backgroundColor = 0
            )
        }
        binding.executePendingBindings()
    }

    private fun isTextValid(): Boolean {
        // Text that is empty or only whitespace shows a snackbar and blocks apply.
        if (binding.editTextNewText.text?.trim().isNullOrEmpty()) {
            SnackbarUtils.showSnackbar(
                rootView = binding.root,
                message = context.getString(R.string.text_required),
            )
            return false
        }

        // The length check counts the untrimmed text, so 30 or more characters fail and 29 is the
        // most accepted. For example, "  abc" counts as 5.
        if (
            binding.editTextNewText.text?.trim()?.isNotEmpty() == true
            && binding.editTextNewText.text!!.length >= 30
        ) {
            val toast = Toast.makeText(
                context,
                context.getString(R.string.text_too_long, 30),
                Toast.LENGTH_SHORT
            )
            // The toast is centered and shifted 100 pixels down on the y axis.
            toast.setGravity(Gravity.CENTER, 0, 100)
            toast.show()
            return false
        }

        return true
    }

    // region Public API

    fun resetSelection() {
        // Selects the first entry in both adapters.
        fontAdapter.select(0)
        colorAdapter.select(0)
    }

    /**
     * selectCurrentStyle runs only for an existing layer, so a new text keeps whatever adapter
     * selections came before. The keyboard opens only if focus is granted, and the cursor moves to
     * the end of any existing text.
     */
    fun showEditor(currentLayer: TextItem? = null) {
        this.visibility = View.VISIBLE
        currentLayer?.let { selectCurrentStyle(it) }
        binding.layer = currentLayer ?: TextItem()
        binding.executePendingBindings()
        binding.editTextNewText.apply {
            isEnabled = true
            if (requestFocus()) { // If focus was granted, then show the keyboard
                showKeyboard()
            }
            text?.let { setSelection(it.length) }
        }
    }

    /** Opens the editor on a new text. */
    fun show() = showEditor()

    /** Opens the editor on a text of the result. */
    fun show(textItem: TextItem) = showEditor(textItem)

    /** Drops the edit in progress. */
    fun discardChanges() = resetStyle()

    fun setOnApplyListener(onApplyClicked: (TextItem) -> Unit) {
        this.onApplyListener = onApplyClicked
    }

    @JvmName("setOnCancelClickListener")
    fun setOnCancelListener(onCancelClicked: () -> Unit) {
        this.onCancelListener = onCancelClicked
    }

    fun setOnKeyboardVisibilityChangeListener(onKeyboardVisibilityChanged: (Boolean) -> Unit) {
        this.onKeyboardVisibilityListener = onKeyboardVisibilityChanged
    }

    /**
     * Hiding also resets binding.layer to a fresh TextItem, so the next open starts clean. Any
     * exception is printed and swallowed, and the steps after the failing one are skipped.
     */
    fun hide() {
        try {
            this@AddTextControllerView.visibility = View.GONE
            resetStyle()
            binding.editTextNewText.clearFocus()
            hideKeyboard()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun hideKeyboard() {
        // Focus is cleared before the keyboard is hidden, using the edit field's window token.
        binding.editTextNewText.clearFocus()
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
        imm?.hideSoftInputFromWindow(binding.editTextNewText.windowToken, 0)
    }

    // endregion
}
