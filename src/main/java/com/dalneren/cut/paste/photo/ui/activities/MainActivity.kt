/*
 * Inflates activity_main, whose NavHostFragment runs the navigation, and on a fresh start turns
 * boolean flags in the launch intent into one jump away from home. The first true flag in the
 * order checked wins, and each maps to a HomeFragmentDirections action with its arguments.
 */
package com.dalneren.cut.paste.photo.ui.activities

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import com.dalneren.cut.paste.photo.R
import com.dalneren.cut.paste.photo.ui.fragment.HomeFragmentDirections

/**
 * The launcher: hosts the navigation graph (home, folders, images, sticker packs, pack detail) and opens
 * the screen its callers ask for through the intent's extras.
 */
class MainActivity : AppCompatActivity() {

    /**
     * Looked up on each access, so it works only after setContentView has added the host.
     */
    val navController: NavController
        get() = (supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).navController

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // Skipped after recreation, since the restored back stack already holds that screen and
        // navigating again would stack a second copy.
        if (savedInstanceState == null) openRequestedScreen()
    }

    private fun openRequestedScreen() {
        val extras = intent.extras ?: return
        val directions = when {
            extras.getBoolean("openEditNew") -> HomeFragmentDirections.actionHomeFragmentToFoldersFragment(
                "EDIT", firstCut = extras.getString("firstCut") ?: ""
            )
            extras.getBoolean("openCutNew") -> HomeFragmentDirections.actionHomeFragmentToFoldersFragment("CUT")
            // Without a stickerPackId this gives null, so no later flag is tried and home stays
            // shown.
            extras.getBoolean("openStickerPack") -> extras.getString("stickerPackId")?.let {
                HomeFragmentDirections.actionHomeFragmentToStickerPackDetailFragment(it)
            }
            extras.getBoolean("openNewStickerGallery") -> HomeFragmentDirections.actionHomeFragmentToFoldersFragment("STICKER")
            // Started for a result by the editor: home leaves the back stack, so going back returns there.
            extras.getBoolean("openCutNewForEdit") -> HomeFragmentDirections.actionHomeFragmentToFoldersFragmentPop(
                "CUT", isNewCutForEdit = true
            )
            else -> null
        }
        directions?.let { navController.navigate(it) }
    }
}
