/*
 * Shows the saved bank beneficiaries for the sender mobile passed in the intent, and lets the user
 * filter them, add new ones, and verify or delete them with OTP confirmation. Every request goes
 * through TransferViewModelNewV2, and each result comes back as LiveData to an observer registered
 * in onCreate. That observer parses the JSON, shows a toast and reloads the list on success.
 * Verify and delete take two steps: the first call stores the item in beneficiary, and a "pending"
 * reply saves ad1 and ad2 and opens an OTP dialog whose submit sends them back with the code.
 * onResume starts each fetch, so the observers must already be registered when it runs.
 */
package com.a2.pay.MoneyTransferNewV2

import android.Manifest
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
import com.google.gson.JsonElement
import org.json.JSONObject
import java.util.Locale

class BeneficiaryListV2 : AppCompatActivity() {
    /**
     * Holds the item last passed to mCallDelete or mVerifyBeneficiary. The delete dialog's resend
     * reads it at click time, and the add observer's pending branch unwraps it with !!, so it must
     * be set before a pending add reply arrives.
     */
    private var beneficiary: BeneficiariesV2? = null
    private lateinit var viewModel: TransferViewModelNewV2

    lateinit var tv_name: TextView
    lateinit var tv_mobile: TextView
    lateinit var tv_limit: TextView
    lateinit var ed_search: EditText

    lateinit var progressBar: CustomeProgressBar

    lateinit var lv_beneficiary: RecyclerView
    private lateinit var adapter: BeneficiaryAdapterV2
    /**
     * Holds the full, unfiltered result of the last parsed list reply. The observer rebuilds it in
     * place, and the search filter copies matching entries out of it without changing it.
     */
    lateinit var list: MutableList<BeneficiariesV2>
    lateinit var tv_message: TextView

    /**
     * name, mobile and limit are read from the intent once, in onCreate. mobile is the sender
     * number sent with every request and copied into each parsed item.
     */
    private var name = ""
    private var mobile = ""
    private var limit = ""
    /**
     * ad1 and ad2 keep the values from the latest delete or add reply, and both OTP submits send
     * them. A newer reply of either kind therefore replaces what an open dialog will send.
     */
    private var ad1 = ""
    private var ad2 = ""
    private var dmtbeneficiary_id = ""

    var PERMISSION_ALL = 1

    /**
     * The two location permissions the add screen needs before it opens.
     */
    var PERMISSIONS = arrayOf(
        Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.ACCESS_COARSE_LOCATION
    )

    lateinit var fab_add: FloatingActionButton
    private var serviceName = ""

    /**
     * Both OTP dialogs share this field. Each new dialog replaces the reference, and on success
     * the confirm observers dismiss whichever dialog it points to.
     */
    private var otpAlertDialog: AlertDialog? = null

