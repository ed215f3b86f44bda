/*
 * Wraps a single runtime permission request in callbacks that callers chain onto the requester.
 * request() calls onGranted straight away when the permission is already held, offers onRationale
 * once when the system suggests explaining, and otherwise launches the system prompt. The launcher
 * result goes through onPermissionResult, which chooses between granted, denied but still askable,
 * and denied for good. The Action setters adapt PermissionUtils functional interfaces to the same
 * lambdas, so each pair writes one shared field and the later call wins.
 */
package com.telriro.permissions

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import com.telriro.premiumhelper.PremiumHelper
import logging.ErrorLogger

class PermissionRequester(activity: AppCompatActivity, private val permission: String) : BasePermissionRequester(activity) {

    override val launcher: ActivityResultLauncher<String> = activity.registerForActivityResult(ActivityResultContracts.RequestPermission()) { onPermissionResult(it) }

    private var onDenied: ((PermissionRequester) -> Unit)? = null
    private var onGranted: ((PermissionRequester) -> Unit)? = null
    private var onRationale: ((PermissionRequester) -> Unit)? = null
    private var onResult: ((PermissionRequester, granted: Boolean) -> Unit)? = null

    override fun request() {
        if (PermissionUtils.isGranted(activity, permission)) {
            onGranted?.invoke(this)
        } else {
            val shouldShowRationale = ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)
            if (shouldShowRationale && !isRationaleShowing && onRationale != null) {
                isRationaleShowing = true
                onRationale?.invoke(this)
            } else {
                try {
                    launcher.launch(permission)
                } catch (e: Throwable) {
                    ErrorLogger.log(e)
                    onDenied?.invoke(this)
                }
            }
        }
    }

    fun isGranted(): Boolean {
        return PermissionUtils.isGranted(activity, permission)
    }

    private fun onPermissionResult(granted: Boolean) {
        when {
            granted -> {
                onGranted?.invoke(this)
                // Analytics is told after the caller's onGranted callback, and only for grants
                // that come from the prompt, not for permissions already held when request() runs.
                PremiumHelper.getInstance().analytics.onPermissionGranted(permission)
            }
            // After a refusal, a true rationale check means the user can still be asked again, so
            // onDenied runs; a false check after a refusal falls through to the else branch.
            ActivityCompat.shouldShowRequestPermissionRationale(activity, permission) -> {
                onDenied?.invoke(this)
            }
            else -> {
                // Denied for good: the result reports the permission as not granted.
                onResult?.invoke(this, false)
            }
        }
        // Cleared on every result so that the next request() may show the rationale again.
        isRationaleShowing = false
    }

    fun setOnDenied(action: (PermissionRequester) -> Unit): PermissionRequester {
        onDenied = action
        return this
    }

    fun setOnDeniedAction(action: PermissionUtils.RequesterAction<PermissionRequester>): PermissionRequester = setOnDenied { requester: PermissionRequester ->
        action.invoke(requester)
    }

    fun setOnGranted(action: (PermissionRequester) -> Unit): PermissionRequester {
        onGranted = action
        return this
    }

    fun setOnGrantedAction(action: PermissionUtils.RequesterAction<PermissionRequester>): PermissionRequester {
        return setOnGranted { requester: PermissionRequester ->
            action.invoke(requester)
        }
    }

    fun setOnRationale(action: (PermissionRequester) -> Unit): PermissionRequester {
        onRationale = action
        return this
    }

    fun setOnRationaleAction(action: PermissionUtils.RequesterAction<PermissionRequester>): PermissionRequester {
        return setOnRationale { requester: PermissionRequester ->
            action.invoke(requester)
        }
    }

    fun setOnResultAction(action: PermissionUtils.ResultAction<PermissionRequester, Boolean>): PermissionRequester {
        return setOnResult { requester: PermissionRequester, granted: Boolean ->
            action.invoke(requester, granted)
        }
    }

    fun setOnResult(action: (PermissionRequester, granted: Boolean) -> Unit): PermissionRequester {
        onResult = action
        return this
    }
}
