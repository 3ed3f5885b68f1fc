/*
 * Checks in one call that several runtime permissions are all granted; all() stops at the first
 * denied one, and with no permissions passed it returns true.
 */
package com.a2.pay.FormDetails

import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat

class KYCNewDesign {

    companion object {
        /**
         * True when every permission named is granted to the app.
         */
        @JvmStatic
        fun hasPermissions(context: Context, vararg permissions: String): Boolean {
            return permissions.all {
                ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED
            }
        }
    }
}
