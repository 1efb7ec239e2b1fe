/*
 * Tells whether the app holds storage access, depending on the API level. On Android 11 (R) and
 * later it checks all-files access through Environment.isExternalStorageManager. Earlier versions
 * need both the read and write storage permissions granted. The intent and the array are exposed
 * so callers can request whichever applies.
 */
package com.lorvono.boostercleaner.utils.system

import android.Manifest.permission
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION
import androidx.core.content.ContextCompat

object Permissions {

    /**
     * Opens the system all-files-access settings page for the package named in the URI.
     */
    val newPermissionIntent = Intent(
        ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, Uri.parse("package:com.lorvono.boostercleaner")
    )

    val oldPermissionsArray = arrayOf(
        permission.READ_EXTERNAL_STORAGE,
        permission.WRITE_EXTERNAL_STORAGE
    )

    private val isNewApi: Boolean
        get() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R

    fun checkPermission(context: Context): Boolean {
        return if (isNewApi) {
            Environment.isExternalStorageManager()
        } else {
            ContextCompat.checkSelfPermission(context, permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(context, permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
        }
    }

}
