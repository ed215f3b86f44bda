/*
 * Fragment extensions that add or remove the sticker keyboard as a child fragment, found again by
 * one tag.
 */
package keyboard

import android.view.ViewGroup
import androidx.fragment.app.Fragment
import net.elvalia.stickerkeyboardlib.ui.keyboard.StickerKeyboardFragment

private const val STICKER_KEYBOARD_TAG = "sticker_keyboard"

/**
 * Shows the sticker keyboard in this fragment's view [containerId] (or hands the one shown the new arguments):
 * a tapped sticker goes onto [stickerContainer]; [onClose] runs when the keyboard closes itself.
 */
fun Fragment.openStickerKeyboard(stickerContainer: ViewGroup, containerId: Int, onClose: () -> Unit) {
    // A keyboard already shown is reused, so opening twice does not stack two. commitNow adds it
    // at once, so the next lookup by tag finds it.
    val keyboard = childFragmentManager.findFragmentByTag(STICKER_KEYBOARD_TAG) as? StickerKeyboardFragment
        ?: StickerKeyboardFragment().also {
            childFragmentManager.beginTransaction().replace(containerId, it, STICKER_KEYBOARD_TAG).commitNow()
        }
    keyboard.stickerContainer = stickerContainer
    keyboard.onClose = onClose
}

/** Takes the sticker keyboard away, if shown. */
fun Fragment.closeStickerKeyboard() {
    val keyboard = childFragmentManager.findFragmentByTag(STICKER_KEYBOARD_TAG) ?: return
    // commitNow removes it at once, so a following open builds a fresh one.
    childFragmentManager.beginTransaction().remove(keyboard).commitNow()
}
