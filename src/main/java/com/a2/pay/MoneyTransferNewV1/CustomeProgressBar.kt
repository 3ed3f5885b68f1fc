/*
 * Wraps one ProgressDialog per screen, so show and dismiss can be called again and again without
 * stacking dialogs. The file-wide Suppress silences the ProgressDialog deprecation warnings.
 */
@file:Suppress("DEPRECATION")

package com.a2.pay.MoneyTransferNewV1

import android.app.Activity
import android.app.ProgressDialog

/**
 * The "Please wait..." dialog shown while a request runs. It cannot be cancelled by the user;
 * the screen dismisses it when the reply arrives.
 */
class CustomeProgressBar(private val activity: Activity) {

    private val dialog = ProgressDialog(activity).apply {
        setMessage("Please wait...")
        setCancelable(false)
    }

    fun mShowDialog() {
        // Skipped while the activity is finishing or the dialog is already showing, so repeated
        // calls add nothing.
        if (!activity.isFinishing && !dialog.isShowing) {
            dialog.show()
        }
    }

    fun mDismissDialog() {
        if (dialog.isShowing) {
            dialog.dismiss()
        }
    }
}
