/*
 * Builds the NavDirections values that a navigation controller takes to leave the home screen.
 * Each companion factory wraps its arguments in a private data class. That class's actionId comes
 * from NavActionIds, and its arguments getter packs the values into a Bundle under fixed string
 * keys, which the destination must read by the same names. Because these are data classes, two
 * directions built from equal arguments compare equal.
 */
package com.dalneren.cut.paste.photo.ui.fragment

import android.os.Bundle
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import res.NavActionIds

/**
 * The private constructor leaves the companion factories as the only way to obtain directions.
 */
class HomeFragmentDirections private constructor() {

    private data class ActionHomeFragmentToFoldersFragment(
        val featureType: String,
        val firstCut: String = "",
        val stickerPackId: String = "",
        val stickerPosition: Int = 1,
        val isNewCutForEdit: Boolean = false
    ) : NavDirections {
        override val actionId: Int = NavActionIds.actionHomeFragmentToFoldersFragment

        /**
         * A fresh Bundle is built on every read, so changing a returned bundle never alters the
         * directions object.
         */
        override val arguments: Bundle
            get() = Bundle().apply {
                putString("featureType", featureType)
                putString("firstCut", firstCut)
                putString("stickerPackId", stickerPackId)
                putInt("stickerPosition", stickerPosition)
                putBoolean("isNewCutForEdit", isNewCutForEdit)
            }
    }
    /**
     * Carries the same fields, defaults and keys as the class above and differs only in actionId,
     * so both destinations receive identical argument sets.
     */
    private data class ActionHomeFragmentToFoldersFragmentPop(
        val featureType: String,
        val firstCut: String = "",
        val stickerPackId: String = "",
        val stickerPosition: Int = 1,
        val isNewCutForEdit: Boolean = false
    ) : NavDirections {
        override val actionId: Int = NavActionIds.actionHomeFragmentToFoldersFragmentPop

        override val arguments: Bundle
            get() = Bundle().apply {
                putString("featureType", featureType)
                putString("firstCut", firstCut)
                putString("stickerPackId", stickerPackId)
                putInt("stickerPosition", stickerPosition)
                putBoolean("isNewCutForEdit", isNewCutForEdit)
            }
    }

    private data class ActionHomeFragmentToStickerPackDetailFragment(
        val packId: String
    ) : NavDirections {
        override val actionId: Int = NavActionIds.actionHomeFragmentToStickerPackDetailFragment
        override val arguments: Bundle
            get() = Bundle().apply {
                putString("packId", packId)
            }
    }

    companion object {
        /**
         * The defaults repeat the data class defaults. For example, passing only featureType "x"
         * yields a bundle with firstCut "", stickerPackId "", stickerPosition 1 and
         * isNewCutForEdit false.
         */
        fun actionHomeFragmentToFoldersFragment(
            featureType: String,
            firstCut: String = "",
            stickerPackId: String = "",
            stickerPosition: Int = 1,
            isNewCutForEdit: Boolean = false
        ): NavDirections =
            ActionHomeFragmentToFoldersFragment(
                featureType,
                firstCut,
                stickerPackId,
                stickerPosition,
                isNewCutForEdit
            )

        fun actionHomeFragmentToFoldersFragmentPop(
            featureType: String,
            firstCut: String = "",
            stickerPackId: String = "",
            stickerPosition: Int = 1,
            isNewCutForEdit: Boolean = false
        ): NavDirections =
            ActionHomeFragmentToFoldersFragmentPop(
                featureType,
                firstCut,
                stickerPackId,
                stickerPosition,
                isNewCutForEdit
            )
        fun actionHomeFragmentToStickerPackDetailFragment(packId: String): NavDirections = ActionHomeFragmentToStickerPackDetailFragment(
            packId
        )

        /**
         * This action carries no arguments, so ActionOnlyNavDirections supplies just the id and an
         * empty Bundle.
         */
        fun actionHomeFragmentToStickerPacksFragment(): NavDirections =
            ActionOnlyNavDirections(NavActionIds.actionHomeFragmentToStickerPacksFragment)
    }
}
