package util

import android.Manifest
import android.app.Activity
import android.content.Context
import android.os.Build
import com.telriro.permissions.MultiplePermissionsRequester
import com.telriro.permissions.PermissionUtils

/** Storage (pictures) permission: which one this Android version wants, whether it is held, and asking for it. */
object PermissionChecker {

    fun interface PermissionGrantedCallback {
        fun onGranted()
    }

    fun storagePermission(): Array<String> =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) arrayOf(Manifest.permission.READ_MEDIA_IMAGES)
        else arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)

    /** What listing the saved cuts needs: reading the pictures. */
    fun requiredPermission(): Array<String> = storagePermission()

    /** What adding a saved cut needs: reading the pictures. */
    fun addCutPermissions(): Array<String> = storagePermission()

    /** What saving into the pictures folder needs: writing storage up to Android 9, nothing after (the media provider). */
    fun savePermissions(): Array<String> =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) emptyArray()
        else arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)

    fun hasPermission(context: Context): Boolean =
        storagePermission().all { PermissionUtils.isGranted(context, it) }

    /** Calls back at once when the permission is held; otherwise asks, and calls back once it is granted. */
    fun checkPermission(context: Context, request: MultiplePermissionsRequester, callback: PermissionGrantedCallback) {
        if (hasPermission(context)) {
            callback.onGranted()
        } else {
            request.setOnGranted { callback.onGranted() }.request()
        }
    }

    /** Calls back once the request's own permissions are held, asking for them first when they are not. */
    fun request(activity: Activity, request: MultiplePermissionsRequester, callback: PermissionGrantedCallback) {
        request.setOnGranted { callback.onGranted() }.request()
    }
}
