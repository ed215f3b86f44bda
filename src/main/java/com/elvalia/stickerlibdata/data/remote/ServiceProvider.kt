package com.elvalia.stickerlibdata.data.remote

import Ma.z_2
import hb.u_2
import ib.h_2
import jb.a_2
import s5.b_2

object ServiceProvider {

    /**
     * Ends with a slash, so relative paths such as API_DIRECTORY_COLLECTIONS can be appended
     * directly.
     */
    val API_URL = b_2.a.a() + "/stickerkeyboard/v2/"
    const val API_DIRECTORY_COLLECTIONS = "collection/"

    private val okhttpBuilder = z_2.a_2()

    private val stickerServiceBuilder = u_2.b_2()
        .g(okhttpBuilder.b())
        .a(h_2.d())
        .b(a_2.f())
        .d(API_URL)
        .e()

    /**
     * Created once, when the object is first accessed, and shared by every data source.
     */
    val stickerService: StickerService = stickerServiceBuilder.b(StickerService::class.java)
}
