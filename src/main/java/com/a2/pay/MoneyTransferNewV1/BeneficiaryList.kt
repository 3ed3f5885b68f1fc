/*
 * Shows one sender's saved beneficiaries, filters them through a search box, and runs the
 * OTP-confirmed flows that delete or re-verify a beneficiary. The sender's name, mobile, limit and
 * service name come in as intent extras. Requests go through TransferViewModelNewV1, and five
 * LiveData observers registered in onCreate parse each JSON reply and then refresh the shared
 * list, reload it, open an OTP dialog or show a toast. A delete or verify request stores the
 * chosen beneficiary and later the reply's ad1 and ad2, and the OTP confirm sends those stored
 * values back, so the first request must come before its confirm. onResume reloads the list on
 * every return to the screen.
 */
package com.a2.pay.MoneyTransferNewV1

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.a2.pay.DetectConnection
import com.a2.pay.FormDetails.KYCNewDesign
import com.a2.pay.R
import com.a2.pay.SharePrefManager
import com.google.android.material.floatingactionbutton.FloatingActionButton
import java.util.ArrayList
import java.util.Locale
import org.json.JSONObject

/**
 * Activity for the beneficiary list; all reply handling is wired up once in onCreate, and the
 * public mCallDelete and mVerifyBeneficiary are the entry points used from outside the activity.
 */
class BeneficiaryList : AppCompatActivity() {

    /**
     * Created in onCreate; it supplies both the request methods and every reply LiveData observed
     * below.
     */
    private lateinit var viewModel: TransferViewModelNewV1
    private var name: String = ""
    /**
     * Sender mobile from the intent; every list, delete, verify and confirm request in this class
     * sends it.
     */
    private var mobile: String = ""
    /**
     * ad1 and ad2 are overwritten by each delete or verify reply that carries them, and the next
     * OTP confirm sends whatever values were stored last.
     */
    private var ad1: String = ""
    private var ad2: String = ""
    private var dmtbeneficiary_id: String = ""
    /**
     * Only displayed in tv_limit; nothing else reads it.
     */
    private var limit: String = ""
    var PERMISSION_ALL = 1
    /**
     * Location permissions checked before the add screen opens, both from the add button and after
     * the permission request result.
     */
    var PERMISSIONS = arrayOf(
        android.Manifest.permission.ACCESS_FINE_LOCATION,
        android.Manifest.permission.ACCESS_COARSE_LOCATION
    )


    lateinit var lv_beneficiary: RecyclerView
    lateinit var tv_name: TextView
    lateinit var tv_mobile: TextView
    lateinit var tv_limit: TextView
    lateinit var tv_message: TextView
    /**
     * Full, unfiltered list, cleared and refilled by each list reply; search results are built as
     * a separate list, so this one stays whole.
     */
    lateinit var list: MutableList<Beneficiaries>
    lateinit var ed_search: EditText
    lateinit var fab_add: FloatingActionButton
    private var serviceName: String = ""
    /**
     * Shown before each delete, verify, resend or confirm request, and dismissed first thing in
     * the observer for that reply.
     */
    lateinit var progressBar: CustomeProgressBar

