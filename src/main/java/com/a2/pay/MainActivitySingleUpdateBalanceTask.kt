/*
 * POST task that fetches balance data without a progress dialog and hands the raw reply, even an
 * empty one, unchanged to mainActivity.mShowLoginDetail.
 */
package com.a2.pay

import android.net.Uri
import android.util.Log

class MainActivitySingleUpdateBalanceTask(
    private val mainActivity: MainActivitySingle,
    builder: Uri.Builder?,
    sendingUrl: String?,
    token: String?
) :
    CallResAPIPOSTMethod(mainActivity, builder, sendingUrl, true, "POST", token) {
    override fun onPreExecute() {
        super.onPreExecute()
    }

    override fun onPostExecute(s: String) {
        super.onPostExecute(s)
        Log.e("response", "balance \n\n\ndata $s")
        mainActivity.mShowLoginDetail(s)
    }

}