    /**
     * Registered as a property initializer, so it exists before the activity starts, as the
     * Activity Result API requires. The callback opens the add screen only when every returned
     * permission is granted, and a denial does nothing. all{} is true on an empty map, so an empty
     * result also opens the screen.
     */
    private val requestPermissionLauncher =
        registerForActivityResult(
            ActivityResultContracts.RequestMultiplePermissions()
        ) { isGranted: Map<String, Boolean> ->
            if (isGranted.values.all { it }) {
                val intent = Intent(this, AddBeneficiaryTransferNewV2::class.java)
                intent.putExtra("mobile", mobile)
                startActivity(intent)
            }
        }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_beneficiary_list)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        progressBar = CustomeProgressBar(this)

        // A missing extra leaves serviceName empty, but an extra that is present and null becomes
        // the text "null" through toString(). The value titles the action bar and is copied into
        // every parsed beneficiary.
        if (intent.hasExtra("service_name")) {
            serviceName = intent.getStringExtra("service_name").toString()
        }

        supportActionBar?.title = serviceName

        viewModel = ViewModelProvider(this).get(TransferViewModelNewV2::class.java)

        tv_name = findViewById(R.id.tv_name)
        tv_mobile = findViewById(R.id.tv_mobile)

        tv_limit = findViewById(R.id.tv_limit)

        ed_search = findViewById(R.id.ed_search)
        ed_search.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            // Non-empty text filters the cached list through mUpdateList. Clearing the box puts
            // the full list back.
            override fun afterTextChanged(s: Editable?) {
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

        // list and adapter start empty. Content first arrives when the fetch started in onResume
        // answers through beneficiaryResponse.
        list = arrayListOf()
        adapter = BeneficiaryAdapterV2(this)
        lv_beneficiary.adapter = adapter

        tv_message = findViewById(R.id.tv_message)



        // Only an empty name hides tv_name, and its text is still assigned below.
        if (intent.hasExtra("name")) {
            name = intent.getStringExtra("name").toString()
            if (name.isEmpty())
                tv_name.visibility = View.GONE
        }
        if (intent.hasExtra("mobile")) {
            mobile = intent.getStringExtra("mobile").toString()
        }
        if (intent.hasExtra("limit")) {
            limit = intent.getStringExtra("limit").toString()
        }

        tv_name.text = name
        tv_mobile.text = "Mobile : $mobile"

        // The Rs string resource comes before the limit, and the limit is shown exactly as it was
        // passed in, with no formatting.
        tv_limit.text =
            "Available limit : ${resources.getText(R.string.Rs)} $limit"

        // Handles the list reply. Entries are rebuilt from scratch on each reply and shown
        // unfiltered, even if ed_search still holds text; the filter applies again on the next
        // edit.
        viewModel.beneficiaryResponse.observe(this, Observer {
            println("beneficiary response ${it.toString()}")
            if (it != null) {
                try {
                    // A body that is not a JSON object throws here. The catch below only prints,
                    // so the shown list stays as it was.
                    val jsonObj = JSONObject(it.toString())

                    if (jsonObj.has("status")) {
                        val status = jsonObj.getString("status")
                    }
                    if (jsonObj.has("message")) {
                        val message = jsonObj.getString("message")
                    }
                    // The list may come under either "recipient_list" or "beneficiaries"
                    if (jsonObj.has("recipient_list")) {
                        val data = jsonObj.getJSONArray("recipient_list")
                        // An empty array empties the shown list too.
                        list.clear()

                        // If getInt meets a non-numeric field, it throws out of this loop into the
                        // catch. By then list has been cleared and partly refilled, but no
                        // submitList runs for that reply.
                        for (i in 0 until data.length()) {
                            val obj = data.getJSONObject(i)
                            val beneficiary = BeneficiariesV2()

                            // Each field is copied only when its key is present, so a missing key
                            // leaves the BeneficiariesV2 default.
                            if (obj.has("id")) {
                                beneficiary.id = obj.getInt("id")
                            }
                            if (obj.has("recipient_id")) {
                                beneficiary.beneficiaryId = obj.getInt("recipient_id")
                            }
                            if (obj.has("recipient_bank")) {
                                beneficiary.bankName = obj.getString("recipient_bank")
                            }
                            if (obj.has("recipient_mobile")) {
                                beneficiary.mobileNumber = obj.getString("recipient_mobile")
                                // An empty recipient_mobile falls back to the sender mobile. A
                                // missing key leaves the field unset instead.
                                if (beneficiary.mobileNumber == "") {
                                    beneficiary.mobileNumber = mobile
                                }
                            }
                            if (obj.has("recipient_name")) {
                                beneficiary.beneficiaryName = obj.getString("recipient_name")
                            }
                            if (obj.has("recipient_ifsc")) {
                                beneficiary.ifscCode = obj.getString("recipient_ifsc")
                            }
                            if (obj.has("recipient_account")) {
                                beneficiary.accountNumber = obj.getString("recipient_account")
                            }
                            if (obj.has("recipient_account_verify")) {
                                beneficiary.isVerify = obj.getString("recipient_account_verify")
                            }
                            if (obj.has("recipient_status_id")) {
                                beneficiary.statusId = obj.getInt("recipient_status_id")
                            }
                            // Every entry carries the screen's service name and the sender number
                            // along with its own fields.
                            beneficiary.serviceName = serviceName
                            beneficiary.senderNumber = mobile

                            list.add(beneficiary)
                        }
                        adapter.submitList(list)
                        adapter.notifyDataSetChanged()
                    }

                    // This key is checked separately from recipient_list. If a body had both keys,
                    // this second array clears and replaces the first.
                    if (jsonObj.has("beneficiaries")) {
                        val data = jsonObj.getJSONArray("beneficiaries")
                        list.clear()

                        for (i in 0 until data.length()) {
                            val obj = data.getJSONObject(i)
                            val beneficiary = BeneficiariesV2()

                            if (obj.has("id")) {
                                beneficiary.id = obj.getInt("id")
                            }
                            if (obj.has("beneficiary_id")) {
                                beneficiary.beneficiaryId = obj.getInt("beneficiary_id")
                            }
                            if (obj.has("bank_name")) {
                                beneficiary.bankName = obj.getString("bank_name")
                            }
                            if (obj.has("mobile_number")) {
                                beneficiary.mobileNumber = obj.getString("mobile_number")
                                if (beneficiary.mobileNumber == "") {
                                    beneficiary.mobileNumber = mobile
                                }
                            }
                            if (obj.has("beneficiary_name")) {
                                beneficiary.beneficiaryName = obj.getString("beneficiary_name")
                            }
                            if (obj.has("ifsc_code")) {
                                beneficiary.ifscCode = obj.getString("ifsc_code")
                            }
                            if (obj.has("account_number")) {
                                beneficiary.accountNumber = obj.getString("account_number")
                            }
                            if (obj.has("is_verify")) {
                                beneficiary.isVerify = obj.getString("is_verify")
                            }
                            if (obj.has("status_id")) {
                                beneficiary.statusId = obj.getInt("status_id")
                            }
                            beneficiary.serviceName = serviceName
                            beneficiary.senderNumber = mobile

                            list.add(beneficiary)
                        }
                        adapter.submitList(list)
                        adapter.notifyDataSetChanged()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        })

        // Handles the replies to mCallDelete and to the delete dialog's resend. The progress
        // dialog closes first, whatever the outcome.
        viewModel.deleteBeneficiaryResponse.observe(this, Observer {
            progressBar.mDismissDialog()
            println("delete beneficiary $it")
            if (it != null) {
                try {
                    var status = ""
                    var message = ""
                    val jsonObj = JSONObject(it.toString())
                    if (jsonObj.has("status")) {
                        status = jsonObj.getString("status")
                    }
                    if (jsonObj.has("message")) {
                        message = jsonObj.getString("message")
                    }
                    // ad1 and ad2 are saved before branching, so the OTP dialog opened on
                    // "pending" can send them with the code.
                    if (jsonObj.has("ad1")) {
                        ad1 = jsonObj.getString("ad1")
                    }
                    if (jsonObj.has("ad2")) {
                        ad2 = jsonObj.getString("ad2")
                    }
                    if (status.isNotEmpty()) {
                        // Status checks ignore case, so "Success" and "PENDING" take the same
                        // branches as their lowercase forms. For example, a pending status stores
                        // ad1 and ad2 and opens the delete OTP dialog. A status of "failed" with
                        // no message shows "Server not responding".
                        if (status.equals("success", true)) {
                            val token =
                                SharePrefManager.getInstance(this).mGetApiToken()
                            // Success reloads the list with the same token, sender mobile and name
                            // that onResume uses, so the deleted entry disappears when
                            // beneficiaryResponse arrives. A toast appears only if the reply
                            // carried a message.
                            viewModel.mGetBeneficiaryList(token, mobile, name)

                            if (message.isNotEmpty()) {
                                mShowToast(message)
                            }
                        } else if (status.equals("pending", true)) {
                            // A new OTP dialog is built for each pending reply, and it replaces
                            // otpAlertDialog.
                            mShowOtpDialogForDelete()
                        } else {
                            if (message.isNotEmpty()) {
                                mShowToast(message)
                            } else {
                                mShowToast("Server not responding")
                            }
                        }
                    } else {
                        if (message.isNotEmpty()) {
                            mShowToast(message)
                        } else {
                            mShowToast("Server not responding")
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else {
                // A null reply gives the same toast as a reply with neither status nor message.
                mShowToast("Server not responding")
            }
        })

        fab_add = findViewById(R.id.fab_add)
        fab_add.setOnClickListener {

            // If the permissions are missing, the tap requests both location permissions, and the
            // launcher callback opens the add screen once they are granted. If they are held, the
            // screen opens directly. Either way only the sender mobile is passed.
            if (!KYCNewDesign.hasPermissions(this, *PERMISSIONS)) {
                requestPermissionLauncher.launch(
                    PERMISSIONS
                )
            } else {
                val intent = Intent(this, AddBeneficiaryTransferNewV2::class.java)
                intent.putExtra("mobile", mobile)
                startActivity(intent)
            }

        }

        // Handles the delete OTP submit. Only success dismisses the OTP dialog and reloads. Any
        // other status leaves the dialog open with a toast, so the user can enter a new code.
        viewModel.confirmDeleteBeneficiary.observe(this, Observer {
            progressBar.mDismissDialog()
            println("confirm delete $it")
            var status = ""
            var message = ""
            if (it != null) {
                try {
                    val jsonObj = JSONObject(it.toString())
                    if (jsonObj.has("status")) {
                        status = jsonObj.getString("status")
                    }
                    if (jsonObj.has("message")) {
                        message = jsonObj.getString("message")
                    }
                    if (status.isNotEmpty()) {
                        if (status.equals("success", true)) {
                            otpAlertDialog?.dismiss()
                            val token =
                                SharePrefManager.getInstance(this).mGetApiToken()
                            viewModel.mGetBeneficiaryList(token, mobile, name)

                            if (message.isNotEmpty()) {
                                mShowToast(message)
                            }
                        } else {
                            if (message.isNotEmpty()) {
                                mShowToast(message)
                            } else {
                                mShowToast("Something went wrong...")
                            }
                        }
                    } else {
                        if (message.isNotEmpty()) {
                            mShowToast(message)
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

        // Answers both mVerifyBeneficiary and a resend from the add OTP dialog. Success reloads
        // the list; "pending" opens the OTP dialog for the item stored in beneficiary.
        viewModel.addBeneficiary.observe(this, Observer {
            progressBar.mDismissDialog()
            println(it.toString())
            var status = ""
            var message = ""
            if (it != null) {
                try {
                    val jsonObj = JSONObject(it.toString())
                    if (jsonObj.has("status")) {
                        status = jsonObj.getString("status")
                    }
                    if (jsonObj.has("message")) {
                        message = jsonObj.getString("message")
                    }
                    // ad1 and ad2 replace any values left by a delete reply, so the add OTP dialog
                    // sends the ones from this reply.
                    if (jsonObj.has("ad1")) {
                        ad1 = jsonObj.getString("ad1")
                    }
                    if (jsonObj.has("dmtbeneficiary_id")) {
                        dmtbeneficiary_id = jsonObj.getString("dmtbeneficiary_id")
                    }
                    if (jsonObj.has("ad2")) {
                        ad2 = jsonObj.getString("ad2")
                    }

                    if (status.isNotEmpty()) {
                        if (status.equals("success", true)) {
                            viewModel.mGetBeneficiaryList(SharePrefManager.getInstance(this).mGetApiToken(), mobile, name)
                            if (message.isNotEmpty()) {
                                mShowToast(message)
                            }
                        } else if (status.equals("pending", true)) {
                            // beneficiary must be non-null here. mVerifyBeneficiary sets it before
                            // the request, and the add dialog's resend leaves it unchanged. A null
                            // would throw from !! into the catch, which only prints, and no dialog
                            // would open.
                            mShowOtpDialog(beneficiary!!)
                        } else {
                            if (message.isNotEmpty()) {
                                mShowToast(message)
                            } else {
                                mShowToast("Something went wrong...")
                            }
                        }
                    } else {
                        if (message.isNotEmpty()) {
                            mShowToast(message)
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

        // Handles the add OTP submit the same way confirmDeleteBeneficiary handles the delete
        // submit. Success dismisses the dialog and reloads; anything else leaves the dialog open
        // with a toast.
        viewModel.confirmAddBeneficiary.observe(this, Observer {
            progressBar.mDismissDialog()
            println("add beneficiary confirm response $it")
            if (it != null) {
                try {
                    var status = ""
                    var message = ""
                    val jsonObj = JSONObject(it.toString())
                    if (jsonObj.has("status")) {
                        status = jsonObj.getString("status")
                    }
                    if (jsonObj.has("message")) {
                        message = jsonObj.getString("message")
                    }
                    if (status.isNotEmpty()) {
                        if (status.equals("success", true)) {
                            otpAlertDialog?.dismiss()
                            val token =
                                SharePrefManager.getInstance(this).mGetApiToken()
                            viewModel.mGetBeneficiaryList(token, mobile, name)

                            if (message.isNotEmpty()) {
                                mShowToast(message)
                            }
                        } else {
                            if (message != "") {
                                mShowToast(message)
                            } else {
                                mShowToast("Something went wrong...")
                            }
                        }
                    } else {
                        if (message != "") {
                            mShowToast(message)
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

    }

    /**
     * The application context keeps the toast valid after finish().
     */
    private fun mShowToast(msg: String) {
        Toast.makeText(applicationContext, msg, Toast.LENGTH_SHORT).show()
    }

    /**
     * Bank name and beneficiary name are matched case-insensitively. The account number is matched
     * against the lowercased key, which for digits is the key itself. bankName, accountNumber and
     * beneficiaryName must all be non-null, since !! throws otherwise. For example, key "SB"
     * becomes "sb" and matches bank "SBI", and key "123" matches account "0012345". Only the
     * adapter gets the result; list stays whole for the next search.
     */
    private fun mUpdateList(searchkey: String) {
        val temp = arrayListOf<BeneficiariesV2>()
        for (d in list) {
            if (d.bankName!!.lowercase(Locale.ROOT)
                    .contains(searchkey.lowercase(Locale.ROOT))
                || d.accountNumber!!.contains(searchkey.lowercase(
                    Locale.ROOT))
                || d.beneficiaryName!!.lowercase(Locale.ROOT)
                    .contains(searchkey.lowercase(Locale.ROOT))
            ) {
                temp.add(d)
            }
        }
        adapter.submitList(temp)
        adapter.notifyDataSetChanged()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The up arrow closes the screen. super still runs, and its result is returned.
        if (item.itemId == android.R.id.home) {
            finish()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Reloads on every resume, including the return from the add screen, so a newly added
     * beneficiary appears. Offline, only the message is shown and the current list stays as it
     * was; the message goes once connected.
     */
    override fun onResume() {
        super.onResume()
        if (DetectConnection.checkInternetConnection(this)) {
            val token = SharePrefManager.getInstance(this).mGetApiToken()
            viewModel.mGetBeneficiaryList(token, mobile, name)
            tv_message.visibility = View.GONE
        } else {
            tv_message.text = "No internet connection"
            tv_message.visibility = View.VISIBLE
        }
    }

    /**
     * Starts a delete. It stores the item so the OTP dialog's resend can repeat the request, shows
     * progress, and sends the item's beneficiaryId with the sender mobile. The reply arrives in
     * deleteBeneficiaryResponse.
     */
    fun mCallDelete(item: BeneficiariesV2) {
        beneficiary = item
        val token = SharePrefManager.getInstance(this).mGetApiToken()
        progressBar.mShowDialog()
        viewModel.mDeleteBeneficiary(token, mobile, item.beneficiaryId.toString())
    }

    private fun mShowOtpDialogForDelete() {
        val view =
            (getSystemService(LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(
                R.layout.custome_alert_for_otp,
                null)
        val alertDialogBuilder = AlertDialog.Builder(this)

        alertDialogBuilder.setView(view)
        otpAlertDialog = alertDialogBuilder.create()
        // The dialog is not cancelable, so back and outside taps cannot close it. Only Cancel, a
        // resend or a successful confirm closes it.
        otpAlertDialog?.setCancelable(false)
        otpAlertDialog?.show()

        val tv_title = view.findViewById<TextView>(R.id.tv_title)
        tv_title.text = "Confirm delete beneficiary"

        // Resend closes this dialog and repeats the delete, with the id read from beneficiary at
        // click time. A new dialog appears only if that reply is pending again.
        val textview_resend_otp = view.findViewById<TextView>(R.id.textview_resend_otp)
        textview_resend_otp.setOnClickListener {
            if (DetectConnection.checkInternetConnection(this)) {

                val token = SharePrefManager.getInstance(this).mGetApiToken()

                otpAlertDialog?.dismiss()
                progressBar.mShowDialog()
                viewModel.mDeleteBeneficiary(token,
                    mobile,
                    beneficiary?.beneficiaryId.toString())

            } else {
                mShowToast("No internet connection")
            }
        }

        val edittextOtp = view.findViewById<EditText>(R.id.edittext_otp)
        val buttonSubmit = view.findViewById<Button>(R.id.button_submit)

        buttonSubmit.setOnClickListener {
            if (DetectConnection.checkInternetConnection(this)) {
                // Only an empty field is refused. Any other text, spaces included, is sent as the
                // OTP.
                if (edittextOtp.text.toString() == "") {
                    mShowToast("Please enter OTP")
                } else {
                    val token = SharePrefManager.getInstance(this).mGetApiToken()
                    val otp = edittextOtp.text.toString()

                    progressBar.mShowDialog()
                    // The OTP is sent with ad1 and ad2 from the latest reply that set them. The
                    // answer comes back through confirmDeleteBeneficiary.
                    viewModel.mConfirmDeleteBeneficiary(token,
                        mobile,
                        otp,
                        ad1,
                        ad2)
                }
            } else {
                mShowToast("No internet connection")
            }
        }

        val button_cancel = view.findViewById<Button>(R.id.button_cancel)
        // Cancel only closes the dialog. No request is sent, and ad1, ad2 and beneficiary keep
        // their values.
        button_cancel.setOnClickListener {
            otpAlertDialog?.dismiss()
        }
    }

    /**
     * Starts a verify by sending the item again through mAddBeneficiary. The call passes the
     * sender mobile, an empty third argument, and the item's IFSC, account number and name.
     * Storing the item in beneficiary first lets the addBeneficiary observer open the OTP dialog
     * for it.
     */
    fun mVerifyBeneficiary(item: BeneficiariesV2) {
        beneficiary = item
        val token = SharePrefManager.getInstance(this).mGetApiToken()
        progressBar.mShowDialog()
        viewModel.mAddBeneficiary(token,
            mobile,
            "",
            item.ifscCode.toString(),
            item.accountNumber.toString(),
            item.beneficiaryName.toString())
    }

    /**
     * Same flow as the delete dialog, but the item is captured here rather than read from
     * beneficiary, so resend and confirm always use the item that triggered "pending", for the
     * sender's mobile.
     */
    private fun mShowOtpDialog(item: BeneficiariesV2) {
        val view =
            (getSystemService(LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(
                R.layout.custome_alert_for_otp,
                null)
        val alertDialogBuilder = AlertDialog.Builder(this)

        alertDialogBuilder.setView(view)
        otpAlertDialog = alertDialogBuilder.create()
        otpAlertDialog?.setCancelable(false)
        otpAlertDialog?.show()

        val tv_title = view.findViewById<TextView>(R.id.tv_title)
        tv_title.text = "Confirm beneficiary"

        val textview_resend_otp = view.findViewById<TextView>(R.id.textview_resend_otp)
        // Resend repeats the add request with fields read from the captured item. beneficiary is
        // not touched here, so a pending reply reopens the dialog for whatever beneficiary still
        // holds.
        textview_resend_otp.setOnClickListener {
            if (DetectConnection.checkInternetConnection(this)) {
                val token = SharePrefManager.getInstance(this).mGetApiToken()
                val ifsc = item.ifscCode
                val account = item.accountNumber
                val beneficiaryName = item.beneficiaryName
                progressBar.mShowDialog()
                otpAlertDialog?.dismiss()
                viewModel.mAddBeneficiary(token,
                    mobile,
                    "",
                    ifsc.toString(),
                    account.toString(),
                    beneficiaryName.toString())
            } else {
                mShowToast("No internet connection")
            }
        }

        val edittextOtp = view.findViewById<EditText>(R.id.edittext_otp)
        val buttonSubmit = view.findViewById<Button>(R.id.button_submit)

        buttonSubmit.setOnClickListener {
            if (DetectConnection.checkInternetConnection(this)) {
                // As in the delete dialog, only an empty field is refused.
                if (edittextOtp.text.toString() == "") {
                    mShowToast("Please enter OTP")
                } else {
                    val token = SharePrefManager.getInstance(this).mGetApiToken()
                    val otp = edittextOtp.text.toString()

                    progressBar.mShowDialog()
                    // Confirms with the sender's mobile and the ad1 and ad2 saved from the
                    // latest add response.
                    viewModel.mConfirmAddBeneficiary(token,
                        mobile,
                        otp,
                        ad1,
                        ad2)
                }
            } else {
                mShowToast("No internet connection")
            }
        }

        val buttonCancel = view.findViewById<Button>(R.id.button_cancel)
        // Cancel closes the dialog without sending a request. The item is not verified again until
        // mVerifyBeneficiary runs again.
        buttonCancel.setOnClickListener {
            otpAlertDialog?.dismiss()
        }
    }

}
