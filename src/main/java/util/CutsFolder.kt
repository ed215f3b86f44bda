/*
 * Reads the app's saved cuts back from the media provider. listDated queries images in the Cuts
 * bucket, newest first, and list drops the dates. listByDay adds a day header before each run of
 * cuts from the same local day.
 */
package util

import android.content.ContentUris
import android.content.Context
import android.provider.MediaStore
import com.dalneren.cut.paste.photo.R
import model.CutHeader
import model.CutImage
import model.CutItem
import java.text.DateFormat
import java.util.Calendar
import java.util.Date

/** Where the app saves its cuts (Pictures/Cuts, through the media provider) and reading them back. */
object CutsFolder {

    const val RELATIVE_PATH = "Pictures/Cuts"
    const val BUCKET = "Cuts"

    /** A saved cut and when it was added (seconds since the epoch, as the media provider keeps it). */
    data class SavedCut(val image: CutImage, val dateAdded: Long)

    /** The saved cuts, newest first. Blocking: call it off the main thread. */
    fun list(context: Context): List<CutImage> = listDated(context).map { it.image }

    /** The saved cuts with their dates, newest first. Blocking: call it off the main thread. */
    fun listDated(context: Context): List<SavedCut> {
        val collection = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        val cuts = mutableListOf<SavedCut>()
        // A null cursor leaves the list empty. getLong(0) and getLong(1) rely on the column order
        // of the projection.
        context.contentResolver.query(
            collection,
            arrayOf(MediaStore.Images.Media._ID, MediaStore.Images.Media.DATE_ADDED),
            "${MediaStore.Images.Media.BUCKET_DISPLAY_NAME} = ?",
            arrayOf(BUCKET),
            "${MediaStore.Images.Media.DATE_ADDED} DESC"
        )?.use { cursor ->
            while (cursor.moveToNext()) {
                cuts += SavedCut(CutImage(ContentUris.withAppendedId(collection, cursor.getLong(0))), cursor.getLong(1))
            }
        }
        return cuts
    }

    /** The saved cuts, newest first, under a header for each day (today, yesterday, then the date). Blocking. */
    fun listByDay(context: Context): List<CutItem> {
        // today and yesterday are fixed once, before the loop, as local midnights to compare
        // against.
        val today = dayOf(System.currentTimeMillis())
        val yesterday = dayOf(System.currentTimeMillis(), -1)
        val items = mutableListOf<CutItem>()
        var lastDay: Long? = null
        for (cut in listDated(context)) {
            // DATE_ADDED is in seconds, hence the factor of 1000 to reach the milliseconds that
            // Calendar needs.
            val day = dayOf(cut.dateAdded * 1000)
            // Cuts arrive newest first, so a day's cuts sit next to each other and each day gets
            // one header. For example, two cuts from today and one from yesterday give Today, cut,
            // cut, Yesterday, cut.
            if (day != lastDay) {
                val title = when (day) {
                    today -> context.getString(R.string.all_works_today)
                    yesterday -> context.getString(R.string.all_works_yesterday)
                    else -> DateFormat.getDateInstance(DateFormat.MEDIUM).format(Date(cut.dateAdded * 1000))
                }
                items += CutHeader(title)
                lastDay = day
            }
            items += cut.image
        }
        return items
    }

    /** The start (local midnight) of the day of a moment, or of a day that many days away from it. */
    private fun dayOf(millis: Long, daysAway: Int = 0): Long = Calendar.getInstance().apply {
        timeInMillis = millis
        set(Calendar.HOUR_OF_DAY, 0)
        set(Calendar.MINUTE, 0)
        set(Calendar.SECOND, 0)
        set(Calendar.MILLISECOND, 0)
        // add carries into the month and year, so going back one day from the first day of a month
        // lands on the last day of the previous month.
        add(Calendar.DAY_OF_YEAR, daysAway)
    }.timeInMillis
}
