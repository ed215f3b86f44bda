/*
 * Holds the one menu resource id, used to inflate the sticker pack detail menu.
 */
package res

import com.dalneren.cut.paste.photo.R

object MenuResources {
    val STICKER_PACK_DETAIL = R.menu.sticker_pack_detail
}
