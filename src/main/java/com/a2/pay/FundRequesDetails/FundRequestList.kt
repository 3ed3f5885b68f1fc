/*
 * Shows the fund requests for the stored API token. onCreate wires the RecyclerView to
 * FundRequestAdapter over this activity's own list and checks connectivity. mGetFundRequests then
 * posts the token through CallResAPIPOSTMethod behind a non-cancellable progress dialog. The reply
 * arrives on the main thread at mShowFundRequests, which refills the list, and mShowMessage hides
 * the list behind the message line whenever there is nothing to show.
 */
package com.a2.pay.FundRequesDetails

import android.app.ProgressDialog
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.a2.pay.CallResAPIPOSTMethod
import com.a2.pay.DetectConnection
import com.a2.pay.SharePrefManager
import com.a2.pay.R

import org.json.JSONException
import org.json.JSONObject

/**
 * The agent's fund requests from the server, a row each. The message line shows instead when
 * there are none, when the call fails, or without a connection.
 */
class FundRequestList : AppCompatActivity() {
    lateinit var rv_fund_request: RecyclerView
    lateinit var tv_message: TextView
    /**
     * The adapter holds this same list object, so it is cleared and refilled in place rather than
     * replaced.
     */
    private val list: MutableList<FundRequestModel> = ArrayList()
    private lateinit var adapter: FundRequestAdapter
    private var dialog: ProgressDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fund_request_list)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = "Fund Requests"

        tv_message = findViewById(R.id.tv_message)
        rv_fund_request = findViewById(R.id.rv_fund_request)
        rv_fund_request.layoutManager = LinearLayoutManager(this)
        adapter = FundRequestAdapter(list, this)
        rv_fund_request.adapter = adapter

        // Without a connection no request is made, and the empty list stays hidden behind the
        // message.
        if (DetectConnection.checkInternetConnection(this)) {
            mGetFundRequests()
        } else {
            mShowMessage("No internet connection")
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
        }
        return super.onOptionsItemSelected(item)
    }

    private fun mGetFundRequests() {
        val token_api = SharePrefManager.getInstance(this).mGetApiToken()
        val sendingurl = "https://payments.example/api/application/v1/fund-request-list"
        // An empty Uri.Builder with sendToken true means the body holds only api_token.
        object : CallResAPIPOSTMethod(this, Uri.Builder(), sendingurl, true, "POST", token_api) {
            override fun onPreExecute() {
                super.onPreExecute()
                dialog = ProgressDialog(this@FundRequestList)
                dialog!!.setMessage("Please wait...")
                dialog!!.setCancelable(false)
                dialog!!.show()
            }

            override fun onPostExecute(result: String) {
                super.onPostExecute(result)
                // The dialog is dismissed before parsing, so it closes even when the reply is
                // empty or cannot be read.
                dialog?.dismiss()
                Log.e("response", "fund requests $result")
                mShowFundRequests(result)
            }
        }.execute()
    }

    /**
     * Fills the list from a fund-request-list reply. A failure shows the reply's message, or
     * "Something went wrong" when it has none or cannot be read.
     */
    private fun mShowFundRequests(response: String) {
        // Cleared first, so a failed reply leaves no stale rows from an earlier load.
        list.clear()
        var message = ""
        try {
            val jsonObject = JSONObject(response)
            if (jsonObject.has("message")) {
                message = jsonObject.getString("message")
            }
            // Only a status of "success", in any letter case, fills the list. Anything else falls
            // through to the message below. So does an empty reply, because JSONObject("") throws.
            if (jsonObject.optString("status").equals("success", true)) {
                val jsonArray = jsonObject.optJSONArray("fund_requests")
                // A missing fund_requests array counts as no requests and shows "No fund requests
                // found".
                if (jsonArray != null) {
                    for (i in 0 until jsonArray.length()) {
                        // getJSONObject throws when an element is not an object, which jumps to
                        // the failure steps with the rows read so far still in the list.
                        val data = jsonArray.getJSONObject(i)
                        list.add(
                            FundRequestModel(
                                data.optString("id"),
                                data.optString("amount"),
                                data.optString("bank_name"),
                                data.optString("payment_mode"),
                                data.optString("reference"),
                                data.optString("request_date"),
                                data.optString("status")
                            )
                        )
                    }
                }
                adapter.notifyDataSetChanged()
                if (list.isEmpty()) {
                    mShowMessage("No fund requests found")
                } else {
                    tv_message.visibility = View.GONE
                    rv_fund_request.visibility = View.VISIBLE
                }
                // Returning here skips the failure steps below.
                return
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        adapter.notifyDataSetChanged()
        // For example, {"status":"failed","message":"Token expired"} shows Token expired, while an
        // empty reply shows Something went wrong.
        mShowMessage(if (message != "") message else "Something went wrong")
    }

    private fun mShowMessage(message: String) {
        tv_message.text = message
        tv_message.visibility = View.VISIBLE
        rv_fund_request.visibility = View.GONE
    }
}
