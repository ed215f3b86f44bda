/*
 * Builds a Retrofit StickerService once per process, using one shared OkHttp client, Gson parsing
 * and RxJava 2 call adapters.
 */
package com.elvalia.stickerlibdata.data.remote

import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

object ServiceProvider {

    /**
     * Ends with a slash, which Retrofit requires of a base URL so that relative endpoint paths
     * resolve below v2.
     */
    val API_URL = StickerApiHost.url() + "/stickerkeyboard/v2/"
    const val API_DIRECTORY_COLLECTIONS = "collection/"

    private val okhttpBuilder = OkHttpClient.Builder()

    private val stickerServiceBuilder = Retrofit.Builder()
        .client(okhttpBuilder.build())
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .addConverterFactory(GsonConverterFactory.create())
        .baseUrl(API_URL)
        .build()

    val stickerService: StickerService = stickerServiceBuilder.create(StickerService::class.java)
}
