/*
 * POST task, run through CallResAPIPOSTMethod, whose JSON reply may carry icici_agent_id and
 * outlet_id values. When the reply reports success, it saves them and then starts a service.
 * onPreExecute stores a new progress dialog in mainActivity.dialog, and onPostExecute dismisses
 * that same field, so the two steps share the activity's dialog slot. On success,
 * mainActivity.mCallServices runs with the service and remark given to the constructor. Otherwise
 * a toast shows the reply's message.
 */
package com.a2.pay

import android.app.ProgressDialog
import android.net.Uri
import android.util.Log
import android.widget.Toast
import org.json.JSONException
import org.json.JSONObject

class MainActivitySingleGetOutletIdForMatmTask(
    private val mainActivity: MainActivitySingle,
    builder: Uri.Builder?,
    sendingUrl: String?,
    token: String?,
    private val service: String?,
    private val remark: String?
) :
    CallResAPIPOSTMethod(mainActivity, builder, sendingUrl, true, "POST", token) {
    override fun onPreExecute() {
        super.onPreExecute()
        mainActivity.dialog = ProgressDialog(mainActivity)
        mainActivity.dialog!!.setMessage("Please wait...")
        mainActivity.dialog!!.show()
        // Made non-cancelable, so the dialog closes only when onPostExecute dismisses it.
        mainActivity.dialog!!.setCancelable(false)
    }

    override fun onPostExecute(s: String) {
        super.onPostExecute(s)
        mainActivity.dialog!!.dismiss()
        Log.e("response", "id $s")
        // An empty reply only closes the dialog, with no toast and no service call.
        if (s == "") {
        } else {
            var status = ""
            var message = ""
            try {
                val jsonObject = JSONObject(s)
                if (jsonObject.has("status")) {
                    status = jsonObject.getString("status")
                }
                if (jsonObject.has("message")) {
                    message = jsonObject.getString("message")
                }
                // The status match ignores case. A reply without a status key leaves status as "",
                // so it takes the failure branch.
                if (status.equals("success", ignoreCase = true)) {

                    if (jsonObject.has("icici_agent_id")) {
                        val icici_agent_id = jsonObject.getString("icici_agent_id")
                        SharePrefManager.getInstance(mainActivity)?.mSaveSingleData("icici_agent_id", icici_agent_id)
                    }
                    if (jsonObject.has("outlet_id")) {
                        val outlet_id = jsonObject.getString("outlet_id")
                        SharePrefManager.getInstance(mainActivity)?.mSaveSingleData("outlet_id", outlet_id)
                    }
                    // This runs on success even if neither id key was present, so stored values
                    // from an earlier call may remain.
                    mainActivity.mCallServices(service,remark)
                } else {
                    if (message != "") {
                        Toast.makeText(mainActivity, message, Toast.LENGTH_SHORT).show()
                    } else {
                        Toast.makeText(mainActivity, "Something went wrong", Toast.LENGTH_SHORT).show()
                    }
                }
            } catch (e: JSONException) {
                // Malformed JSON lands here and shows the generic toast instead of calling the
                // service.
                e.printStackTrace()
                Toast.makeText(mainActivity, "Something went wrong", Toast.LENGTH_SHORT).show()
            }
        }
    }

}
