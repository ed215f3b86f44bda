/*
 * Asks for a group of runtime permissions through one activity-result launcher and reports success
 * through a single granted callback. request() checks the current state first. If every permission
 * is held, it calls onGranted directly. Otherwise it either hands the permissions that need a
 * rationale to onRationale once, or launches the system prompt for the missing ones. The requested
 * flag blocks repeat launches until the result arrives, and the result handler clears both flags
 * before rechecking every permission.
 */
package com.telriro.permissions

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat

class MultiplePermissionsRequester : BasePermissionRequester {
    private lateinit var permissions: Array<String>
    private lateinit var permissionsLauncher: ActivityResultLauncher<Array<String>>
    private var onGranted: ((MultiplePermissionsRequester) -> Unit)? = null
    private var onRationale: ((MultiplePermissionsRequester, List<String>) -> Unit)? = null
    /**
     * True from launch until the result callback runs, and while it is set request() does nothing.
     */
    private var requested: Boolean = false

    override val launcher: ActivityResultLauncher<*>
        get() = permissionsLauncher

    /** Registers its launcher at once, so it must be created before the activity is started. */
    constructor(activity: AppCompatActivity, permissions: Array<String>) : super(activity) {
        this.permissions = permissions
        permissionsLauncher = activity.registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) {
            onPermissionsResult()
        }
    }

    private fun onPermissionsResult() {
        // The result map is ignored and grant state is read again from the system, so onGranted
        // fires only when every permission is held, including ones granted earlier.
        requested = false
        isRationaleShowing = false
        if (allPermissionsGranted()) onGranted?.invoke(this)
    }

    fun setOnGranted(action: (MultiplePermissionsRequester) -> Unit): MultiplePermissionsRequester {
        onGranted = action
        return this
    }

    override fun request() {
        if (requested.not() && activity.isFinishing.not()) {
            if (allPermissionsGranted()) {
                onGranted?.invoke(this)
            } else {
                val shouldShowRationale = PermissionUtils.shouldShowRationale(activity, *permissions)
                // The rationale is shown at most once per cycle: isRationaleShowing stays set
                // until a result arrives, so a second request() launches the prompt instead.
                if (shouldShowRationale && !isRationaleShowing && onRationale != null) {
                    isRationaleShowing = true
                    onRationale?.invoke(this, permissions.filter {
                        ActivityCompat.shouldShowRequestPermissionRationale(activity, it)
                    })
                } else {
                    // Only ask for the permissions that are not granted yet
                    requested = true
                    permissionsLauncher.launch(permissions.filterNot { PermissionUtils.isGranted(activity, it) }.toTypedArray())
                }
            }
        }
    }

    fun allPermissionsGranted(): Boolean {
        for (permission in permissions) {
            if (!PermissionUtils.isGranted(activity, permission)) return false
        }
        return true
    }
}
