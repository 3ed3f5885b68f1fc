/*
 * Hosts HomeFragment and acts on its requests: the wallet-balance call, taps on service cells, and
 * the launch of outside AEPS and Micro ATM apps. Network work runs through the
 * MainActivitySingle*Task classes, which are given this activity, the request URL and the token.
 * The balance reply is decrypted with the cipher key held by HomeFragment. The outside apps are
 * started by intent action and carry the outlet and agent ids read from SharePrefManager.
 */
package com.a2.pay

import android.app.ProgressDialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.a2.pay.MoneyTransferNewV1.SenderDetailTransferV1
import com.a2.pay.MoneyTransferNewV2.SenderDetailTransferV2
import com.a2.pay.ServiceDetailSub.SubServiceItem
import com.a2.pay.ui.home.HomeFragment

import org.json.JSONException
import org.json.JSONObject

/**
 * The launcher activity and HomeFragment's host. The MainActivitySingle*Task files name it
 * MainActivitySingle; both names are this one class.
 */
typealias MainActivitySingle = MainActivity

class MainActivity : AppCompatActivity() {
    /**
     * Set by the outlet-id tasks in onPreExecute and dismissed by them in onPostExecute.
     */
    var dialog: ProgressDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // On a re-creation the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().add(R.id.container, HomeFragment()).commit()
        }
    }

    /**
     * Posts an empty "data" parameter with the stored API token. The reply goes to
     * mShowLoginDetail.
     */
    fun mUpdateBalance() {
        val data = Uri.Builder()
        data.appendQueryParameter("data", "")
        val token_api = SharePrefManager.getInstance(this).mGetApiToken()
        val sendingurl = "https://payments.example/api/application/v1/check-balance"
        MainActivitySingleUpdateBalanceTask(this, data, sendingurl, token_api).execute()
    }

    /**
     * Shows the wallet balance of a check-balance reply as the action bar subtitle. It reads the
     * reply only and never calls into HomeFragment, which is what started this call. A failure
     * or an empty reply leaves the subtitle as it is.
     */
    fun mShowLoginDetail(s: String) {
        // An empty reply returns early, before JSONObject would throw on it.
        if (s == "") {
            return
        }
        try {
            val jsonObject = JSONObject(s)
            var status = ""
            var data = ""
            // The has() guards keep a missing status or data at "", so a reply without a status is
            // simply not a success.
            if (jsonObject.has("status")) {
                status = jsonObject.getString("status")
            }
            if (jsonObject.has("data")) {
                data = jsonObject.getString("data")
            }
            if (status.equals("success", true)) {
                // The key lives on the fragment in the container. If that fragment is not a
                // HomeFragment, or it has no key yet, the reply is ignored.
                val fragment = supportFragmentManager.findFragmentById(R.id.container) as? HomeFragment
                val cipherKey = fragment?.cipherKey ?: return
                // A wrong key or bad data gives "". JSONObject("") then throws, which lands in the
                // catch and leaves the subtitle unchanged.
                val dataNew = LoginUtil().decryptAES(data, cipherKey)
                // The decrypted text must hold userdetails.user_balance, and a missing key throws
                // JSONException too. For example, a user_balance of "250.00" gives the subtitle
                // "Wallet: " plus the Rs string plus " 250.00".
                val user_balance = JSONObject(dataNew).getJSONObject("userdetails").getString("user_balance")
                supportActionBar?.subtitle = "Wallet: " + resources.getString(R.string.Rs) + " " + user_balance
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * A tap on a service cell. Money transfer opens its screen; AEPS and Micro ATM first fetch the
     * outlet id and then open the outside app; anything else has no screen in this app.
     */
    fun mOpenService(item: SubServiceItem) {
        val service_id = item.service_id
        // Matching on service_id is exact and case-sensitive, so "dmt1" opens the V1 screen but
        // "DMT1" falls to the else branch.
        when (service_id) {
            "dmt1" -> {
                val intent = Intent(this, SenderDetailTransferV1::class.java)
                intent.putExtra("service_name", item.service_name)
                startActivity(intent)
            }
            "dmt2" -> {
                val intent = Intent(this, SenderDetailTransferV2::class.java)
                intent.putExtra("service_name", item.service_name)
                startActivity(intent)
            }
            "BE", "CW", "MS", "AP", "ekyc" -> {
                if (DetectConnection.checkInternetConnection(this)) {
                    val token = SharePrefManager.getInstance(this).mGetApiToken()
                    MainActivitySingleGetOutletIdTask(this, Uri.Builder(), OUTLET_ID_URL, token, service_id).execute()
                } else {
                    Toast.makeText(this, "No internet connection", Toast.LENGTH_SHORT).show()
                }
            }
            "MATM" -> {
                if (DetectConnection.checkInternetConnection(this)) {
                    val token = SharePrefManager.getInstance(this).mGetApiToken()
                    // Unlike the AEPS route, this task gets the fixed "MATM" and the service name
                    // as well.
                    MainActivitySingleGetOutletIdForMatmTask(
                        this, Uri.Builder(), OUTLET_ID_URL, token, "MATM", item.service_name
                    ).execute()
                } else {
                    Toast.makeText(this, "No internet connection", Toast.LENGTH_SHORT).show()
                }
            }
            else -> Toast.makeText(
                this, item.service_name + " is not available in this app", Toast.LENGTH_SHORT
            ).show()
        }
    }

    /**
     * Opens the outside AEPS app for the service with the saved outlet and agent ids.
     */
    fun mCallAEPS(service: String) {
        val intent = Intent(ACTION_AEPS)
        // Both ids are read from SharePrefManager at launch time, so they are whatever was last
        // saved there.
        intent.putExtra("outlet_id", SharePrefManager.getInstance(this).mGetSingleData("outlet_id"))
        intent.putExtra("icici_agent_id", SharePrefManager.getInstance(this).mGetSingleData("icici_agent_id"))
        intent.putExtra("service", service)
        // The app is started by implicit action. When no app handles ACTION_AEPS, the exception is
        // caught and a toast is shown instead of a crash.
        try {
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(this, "AEPS app is not installed", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Opens the outside Micro ATM app with the saved outlet and agent ids, the service and the
     * remark.
     */
    fun mCallServices(service: String?, remark: String?) {
        val intent = Intent(ACTION_MATM)
        intent.putExtra("outlet_id", SharePrefManager.getInstance(this).mGetSingleData("outlet_id"))
        intent.putExtra("icici_agent_id", SharePrefManager.getInstance(this).mGetSingleData("icici_agent_id"))
        intent.putExtra("service", service)
        intent.putExtra("remark", remark)
        try {
            // Same fallback as mCallAEPS, here for ACTION_MATM.
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(this, "Micro ATM app is not installed", Toast.LENGTH_SHORT).show()
        }
    }

    companion object {
        /**
         * Shared by both outlet-id routes in mOpenService.
         */
        const val OUTLET_ID_URL = "https://payments.example/api/application/v1/get-outlet-id"
        const val ACTION_AEPS = "com.a2.pay.action.AEPS"
        const val ACTION_MATM = "com.a2.pay.action.MATM"
    }
}
