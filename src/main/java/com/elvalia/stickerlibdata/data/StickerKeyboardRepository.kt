/*
 * Reads and refreshes categories through Room and the sticker server, always on the IO scheduler.
 * categories streams the kept table, refreshCategories replaces it from the server, and
 * stickerFiles resolves each of a category's collections to local files. A kept collection is
 * reused when both the reliability check and the database have it. Otherwise download fetches its
 * description, saves each image under the app's files folder and stores the entity. An error in
 * any step ends the returned stream with that error.
 */
package com.elvalia.stickerlibdata.data

import android.content.Context
import com.elvalia.stickerlibdata.data.common.model.CollectionMetadata
import com.elvalia.stickerlibdata.data.db.StickerKeyboardDatabase
import com.elvalia.stickerlibdata.data.db.category.StickerCategoryEntity
import com.elvalia.stickerlibdata.data.db.collection.DataReliabilityChecker
import com.elvalia.stickerlibdata.data.db.collection.LocalCollectionDataSource
import com.elvalia.stickerlibdata.data.db.collection.LocalSticker
import com.elvalia.stickerlibdata.data.db.collection.StickerCollectionEntity
import com.elvalia.stickerlibdata.data.preferences.StickerKeyboardPreferences
import com.elvalia.stickerlibdata.data.remote.ServiceProvider
import com.elvalia.stickerlibdata.data.remote.category.RemoteCategoryDataSource
import com.elvalia.stickerlibdata.data.remote.collection.RemoteCollectionDataSource
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File
import java.io.IOException

/**
 * The sticker keyboard's data: categories fetched from the sticker server and kept in the database, and each
 * collection's sticker images downloaded once into the app's files and kept with it, so that the keyboard
 * shows what it has kept when the server cannot be reached.
 */
internal class StickerKeyboardRepository(context: Context) {

    /**
     * The application context, so the repository keeps no activity alive.
     */
    private val appContext = context.applicationContext
    private val database = StickerKeyboardDatabase.getInstance(appContext)
    private val categoryDao = database.getStickerCategoryDao()
    private val collectionDao = database.getStickerCollectionDao()
    private val localCollections = LocalCollectionDataSource(collectionDao)
    private val reliabilityChecker = DataReliabilityChecker(collectionDao)
    private val preferences = StickerKeyboardPreferences(appContext)
    /**
     * One client for every image download; its calls are blocking and run on the IO thread of the
     * stream that makes them.
     */
    private val client = OkHttpClient()

    /** The kept categories in tab order, again after each change. */
    fun categories(): Flowable<List<StickerCategoryEntity>> =
        categoryDao.getStickerCategories().map { list -> list.sortedBy { it.categoryIndex } }
            .subscribeOn(Schedulers.io())

    /** Fetches the categories and keeps them in place of the old ones; on an error the kept ones stay. */
    fun refreshCategories(): Completable =
        Observable.defer { RemoteCategoryDataSource(ServiceProvider.stickerService).fetchStickerCategories() }
            .lastOrError()
            .doOnSuccess { remote ->
                categoryDao.clearAndInsertCategories(remote.map { it.toEntity() })
                // Clear and insert share one transaction, and the update time is written only
                // after they succeed.
                preferences.setServiceUpdateTime(System.currentTimeMillis())
            }
            .ignoreElement()
            .subscribeOn(Schedulers.io())

    /** The image files of the stickers of a category's collections, in order. */
    fun stickerFiles(category: StickerCategoryEntity): Single<List<String>> =
        Observable.fromIterable(category.collectionMetadataList)
            .concatMapSingle { collection(it) }
            .toList()
            .map { collections -> collections.flatMap { it.collectionStickers.mapNotNull(LocalSticker::filePath) } }
            .subscribeOn(Schedulers.io())

    /** A kept collection whose files are all there, else the collection fetched, downloaded and kept. */
    private fun collection(metadata: CollectionMetadata): Single<StickerCollectionEntity> =
        reliabilityChecker.isCollectionReliable(metadata.collectionId).flatMap { reliable ->
            if (reliable && collectionDao.isCollectionExist(metadata.collectionId) > 0) {
                collectionDao.getStickerCollection(metadata.collectionId).firstOrError()
            } else {
                download(metadata)
            }
        }

    private fun download(metadata: CollectionMetadata): Single<StickerCollectionEntity> =
        Single.defer { RemoteCollectionDataSource(ServiceProvider.stickerService).fetchCollection(metadata) }
            .map { remote ->
                val folder = File(appContext.filesDir, "stickerkeyboard/${remote.collectionId}").apply { mkdirs() }
                val stickers = remote.collectionStickers.mapIndexed { index, sticker ->
                    val file = File(folder, "$index.png")
                    // A blocking download inside map: an IOException here fails the Single before
                    // anything reaches the database, while files already written stay on disk.
                    downloadFile(sticker.stickerUrl, file)
                    LocalSticker(sticker.stickerUrl, file.path)
                }
                StickerCollectionEntity(
                    remote.collectionId, remote.isPremium, remote.collectionName, stickers,
                    remote.availableAppTypes, remote.localeNames, 1
                )
            }
            .flatMap { entity -> localCollections.saveCollection(entity).map { entity } }

    /** Saves the image at [url] (whole, or relative to the API address) as [file]. */
    private fun downloadFile(url: String, file: File) {
        // Resolving against the API address lets a full address stay as given while a relative
        // path is taken relative to the API address. HttpUrl.get throws if API_URL itself does not
        // parse.
        val address = HttpUrl.get(ServiceProvider.API_URL).resolve(url) ?: throw IOException("Bad sticker address: $url")
        client.newCall(Request.Builder().url(address).build()).execute().use { response ->
            val body = response.body()
            // A failed status or a missing body throws, which fails the enclosing download.
            if (!response.isSuccessful || body == null) throw IOException("Sticker ${response.code()}: $url")
            // use closes both the file and the response even when copying throws.
            file.outputStream().use { body.byteStream().copyTo(it) }
        }
    }
}
