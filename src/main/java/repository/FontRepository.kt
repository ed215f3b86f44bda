package repository

import android.content.Context
import model.FontItem

/** The fonts under the app's assets/fonts, by file name. */
object FontRepository {
    fun fonts(context: Context): List<FontItem> =
        (context.assets.list("fonts") ?: emptyArray()).sorted().map { FontItem("fonts/$it") }
}
