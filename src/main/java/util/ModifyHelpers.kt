package util

import android.graphics.RectF
import android.view.View
import androidx.fragment.app.Fragment
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import state.TextItem
import texts.TextSticker
import java.util.concurrent.atomic.AtomicInteger

/** Ids for the texts of the modify screen. */
object IdGenerator {
    private val last = AtomicInteger()
    fun next(): Int = last.incrementAndGet()
}

/** The text item behind a text on the result view. */
object TextItemMapper {
    fun map(sticker: TextSticker): TextItem = sticker.item
}

fun CompositeDisposable.addDisposable(disposable: Disposable) {
    add(disposable)
}

/** Runs the block when the value is null. */
inline fun <T> T?.ifNull(block: () -> Unit) {
    if (this == null) block()
}

fun Fragment.getScreenHeight(): Int = resources.displayMetrics.heightPixels

/** Sizes the view to the frame, kept within the given height. */
fun View.resizeToFrame(frame: RectF, maxHeight: Int) {
    layoutParams = layoutParams?.apply {
        width = frame.width().toInt()
        height = frame.height().toInt().coerceAtMost(maxHeight)
    }
}
