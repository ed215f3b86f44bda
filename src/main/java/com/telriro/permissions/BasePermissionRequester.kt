/*
 * Subclasses supply a result launcher and a request() that starts asking; the rationale flag is
 * plain mutable state that they keep up to date.
 */
package com.telriro.permissions

import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.app.AppCompatActivity

/** What every requester shares: the activity that asks and whether a rationale is on screen. */
abstract class BasePermissionRequester(val activity: AppCompatActivity) {

    var isRationaleShowing: Boolean = false

    abstract val launcher: ActivityResultLauncher<*>

    abstract fun request()
}
