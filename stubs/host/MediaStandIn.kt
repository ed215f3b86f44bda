// Stand-in for Android's media provider (authority "media"), which the host phone supplies and Robolectric
// lacks. Registered by the start and the tests, never by the app's manifest. It keeps images in a real
// SQLite table (_id, _data, _display_name, relative_path, bucket_display_name, date_added, mime_type) and
// their bytes in files, and answers query, insert, openFile, delete and the delete request.
package stubs.host

import android.app.PendingIntent
import android.content.ClipData
import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.os.Bundle
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import java.io.File

class MediaStandIn : ContentProvider() {

    private lateinit var db: SQLiteDatabase
    private lateinit var root: File

    override fun onCreate(): Boolean {
        root = File(context!!.cacheDir, "media-standin")
        // Rows are kept in memory, so nothing outlasts this provider object, unlike Android's
        // media provider, which keeps its index on disk.
        db = SQLiteDatabase.create(null)
        db.execSQL(
            "CREATE TABLE images (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, _display_name TEXT, " +
                "relative_path TEXT, bucket_display_name TEXT, date_added INTEGER, mime_type TEXT)"
        )
        instance = this
        return true
    }

    private fun idOf(uri: Uri): String? = uri.lastPathSegment?.takeIf { s -> s.all { it.isDigit() } }

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor {
        // No thumbnails are kept: readers fall back to the image itself.
        if ("thumbnails" in uri.pathSegments) return MatrixCursor(projection ?: arrayOf(MediaStore.MediaColumns._ID))
        val id = idOf(uri)
        val where = listOfNotNull(selection?.let { "($it)" }, id?.let { "_id = ?" }).joinToString(" AND ").ifEmpty { null }
        val args = (selectionArgs?.toList() ?: emptyList()) + listOfNotNull(id)
        return db.query("images", projection, where, args.toTypedArray().ifEmpty { null }, null, null, sortOrder)
    }

    /**
     * The uri's collection is ignored: every row goes into the one images table and comes back as
     * an image uri, whereas Android's provider uses the collection the uri names.
     */
    override fun insert(uri: Uri, values: ContentValues?): Uri {
        val row = ContentValues(values ?: ContentValues())
        val relativePath = (row.getAsString(MediaStore.MediaColumns.RELATIVE_PATH) ?: "Pictures").trimEnd('/')
        val name = row.getAsString(MediaStore.MediaColumns.DISPLAY_NAME) ?: "${System.currentTimeMillis()}.png"
        val file = File(File(root, relativePath), name)
        file.parentFile!!.mkdirs()
        file.createNewFile()
        row.put(MediaStore.MediaColumns.RELATIVE_PATH, "$relativePath/")
        row.put(MediaStore.MediaColumns.DISPLAY_NAME, name)
        row.put(MediaStore.MediaColumns.DATA, file.absolutePath)
        row.put(MediaStore.MediaColumns.BUCKET_DISPLAY_NAME, relativePath.substringAfterLast('/'))
        if (!row.containsKey(MediaStore.MediaColumns.DATE_ADDED)) row.put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000)
        // Other columns, such as IS_PENDING, are dropped here, while Android's provider stores
        // them.
        row.keySet().retainAll(COLUMNS)
        val id = db.insert("images", null, row)
        return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id)
    }

    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor {
        val path = query(uri, arrayOf(MediaStore.MediaColumns.DATA), null, null, null).use {
            if (it.moveToFirst()) it.getString(0) else throw java.io.FileNotFoundException(uri.toString())
        }
        return ParcelFileDescriptor.open(File(path), ParcelFileDescriptor.parseMode(mode))
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int {
        var count = 0
        query(uri, arrayOf(MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA), selection, selectionArgs, null).use {
            while (it.moveToNext()) {
                File(it.getString(1)).delete()
                count += db.delete("images", "_id = ?", arrayOf(it.getLong(0).toString()))
            }
        }
        if (count > 0) context!!.contentResolver.notifyChange(uri, null)
        return count
    }

    /**
     * Nothing is updated and 0 is returned, unlike Android's provider, which writes the values to
     * the matching rows.
     */
    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?) = 0

    override fun getType(uri: Uri): String? =
        query(uri, arrayOf(MediaStore.MediaColumns.MIME_TYPE), null, null, null).use { if (it.moveToFirst()) it.getString(0) else null }

    /** MediaStore.createDeleteRequest: keeps the uris until the user answers, and hands back the request's intent. */
    override fun call(method: String, arg: String?, extras: Bundle?): Bundle? {
        // Other calls, such as a write or trash request, get null here, while Android's provider
        // answers them.
        if (method != MediaStore.CREATE_DELETE_REQUEST_CALL) return null
        val clip = extras?.getParcelable<ClipData>("clip_data")
        pendingDelete = (0 until (clip?.itemCount ?: 0)).map { clip!!.getItemAt(it).uri }
        val intent = Intent(ACTION_CONFIRM_DELETE).setPackage(context!!.packageName)
        val request = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE)
        return Bundle().apply { putParcelable(MediaStore.EXTRA_RESULT, request) }
    }

    /** Adds a picture file as an image of the given folder (relative path), as a camera or download would. */
    fun addImage(source: File, relativePath: String, dateAdded: Long): Uri {
        val uri = insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, source.name)
            put(MediaStore.MediaColumns.RELATIVE_PATH, relativePath)
            put(MediaStore.MediaColumns.MIME_TYPE, if (source.name.endsWith(".png")) "image/png" else "image/jpeg")
            put(MediaStore.MediaColumns.DATE_ADDED, dateAdded)
        })
        openFile(uri, "w").use { pfd -> ParcelFileDescriptor.AutoCloseOutputStream(pfd).use { source.inputStream().copyTo(it) } }
        return uri
    }

    /** The file a picture is kept in. */
    fun pathOf(uri: Uri): String =
        query(uri, arrayOf(MediaStore.MediaColumns.DATA), null, null, null).use { it.moveToFirst(); it.getString(0) }

    /** The user's answer to the last delete request: the files go only when it is confirmed. */
    fun answerDeleteRequest(confirm: Boolean): Boolean {
        val uris = pendingDelete
        pendingDelete = emptyList()
        if (confirm) uris.forEach { delete(it, null, null) }
        return confirm && uris.isNotEmpty()
    }

    companion object {
        const val ACTION_CONFIRM_DELETE = "stubs.host.media.CONFIRM_DELETE"
        private val COLUMNS = setOf("_data", "_display_name", "relative_path", "bucket_display_name", "date_added", "mime_type")

        /** The registered provider (one per run). */
        lateinit var instance: MediaStandIn
            private set

        private var pendingDelete: List<Uri> = emptyList()
    }
}