    private lateinit var adapter: BeneficiaryAdapter
    /**
     * Last item passed to mCallDelete or mVerifyBeneficiary; the delete resend and the verify
     * "pending" branch read it with !!, so one of those calls must come first.
     */
    private var beneficiary: Beneficiaries? = null
    /**
     * Only the most recently shown OTP dialog; each show replaces the reference, and the confirm
     * observers dismiss whatever it holds on success.
     */
    private var otpAlertDialog: AlertDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_beneficiary_list)
        if (supportActionBar != null) {
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        }
        progressBar = CustomeProgressBar(this)
        if (intent.hasExtra("service_name")) {
            // A missing key skips this; getStringExtra can still return null, and toString then
            // turns it into the text "null".
            serviceName = intent.getStringExtra("service_name").toString()
        }
        if (supportActionBar != null) {
            supportActionBar!!.title = serviceName
        }
        // Scoped to this activity, so the ViewModel and its LiveData outlive configuration changes
        // such as rotation.
        viewModel = ViewModelProvider(this).get(TransferViewModelNewV1::class.java)

        tv_name = findViewById(R.id.tv_name)
        tv_mobile = findViewById(R.id.tv_mobile)
        tv_limit = findViewById(R.id.tv_limit)
        ed_search = findViewById(R.id.ed_search)
        ed_search.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            // Runs after every edit. Adapter and list are assigned further down in onCreate, which
            // works because text changes only come from the user, after onCreate has finished.
            override fun afterTextChanged(s: Editable?) {
                // For example, typing "sb" shows only matching entries, and clearing the box puts
                // the whole list back.
                if (s.toString() != "") {
                    mUpdateList(s.toString())
                } else {
                    adapter.submitList(list)
                    adapter.notifyDataSetChanged()
                }
            }
        })
        lv_beneficiary = findViewById(R.id.lv_beneficiary)
        lv_beneficiary.layoutManager = LinearLayoutManager(this)
        // Created before the observers are registered so the first list reply has a list to clear
        // and fill.
        list=ArrayList()
        adapter = BeneficiaryAdapter(this)
        lv_beneficiary.adapter = adapter

        tv_message = findViewById(R.id.tv_message)
        if (intent.hasExtra("name")) {
            name = intent.getStringExtra("name").toString()
            // An empty name hides the name row, and the empty text is still assigned below.
            if (name.length == 0) tv_name.visibility = View.GONE
        }
        if (intent.hasExtra("mobile")) {
            mobile = intent.getStringExtra("mobile").toString()
        }
        if (intent.hasExtra("limit")) {
            limit = intent.getStringExtra("limit").toString()
        }

        tv_name.text = name
        tv_mobile.text = "Mobile : " + mobile
        // Shows the currency text from resources, a space and the limit exactly as received, with
        // no number formatting.
        tv_limit.text = "Available limit : " + resources.getText(R.string.Rs) + " " + limit

        // Accepts either of two reply shapes, "recipient_list" or "beneficiaries", each with its
        // own key names, and maps both onto Beneficiaries. Both branches write into the same list,
        // so the second array replaces what the first one added.
        viewModel.beneficiaryResponse.observe(this, { response ->
            println("beneficiary response " + response)
            // A null reply is skipped with no message, unlike the other observers, which show
            // "Server not responding".
            if (response != null) {
                try {
                    val obj = JSONObject(response.toString())
                    var status = ""
                    var msg = ""
                    if (obj.has("status")) {
                        status = obj.getString("status")
                    }
                    if (obj.has("message")) {
                        msg = obj.getString("message")
                    }
                    if (obj.has("recipient_list")) {
                        val jsonArray = obj.getJSONArray("recipient_list")
                        val j = jsonArray.length()
                        // An empty array empties the list on screen too.
                        list.clear()
                        for (i in 0 until j) {
                            val jsonObject = jsonArray.getJSONObject(i)
                            val beneficiaries = Beneficiaries()
                            // Keys missing from an item leave that field at its Beneficiaries
                            // default. getInt throws on a non-numeric value; the catch below then
                            // leaves list partly filled and the adapter not refreshed.
                            if (jsonObject.has("id")) {
                                beneficiaries.id = jsonObject.getInt("id")
                            }
                            if (jsonObject.has("recipient_id")) {
                                beneficiaries.beneficiaryId =
                                    jsonObject.getInt("recipient_id")
                            }
                            if (jsonObject.has("recipient_bank")) {
                                beneficiaries.bankName =
                                    jsonObject.getString("recipient_bank")
                            }
                            if (jsonObject.has("recipient_mobile")) {
                                beneficiaries.mobileNumber =
                                    jsonObject.getString("recipient_mobile")
                                // A blank recipient mobile falls back to the sender's mobile.
                                if (beneficiaries.mobileNumber == "") {
                                    beneficiaries.mobileNumber = mobile
                                }
                            }
                            if (jsonObject.has("recipient_name")) {
                                beneficiaries.beneficiaryName =
                                    jsonObject.getString("recipient_name")
                            }
                            if (jsonObject.has("recipient_ifsc")) {
                                beneficiaries.ifscCode =
                                    jsonObject.getString("recipient_ifsc")
                            }
                            if (jsonObject.has("recipient_account")) {
                                beneficiaries.accountNumber =
                                    jsonObject.getString("recipient_account")
                            }
                            if (jsonObject.has("recipient_account_verify")) {
                                beneficiaries.isVerify =
                                    jsonObject.getString("recipient_account_verify")
                            }
                            if (jsonObject.has("recipient_status_id")) {
                                beneficiaries.statusId =
                                    jsonObject.getInt("recipient_status_id")
                            }
                            // Every entry gets this screen's service name and sender mobile,
                            // whichever reply shape it came from.
                            beneficiaries.serviceName = serviceName
                            beneficiaries.senderNumber = mobile
                            list.add(beneficiaries)
                        }
                        // The same list object is passed on every reply; notifyDataSetChanged then
                        // redraws all rows.
                        adapter.submitList(list)
                        adapter.notifyDataSetChanged()
                    }

                    if (obj.has("beneficiaries")) {
                        val jsonArray = obj.getJSONArray("beneficiaries")
                        // Clearing happens before the length is read here, in the reverse order of
                        // the first branch, with the same result.
                        list.clear()
                        val j = jsonArray.length()
                        for (i in 0 until j) {
                            val jsonObject = jsonArray.getJSONObject(i)
                            val beneficiaries = Beneficiaries()
                            if (jsonObject.has("id")) {
                                beneficiaries.id = jsonObject.getInt("id")
                            }
                            if (jsonObject.has("beneficiary_id")) {
                                beneficiaries.beneficiaryId =
                                    jsonObject.getInt("beneficiary_id")
                            }
                            if (jsonObject.has("bank_name")) {
                                beneficiaries.bankName =
                                    jsonObject.getString("bank_name")
                            }
                            if (jsonObject.has("mobile_number")) {
                                beneficiaries.mobileNumber =
                                    jsonObject.getString("mobile_number")
                                // Same fallback as in the recipient_list branch: a blank mobile
                                // becomes the sender's mobile.
                                if (beneficiaries.mobileNumber == "") {
                                    beneficiaries.mobileNumber = this.mobile
                                }
                            }
                            if (jsonObject.has("beneficiary_name")) {
                                beneficiaries.beneficiaryName =
                                    jsonObject.getString("beneficiary_name")
                            }
                            if (jsonObject.has("ifsc_code")) {
                                beneficiaries.ifscCode = jsonObject.getString("ifsc_code")
                            }
                            if (jsonObject.has("account_number")) {
                                beneficiaries.accountNumber =
                                    jsonObject.getString("account_number")
                            }
                            if (jsonObject.has("is_verify")) {
                                beneficiaries.isVerify = jsonObject.getString("is_verify")
                            }
                            if (jsonObject.has("status_id")) {
                                beneficiaries.statusId = jsonObject.getInt("status_id")
                            }
                            beneficiaries.serviceName = serviceName
                            beneficiaries.senderNumber = this.mobile
                            list.add(beneficiaries)
                        }
                        adapter.submitList(list)
                        adapter.notifyDataSetChanged()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        })

        viewModel.deleteBeneficiaryResponse.observe(this, { it ->
            progressBar.mDismissDialog()
            println("delete beneficiary " + it)
            if (it != null) {
                try {
                    var status = ""
                    var msg = ""
                    val obj = JSONObject(it.toString())
                    if (obj.has("status")) {
                        status = obj.getString("status")
                    }
                    if (obj.has("message")) {
                        msg = obj.getString("message")
                    }
                    // ad1 and ad2 from this reply are kept for mConfirmDeleteBeneficiary in the
                    // OTP dialog.
                    if (obj.has("ad1")) {
                        ad1 = obj.getString("ad1")
                    }
                    if (obj.has("ad2")) {
                        ad2 = obj.getString("ad2")
                    }
                    if (status.isNotEmpty()) {
                        // Status is compared ignoring case: "success" reloads the list, "pending"
                        // asks for an OTP, and any other value shows the message or a fallback.
                        // For example, {"status":"PENDING"} opens the delete OTP dialog.
                        if (status.equals("success", ignoreCase = true)) {
                            // The token is read again on each reload rather than cached in the
                            // activity.
                            val apiToken = SharePrefManager.getInstance(this).mGetApiToken()
                            viewModel.mGetBeneficiaryList(apiToken, mobile, name)
                            if (msg.isNotEmpty()) {
                                mShowToast(msg)
                            }
                        } else if (status.equals("pending", ignoreCase = true)) {
                            mShowOtpDialogForDelete()
                        } else {
                            if (msg.isNotEmpty()) {
                                mShowToast(msg)
                            } else {
                                mShowToast("Server not responding")
                            }
                        }
                    } else {
                        if (msg.isNotEmpty()) {
                            mShowToast(msg)
                        } else {
                            mShowToast("Server not responding")
                        }
                    }

                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }

            } else {
                mShowToast("Server not responding")
            }
        })

        fab_add = findViewById(R.id.fab_add)
        // When KYCNewDesign.hasPermissions reports false, the launcher asks for both permissions
        // and only the result callback at the end of the class opens the add screen.
        fab_add.setOnClickListener {
            if (!KYCNewDesign.hasPermissions(this, *PERMISSIONS)) {
                requestPermissionLauncher.launch(
                    PERMISSIONS)
            } else {
                val intent = Intent(this, AddBeneficiaryTransferNewV1::class.java)
                // The add screen gets only the sender mobile; onResume reloads the list when the
                // user comes back.
                intent.putExtra("mobile", mobile)
                startActivity(intent)
            }
        }

        // On success the OTP dialog is closed and the list reloaded. On failure the dialog stays
        // open, as it cannot be cancelled, so the user can retype the OTP or resend it.
        viewModel.confirmDeleteBeneficiary.observe(this, Observer {
            progressBar.mDismissDialog()
            println("confirm delete " + it)
            var status = ""
            var msg = ""
            if (it != null) {
                try {
                    val obj = JSONObject(it.toString())
                    if (obj.has("status")) {
                        status = obj.getString("status")
                    }
                    if (obj.has("message")) {
                        msg = obj.getString("message")
                    }
                    if (status.isNotEmpty()) {
                        if (status.equals("success", ignoreCase = true)) {
                            // Safe call: nothing is dismissed when no dialog has been shown yet.
                            otpAlertDialog?.dismiss()
                            val apiToken = SharePrefManager.getInstance(this).mGetApiToken()
                            viewModel.mGetBeneficiaryList(apiToken, mobile, name)
                            if (msg.isNotEmpty()) {
                                mShowToast(msg)
                            }
                        } else {
                            if (msg.isNotEmpty()) {
                                mShowToast(msg)
                            } else {
                                mShowToast("Something went wrong...")
                            }
                        }
                    } else {
                        if (msg.isNotEmpty()) {
                            mShowToast(msg)
                        } else {
                            mShowToast("Something went wrong...")
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            } else {
                // Unlike the branches above, a null reply leaves any open OTP dialog in place.
                mShowToast("Server not responding")
            }
        })

        // This reply serves mVerifyBeneficiary and its resend. "success" reloads the list, and
        // "pending" opens the OTP dialog for the stored beneficiary.
        viewModel.addBeneficiary.observe(this, { it ->
            progressBar.mDismissDialog()
            println(it.toString())
            var status = ""
            var msg = ""
            if (it != null) {
                try {
                    val obj = JSONObject(it.toString())
                    if (obj.has("status")) {
                        status = obj.getString("status")
                    }
                    if (obj.has("message")) {
                        msg = obj.getString("message")
                    }
                    // ad1, ad2 and dmtbeneficiary_id are stored from this reply; ad1 and ad2 go
                    // back with mConfirmAddBeneficiary.
                    if (obj.has("ad1")) {
                        ad1 = obj.getString("ad1")
                    }
                    if (obj.has("dmtbeneficiary_id")) {
                        dmtbeneficiary_id = obj.getString("dmtbeneficiary_id")
                    }
                    if (obj.has("ad2")) {
                        ad2 = obj.getString("ad2")
                    }
                    if (status.isNotEmpty()) {
                        if (status.equals("success", ignoreCase = true)) {
                            viewModel.mGetBeneficiaryList(SharePrefManager.getInstance(this).mGetApiToken(), mobile, name)
                            if (msg.isNotEmpty()) {
                                mShowToast(msg)
                            }
                        } else if (status.equals("pending", ignoreCase = true)) {
                            // A null beneficiary would throw here, inside the try, so it would be
                            // caught and only printed.
                            mShowOtpDialog(beneficiary!!)
                        } else {
                            if (msg.isNotEmpty()) {
                                mShowToast(msg)
                            } else {
                                mShowToast("Something went wrong...")
                            }
                        }
                    } else {
                        if (msg.isNotEmpty()) {
                            mShowToast(msg)
                        } else {
                            mShowToast("Something went wrong...")
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else {
                mShowToast("Server not responding")
            }
        })

        // Handles the OTP confirm from mShowOtpDialog, in the same way as the delete confirm:
        // success closes the dialog and reloads, and failure leaves it open.
        viewModel.confirmAddBeneficiary.observe(this, { response ->
            progressBar.mDismissDialog()
            println("add beneficiary confirm response " + response)
            if (response != null) {
                try {
                    var status = ""
                    var msg = ""
                    val obj = JSONObject(response.toString())
                    if (obj.has("status")) {
                        status = obj.getString("status")
                    }
                    if (obj.has("message")) {
                        msg = obj.getString("message")
                    }
                    if (status.isNotEmpty()) {
                        if (status.equals("success", ignoreCase = true)) {
                            otpAlertDialog?.dismiss()
                            val apiToken = SharePrefManager.getInstance(this).mGetApiToken()
                            viewModel.mGetBeneficiaryList(apiToken, mobile, name)
                            if (msg.isNotEmpty()) {
                                mShowToast(msg)
                            }
                        } else {
                            // msg != "" works the same as the isNotEmpty checks used in the other
                            // observers.
                            if (msg != "") {
                                mShowToast(msg)
                            } else {
                                mShowToast("Something went wrong...")
                            }
                        }
                    } else {
                        if (msg != "") {
                            mShowToast(msg)
                        } else {
                            mShowToast("Something went wrong...")
                        }
                    }
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }
            } else {
                mShowToast("Server not responding")
            }
        })
    }

    private fun mShowToast(msg: String) {
        // Uses the application context, so the toast does not depend on this activity's window.
        Toast.makeText(applicationContext, msg, Toast.LENGTH_SHORT).show()
    }

    /**
     * Matches the key as a substring: bank and beneficiary names are compared in lower case, and
     * the account number as stored. For example, "Sbi" matches bank "SBI Bank", and "1234" matches
     * account "001234". Each entry needs non-null bankName, accountNumber and beneficiaryName,
     * because !! throws outside any try.
     */
    private fun mUpdateList(searchkey: String) {
        val temp: MutableList<Beneficiaries> = ArrayList()
        for (d in list) {
            if (d.bankName!!.lowercase(Locale.ROOT)
                    .contains(searchkey.lowercase(Locale.ROOT)) || d.accountNumber!!.contains(
                    searchkey.lowercase(
                        Locale.ROOT
                    )
                ) || d.beneficiaryName!!.lowercase(Locale.ROOT)
                    .contains(searchkey.lowercase(Locale.ROOT))
            ) {
                temp.add(d)
            }
        }
        // A new list is passed to the adapter, so the field list is untouched and clearing the
        // search restores it.
        adapter.submitList(temp)
        adapter.notifyDataSetChanged()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            // The toolbar up arrow closes the screen; the item is still passed to super.
            finish()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Reloads on every resume, so returning from the add screen shows new entries. Without a
     * connection a message is shown instead and the current list stays; it goes once connected.
     */
    override fun onResume() {
        super.onResume()
        if (DetectConnection.checkInternetConnection(this)) {
            val apiToken = SharePrefManager.getInstance(this).mGetApiToken()
            // The reply arrives through the beneficiaryResponse observer, which replaces list.
            viewModel.mGetBeneficiaryList(apiToken, mobile, name)
            tv_message.visibility = View.GONE
        } else {
            tv_message.setText("No internet connection")
            tv_message.visibility = View.VISIBLE
        }
    }

    /**
     * Stores item so the delete OTP dialog can reuse it. This request, its resend and its confirm
     * all go out for the sender mobile.
     */
    fun mCallDelete(item: Beneficiaries) {
        beneficiary = item
        val apiToken = SharePrefManager.getInstance(this).mGetApiToken()
        // The matching dismiss is in the deleteBeneficiaryResponse observer.
        progressBar.mShowDialog()
        // Only the beneficiaryId is sent, as text.
        viewModel.mDeleteBeneficiary(
            apiToken, mobile, item.beneficiaryId.toString()
        )
    }

    /**
     * Builds a new non-cancelable OTP dialog on each call and stores it in otpAlertDialog, so only
     * the latest dialog can be dismissed by the confirm observer.
     */
    private fun mShowOtpDialogForDelete() {
        val inflater = getSystemService(LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val root = inflater.inflate(R.layout.custome_alert_for_otp, null)
        val builder = AlertDialog.Builder(this)
        builder.setView(root)
        otpAlertDialog = builder.create()
        otpAlertDialog?.setCancelable(false)
        otpAlertDialog?.show()

        val tv_title = root.findViewById<TextView>(R.id.tv_title)
        tv_title.text = "Confirm delete beneficiary"

        val textview_resend_otp = root.findViewById<TextView>(R.id.textview_resend_otp)
        // Resend closes this dialog and repeats the delete request; a further "pending" reply
        // opens a fresh dialog and stores new ad1 and ad2.
        textview_resend_otp.setOnClickListener {
            if (DetectConnection.checkInternetConnection(this)) {
                val apiToken = SharePrefManager.getInstance(this).mGetApiToken()
                otpAlertDialog?.dismiss()
                progressBar.mShowDialog()
                viewModel.mDeleteBeneficiary(
                    apiToken, mobile, beneficiary!!.beneficiaryId.toString()
                )
            } else {
                mShowToast("No internet connection")
            }
        }

        val edittext_otp = root.findViewById<EditText>(R.id.edittext_otp)

        val button_submit = root.findViewById<Button>(R.id.button_submit)
        button_submit.setOnClickListener {
            if (DetectConnection.checkInternetConnection(this)) {
                // Only an empty field is refused; spaces or a wrong length are sent as typed.
                if (edittext_otp.text.toString() == "") {
                    mShowToast("Please enter OTP")
                } else {
                    val apiToken = SharePrefManager.getInstance(this).mGetApiToken()
                    val otp = edittext_otp.text.toString()
                    progressBar.mShowDialog()
                    // Sends the ad1 and ad2 stored from the last reply that carried them, together
                    // with the typed OTP.
                    viewModel.mConfirmDeleteBeneficiary(
                        apiToken, mobile, otp, ad1, ad2
                    )
                }
            } else {
                mShowToast("No internet connection")
            }
        }

        val button_cancel = root.findViewById<Button>(R.id.button_cancel)
        // Cancel only closes the dialog, without telling the server; a later delete tap starts
        // over.
        button_cancel.setOnClickListener { otpAlertDialog?.dismiss() }

    }

    /**
     * Repeats an add request with the item's IFSC, account number and name and an empty third
     * argument; the reply goes to the addBeneficiary observer. A null field is sent as the text
     * "null" because of toString.
     */
    fun mVerifyBeneficiary(item: Beneficiaries) {
        beneficiary = item
        val apiToken = SharePrefManager.getInstance(this).mGetApiToken()
        progressBar.mShowDialog()
        viewModel.mAddBeneficiary(
            apiToken, mobile, "", item.ifscCode.toString(),
            item.accountNumber.toString(), item.beneficiaryName.toString()
        )
    }

    /**
     * The listeners capture item; resend and confirm go out for the sender mobile, as the first
     * verify request does.
     */
    private fun mShowOtpDialog(item: Beneficiaries) {
        val inflater = getSystemService(LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val root = inflater.inflate(R.layout.custome_alert_for_otp, null)
        val builder = AlertDialog.Builder(this)
        builder.setView(root)
        otpAlertDialog = builder.create()
        otpAlertDialog?.setCancelable(false)
        otpAlertDialog?.show()

        val tv_title = root.findViewById<TextView>(R.id.tv_title)
        tv_title.text = "Confirm beneficiary"

        val textview_resend_otp = root.findViewById<TextView>(R.id.textview_resend_otp)
        textview_resend_otp.setOnClickListener {
            if (DetectConnection.checkInternetConnection(this)) {
                val apiToken = SharePrefManager.getInstance(this).mGetApiToken()
                val ifsc = item.ifscCode
                val ac = item.accountNumber
                val bname = item.beneficiaryName
                progressBar.mShowDialog()
                // The dialog is dismissed after the progress dialog is shown; a "pending" reply to
                // this resend opens a new dialog built from beneficiary, not from item.
                otpAlertDialog?.dismiss()
                viewModel.mAddBeneficiary(
                    apiToken, mobile, "",
                    ifsc.toString(), ac.toString(), bname.toString()
                )
            } else {
                mShowToast("No internet connection")
            }
        }

        val edittext_otp = root.findViewById<EditText>(R.id.edittext_otp)

        val button_submit = root.findViewById<Button>(R.id.button_submit)
        button_submit.setOnClickListener {
            if (DetectConnection.checkInternetConnection(this)) {
                if (edittext_otp.text.toString() == "") {
                    mShowToast("Please enter OTP")
                } else {
                    val apiToken = SharePrefManager.getInstance(this).mGetApiToken()
                    val otp = edittext_otp.text.toString()
                    progressBar.mShowDialog()
                    // Sends the ad1 and ad2 stored from the last verify reply; the result goes to
                    // the confirmAddBeneficiary observer.
                    viewModel.mConfirmAddBeneficiary(
                        apiToken, mobile, otp, ad1, ad2
                    )
                }
            } else {
                mShowToast("No internet connection")
            }
        }

        val button_cancel = root.findViewById<Button>(R.id.button_cancel)
        button_cancel.setOnClickListener { otpAlertDialog?.dismiss() }

    }

    /**
     * Registered as a property initializer, so registration happens during construction, before
     * the activity starts, as the Activity Result API requires.
     */
    private val requestPermissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { permissions ->
        if (permissions.values.all { it }) {
            val intent = Intent(this, AddBeneficiaryTransferNewV1::class.java)
            intent.putExtra("mobile", mobile)
            startActivity(intent)
        }
    }
}
