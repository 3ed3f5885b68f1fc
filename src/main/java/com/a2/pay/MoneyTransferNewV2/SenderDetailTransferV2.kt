/*
 * Looks up a money-transfer sender by mobile or account number and, when the sender is not found,
 * collects registration details, confirms them by OTP and starts eKYC. Each button validates its
 * input, shows the progress dialog and calls a TransferViewModelNewV2 method; a LiveData observer
 * per request dismisses the dialog, parses the JSON reply and picks the next step. A lookup
 * success opens BeneficiaryListV2. A failure or pending reply leads to the add-sender form or the
 * OTP dialog, an OTP success launches SenderKYCV2, and an eKYC success re-runs the lookup. The
 * steps share mutable fields (ad1, ad2, is_otp, dob, lat, lng), so each request sends whatever the
 * latest response or callback stored there.
 */
package com.a2.pay.MoneyTransferNewV2

import android.Manifest
import android.annotation.SuppressLint
import android.app.DatePickerDialog
import android.content.Context
import android.content.Intent
import android.content.IntentSender
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.core.app.ActivityCompat
import androidx.lifecycle.ViewModelProvider
import com.a2.pay.DetectConnection
import com.a2.pay.LocationDetails.MyLocation
import com.a2.pay.MoneyTransferNewV2.SenderKYCDetails.SenderKYCV2
import com.a2.pay.R
import com.a2.pay.SharePrefManager
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsStatusCodes
import com.google.android.gms.location.SettingsClient
import java.util.Calendar
import org.json.JSONObject

/**
 * onLocationChanged overwrites lat and lng with any fix delivered to it, in the same way as the
 * MyLocation callback in locationResult.
 */
class SenderDetailTransferV2 : AppCompatActivity(), LocationListener {

    /**
     * Shown just before every viewModel request and dismissed as the first step of every observer,
     * so each request must produce exactly one observer callback to clear it.
     */
    private lateinit var progressBar: CustomeProgressBar
    private lateinit var tvMobile: TextView
    private lateinit var edNumber: EditText
    private lateinit var tvAccount: TextView
    private lateinit var edAccount: EditText
    private lateinit var btSearch: Button
    private lateinit var ed_aadhaar: EditText
    private lateinit var ed_state_name: EditText
    private lateinit var tvSearchType: TextView
    private lateinit var cvCheckSender: CardView
    /**
     * Only "mobile" and "account" are ever assigned; the value picks which input the search button
     * validates and which lookup method it calls, compared case-sensitively.
     */
    private var searchType: String = "mobile"
    /**
     * Its visibility doubles as the screen state: back and up navigation read it to decide between
     * returning to the search card and closing the activity.
     */
    lateinit var cv_add_sender: CardView
    lateinit var ed_first_name: EditText
    lateinit var ed_last_name: EditText
    lateinit var ed_address: EditText
    lateinit var ed_pin_code: EditText
    lateinit var add_sender: Button
    /**
     * ad1 and ad2 are overwritten whenever a lookup response, add-sender response or eKYC result
     * carries them, and are forwarded unchanged to mAddSender and mConfirmAddSender; they stay
     * empty until some reply supplies them.
     */
    private var ad1: String = ""
    private var ad2: String = ""
    /**
     * Set only from the "data" object of a lookup reply and never reset, so it keeps its last
     * value across later lookups. "1" makes a lookup failure open the OTP dialog instead of the
     * form, and makes resend re-run the lookup instead of re-submitting the sender.
     */
    private var is_otp: String = ""
    private var serviceName: String = ""
    private lateinit var rl_dob: RelativeLayout
    private lateinit var tv_dob: TextView
    /**
     * Built by the date picker as year-month-day without zero padding, e.g. 5 March 1990 gives
     * "1990-3-5"; empty means no date was picked, which blocks add sender.
     */
    private var dob: String = ""
    private var stateresp: String = ""
    var myLocation: MyLocation = MyLocation()
    /**
     * lat and lng start at 0.0, so a lookup made before any fix arrives sends "0.0" for both.
     */
    var lat: Double = 0.0
    var lng: Double = 0.0
    /**
     * Holds Calendar fields, so mMonth is zero-based (January is 0), as DatePickerDialog expects.
     */
    private var mMonth = 0
    private var mDay = 0
    private var mYear = 0
    private lateinit var mLocationSettingsRequest: LocationSettingsRequest
    /**
     * Request codes passed to startResolutionForResult and startActivityForResult for the
     * location-settings prompts.
     */
    val REQUEST_CHECK_SETTINGS = 214
    val REQUEST_ENABLE_GPS = 516
    private lateinit var mSettingsClient: SettingsClient
    private var ekycId: String = ""
    private var responseCode: String = ""

    /**
     * Kept as a field so the confirm-sender observer and the cancel button can dismiss the dialog
     * built in mShowOtpDialog; each call to that method replaces it with a new instance.
     */
    private var otpAlertDialog: AlertDialog? = null

    /**
     * Passed to MyLocation.getLocation in onResume; a delivered fix only updates lat and lng,
     * which later lookups send as strings.
     */
    var locationResult: MyLocation.LocationResult = object : MyLocation.LocationResult() {
        override fun gotLocation(location: Location) {
            try {
                lat = location.latitude
                lng = location.longitude
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Registered as a property initializer because registerForActivityResult must be called before
     * the activity reaches STARTED. It receives the SenderKYCV2 result and copies any ekyc_id,
     * stateresp, ad1 and ad2 extras into fields before checking status.
     */
    private val resultLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->

        var status: String? = ""
        // Both start as "", so a result without a status extra falls to the final branch and shows
        // the message or a generic error; an extra that is present but null makes status null,
        // which also ends in a toast.
        var message: String? = ""
        // Left without a result intent: nothing to read.
        if (result.data == null) return@registerForActivityResult

        if (result.data!!.hasExtra("status")) {
            status = result.data!!.getStringExtra("status")
        }

        if (result.data!!.hasExtra("message")) {
            message = result.data!!.getStringExtra("message")
        }

        if (result.data!!.hasExtra("ekyc_id")) {
            // Concatenating with "" turns a null extra into the text "null" rather than leaving
            // the field null.
            ekycId = "" + result.data!!.getStringExtra("ekyc_id")
        }

        if (result.data!!.hasExtra("stateresp")) {
            stateresp = "" + result.data!!.getStringExtra("stateresp")
        }

        if (result.data!!.hasExtra("message")) {
            message = result.data!!.getStringExtra("message")
        }

        if (result.data!!.hasExtra("ad1")) {
           ad1  = "" + result.data!!.getStringExtra("ad1")
        }

        if (result.data!!.hasExtra("ad2")) {
           ad2  = "" + result.data!!.getStringExtra("ad2")
        }

        // A "success" status (any case) means eKYC finished, so the mobile lookup is repeated. The
        // now-registered sender should then reach the lookup observer's success branch and open
        // the beneficiary list.
        if (status != "") {
            if (status.equals("success", ignoreCase = true)) {

                // ekyc has been completed
                // recall sender details api

                if (DetectConnection.checkInternetConnection(this)) {
                    // The number is read from edNumber at this moment, so it must still hold the
                    // number the eKYC was run for.
                    val apiToken = SharePrefManager.getInstance(this).mGetApiToken()
                    val mobile_number = edNumber.text.toString()
                    progressBar.mShowDialog()
                    viewModel.mGetSenderDetailsByMobile(
                        apiToken,
                        mobile_number,
                        lat.toString(),
                        lng.toString()
                    )
                } else {
                    Toast.makeText(applicationContext, "No internet connection", Toast.LENGTH_SHORT).show()
                }

            } else {
                if (message != "") {
                    Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
                } else {
                    Toast.makeText(this, "Something went wrong", Toast.LENGTH_SHORT).show()
                }
            }
        } else {
            if (message != "") {
                Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
            } else {
                Toast.makeText(this, "Something went wrong", Toast.LENGTH_SHORT).show()
            }
        }
    }

    lateinit var viewModel: TransferViewModelNewV2

    /**
     * View lookups, listeners, the ViewModel and its three observers are set up here; the
     * location-settings check runs last.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sender_detail_transfer_newv1)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        progressBar = CustomeProgressBar(this)

        // The string template turns a null extra into "null"; with no extra the title stays empty.
        if (intent.hasExtra("service_name")) {
            serviceName = "${intent.getStringExtra("service_name")}"
        }

        supportActionBar?.title = serviceName

        ed_aadhaar = findViewById(R.id.ed_aadhaar)
        ed_state_name = findViewById(R.id.ed_state_name)
        cvCheckSender = findViewById(R.id.cv_check_sender)
        tvMobile = findViewById(R.id.tv_mobile)
        edNumber = findViewById(R.id.ed_number)
        tvAccount = findViewById(R.id.tv_account)
        edAccount = findViewById(R.id.ed_account)
        tvSearchType = findViewById(R.id.tv_search_type)

        // Toggles between the two search modes by swapping which label and input are visible; the
        // link text always names the other mode.
        tvSearchType.setOnClickListener {
            if (searchType.equals("mobile")) {
                edAccount.visibility = View.VISIBLE
                tvAccount.visibility = View.VISIBLE
                edNumber.visibility = View.GONE
                tvMobile.visibility = View.GONE
                searchType = "account"
                tvSearchType.text = "Search by Mobile"

            } else {
                searchType = "mobile"
                tvAccount.visibility = View.GONE
                edAccount.visibility = View.GONE
                edNumber.visibility = View.VISIBLE
                tvMobile.visibility = View.VISIBLE
                tvSearchType.text = "Search by Account"
            }
        }

        btSearch = findViewById(R.id.bt_search)

        // In mobile mode the number must be non-empty and at least 10 characters (longer input is
        // not rejected) and it is sent with the current lat and lng; account mode only checks that
        // the field is non-empty.
        btSearch.setOnClickListener {
            if (DetectConnection.checkInternetConnection(this)) {
                if (searchType.equals("mobile")) {
                    if (edNumber.text.toString().equals("")) {
                        mShowToast("Please enter mobile number")
                    } else {
                        if (edNumber.text.toString().length < 10) {
                            mShowToast("Please enter a valid mobile number")
                        } else {
                            val apiToken = SharePrefManager.getInstance(this).mGetApiToken()
                            val mobile_number = edNumber.text.toString()
                            progressBar.mShowDialog()
                            viewModel.mGetSenderDetailsByMobile(
                                apiToken,
                                mobile_number,
                                lat.toString(),
                                lng.toString()
                            )
                        }
                    }
                } else {
                    if (edAccount.text.toString().equals("")) {
                        mShowToast("Please enter account number")
                    } else {
                        val apiToken = SharePrefManager.getInstance(this).mGetApiToken()
                        val account_number = edAccount.text.toString()
                        progressBar.mShowDialog()
                        viewModel.mGetSenderDetailsByAccount(apiToken, account_number)
                    }
                }

            } else {
                mShowToast("No internet connection")
            }
        }
        // The ViewModel outlives configuration changes, while observers are re-attached on every
        // onCreate. A LiveData replays its latest value to a new observer, so after recreation the
        // last reply is processed again.
        viewModel = ViewModelProvider(this).get(TransferViewModelNewV2::class.java)
        val senderDetailByMobile = viewModel.getSenderDetailByMobile()
        // Reads top-level fields first; values inside a "data" object then override name,
        // mobile_number, total_limit, ekyc_id and response_code, while is_otp is read only from
        // "data".
        senderDetailByMobile.observe(this) {

            progressBar.mDismissDialog()

            println("search by mobile $it")

            var status = ""
            var message = ""
            var name = ""
            var mobileNumber = ""
            var totalLimit = ""

            if (it != null) {
                try {
                    // The reply is re-parsed from its string form; malformed JSON throws, which
                    // the catch below turns into a toast.
                    val details = JSONObject(it.toString())

                    if (details.has("status")) {
                        status = details.getString("status")
                    }

                    if (details.has("message")) {
                        message = details.getString("message")
                    }

                    if (details.has("ad1")) {
                        ad1 = details.getString("ad1")
                    }

                    if (details.has("ad2")) {
                        ad2 = details.getString("ad2")
                    }

                    if (details.has("stateresp")) {
                        stateresp = details.getString("stateresp")
                    }

                    if (details.has("ekyc_id")) {
                        ekycId = details.getString("ekyc_id")
                    }

                    if (details.has("response_code")) {
                        responseCode = details.getString("response_code")
                    }

                    if (details.has("mobile_number")) {
                        mobileNumber = details.getString("mobile_number")
                    }

                    if (details.has("name")) {
                        name = details.getString("name")
                    }

                    if (details.has("total_limit")) {
                        totalLimit = details.getString("total_limit")
                    }

                    if (details.has("data")) {
                        val data = details.getJSONObject("data")

                        if (data.has("name")) {
                            name = data.getString("name")
                        }

                        if (data.has("mobile_number")) {
                            mobileNumber = data.getString("mobile_number")
                        }

                        if (data.has("total_limit")) {
                            totalLimit = data.getString("total_limit")
                        }

                        if (data.has("is_otp")) {
                            is_otp = data.getString("is_otp")
                        }

                        if (data.has("ekyc_id")) {
                            ekycId = data.getString("ekyc_id")
                        }

                        if (data.has("response_code")) {
                            responseCode = data.getString("response_code")
                        }
                    }

                    // Branches on status: "success" (any case) opens the beneficiary list,
                    // "failure" (any case) opens the OTP dialog or the form, exactly "pending"
                    // hides the search card and shows the form, and anything else only toasts.
                    if (!status.equals("")) {
                        if (status.equals("success", ignoreCase = true)) {
                            // Passes the parsed name, mobile and limit plus the service name on;
                            // finish() removes this screen, so back from the beneficiary list does
                            // not return here.
                            val intent = Intent(this, BeneficiaryListV2::class.java)
                            intent.putExtra("name", name)
                            intent.putExtra("mobile", mobileNumber)
                            intent.putExtra("limit", totalLimit)
                            intent.putExtra("service_name", serviceName)
                            startActivity(intent)
                            finish()
                        } else if (status.equals("failure", ignoreCase = true)) {

                            // With is_otp "1" the sender is awaiting OTP confirmation, so the
                            // dialog opens directly; otherwise the form is shown while the search
                            // card stays visible, unlike the pending branch.
                            if (is_otp.equals("1")) {
                                mShowOtpDialog()
                            } else {
                                cv_add_sender.visibility = View.VISIBLE
                            }

                            if (!message.equals("")) {
                                mShowToast(message)
                            }

                        } else if (status.equals("pending")) {

                            cvCheckSender.visibility = View.GONE
                            cv_add_sender.visibility = View.VISIBLE

                            if (!message.equals("")) {
                                mShowToast(message)
                            }

                        } else {

                            if (!message.equals("")) {
                                mShowToast(message)
                            } else {
                                mShowToast("Something went wrong")
                            }
                        }
                    } else {
                        if (!message.equals("")) {
                            mShowToast(message)
                        } else {
                            mShowToast("Something went wrong")
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()

                    // localizedMessage can be null, in which case nothing is shown beyond the
                    // stack trace.
                    if (e.localizedMessage != null) {
                        mShowToast(e.localizedMessage)
                    }
                }
            } else {
                mShowToast("Server not responding")
            }
        }

        // Assigned after the observers are registered; this order works because LiveData
        // dispatches only once the activity is at least STARTED, by which time onCreate has
        // finished.
        cv_add_sender = findViewById(R.id.cv_add_sender)

        ed_first_name = findViewById(R.id.ed_first_name)
        ed_last_name = findViewById(R.id.ed_last_name)
        ed_address = findViewById(R.id.ed_address)
        ed_pin_code = findViewById(R.id.ed_pin_code)
        add_sender = findViewById(R.id.add_sender)
        rl_dob = findViewById(R.id.rl_dob)
        tv_dob = findViewById(R.id.tv_dob)

        // The picker opens at today's date, and maxDate is set to the current time so a future
        // birth date cannot be chosen.
        rl_dob.setOnClickListener {
           val c = Calendar.getInstance()
            mYear = c.get(Calendar.YEAR)
            mMonth = c.get(Calendar.MONTH)
            mDay = c.get(Calendar.DAY_OF_MONTH)
            // monthOfYear is zero-based, hence the +1 when building dob.
            val datePickerDialog = DatePickerDialog(this, { view, year, monthOfYear, dayOfMonth ->
                //Set the Textview to the date
                dob = "" + year + "-" + (monthOfYear + 1) + "-" + dayOfMonth
                tv_dob.text = dob
            }, mYear, mMonth, mDay)
            datePickerDialog.show()
            datePickerDialog.datePicker.maxDate = System.currentTimeMillis()
        }

        // Checks run in order and only the first failure is toasted: names, Aadhaar (non-empty, at
        // least 12 characters), date of birth, address, state, then PIN (at least 6 characters).
        // The mobile number comes from the search field, so the searched number is the one
        // registered.
        add_sender.setOnClickListener {
            if (DetectConnection.checkInternetConnection(this)) {
                if (ed_first_name.text.toString().equals("")) {
                    mShowToast("Please enter first name")
                } else if (ed_last_name.text.toString().equals("")) {
                    mShowToast("Please enter last name")
                } else if (ed_aadhaar.text.toString().equals("")) {
                    mShowToast("Please enter aadhaar number")
                } else if (ed_aadhaar.text.toString().length < 12) {
                    mShowToast("Please enter a valid aadhaar number")
                } else if (dob.equals("")) {
                    mShowToast("Please date of birth")
                } else if (ed_address.text.toString().equals("")) {
                    mShowToast("Please enter address")
                } else if (ed_state_name.text.toString().equals("")) {
                    mShowToast("Please enter state name")
                } else if (ed_pin_code.text.toString().equals("")) {
                    mShowToast("Please enter area PIN code")
                } else if (ed_pin_code.text.toString().length < 6) {
                    mShowToast("Please enter a valid PIN code")
                } else {
                    val apiToken = SharePrefManager.getInstance(this).mGetApiToken()
                    val mobile_number = edNumber.text.toString()
                    val fName = ed_first_name.text.toString()
                    val lName = ed_last_name.text.toString()
                    val adNo = ed_aadhaar.text.toString()
                    val address = ed_address.text.toString()
                    val stateName = ed_state_name.text.toString()
                    val pinCode = ed_pin_code.text.toString()
                    progressBar.mShowDialog()
                    // Argument order matters here: pinCode is passed before address, and ad1 and
                    // ad2 come from the latest reply that carried them.
                    viewModel.mAddSender(
                        apiToken,
                        mobile_number,
                        fName,
                        lName,
                        adNo,
                        pinCode,
                        address,
                        stateName,
                        dob,
                        ad1,
                        ad2
                    )
                }
            } else {
                mShowToast("No internet connection")
            }
        }

        val addSenderResponse = viewModel.getAddSenderResponse()

        // Success triggers a fresh mobile lookup so the reply goes through the lookup observer's
        // branches; "pending" (any case) opens the OTP dialog; anything else only shows the server
        // message.
        addSenderResponse.observe(this) {

            progressBar.mDismissDialog()

            println("add sender response $it")

            var status = ""
            var message = ""

            if (it != null) {
                try {
                    val details = JSONObject(it.toString())

                    if (details.has("status")) {
                        status = details.getString("status")
                    }

                    if (details.has("message")) {
                        message = details.getString("message")
                    }

                    if (details.has("ad1")) {
                       ad1 = details.getString("ad1")
                    }

                    if (details.has("ad2")) {
                        ad2 = details.getString("ad2")
                    }

                    if (status.length > 0) {
                        if (status.equals("success", ignoreCase = true)) {

                            // Shows the progress dialog again right after this observer dismissed
                            // it, so it stays visible until the lookup reply arrives.
                            val apiToken = SharePrefManager.getInstance(this).mGetApiToken()
                            val mobile_number = edNumber.text.toString()
                            progressBar.mShowDialog()
                            viewModel.mGetSenderDetailsByMobile(
                                apiToken,
                                mobile_number,
                                lat.toString(),
                                lng.toString()
                            )

                            if (!message.equals("")) {
                                mShowToast(message)
                            }
                        } else if (status.equals("pending", ignoreCase = true)) {
                            // is_otp is not changed here, so inside the dialog resend still
                            // follows whatever the last lookup stored.
                            mShowOtpDialog()
                        } else {
                            if (message.length > 0) {
                                mShowToast(message)
                            } else {
                                mShowToast("Something went wrong...")
                            }
                        }
                    } else {
                        if (message.length > 0) {
                            mShowToast(message)
                        } else {
                            mShowToast("Something went wrong...")
                        }
                    }

                } catch (e: Exception) {
                    e.printStackTrace()
                    if (e.localizedMessage != null) {
                        mShowToast(e.localizedMessage)
                    }
                }
            } else {
                mShowToast("Server not responding")
            }

        }


        val confirmAddSenderResponse = viewModel.getConfirmAddSenderResponse()

        // On success the OTP dialog is closed and SenderKYCV2 is started through resultLauncher
        // with the searched mobile, so its outcome comes back to the launcher callback rather than
        // here.
        confirmAddSenderResponse.observe(this) {

            progressBar.mDismissDialog()

            println("confirm sender response $it")

            var status = ""
            var message = ""

            if (it != null) {
                try {
                    val details = JSONObject(it.toString())

                    if (details.has("status")) {
                        status = details.getString("status")
                    }

                    if (details.has("message")) {
                        message = details.getString("message")
                    }

                    if (status.length > 0) {
                        if (status.equals("success", ignoreCase = true)) {

                            if (otpAlertDialog != null) {
                                // otpAlertDialog is null if mShowOtpDialog never ran, hence the
                                // null check before testing isShowing.
                                if (otpAlertDialog!!.isShowing()) {
                                    otpAlertDialog!!.dismiss()
                                }
                            }

                            // start ekyc activity

                            val intent = Intent(this, SenderKYCV2::class.java)
                            intent.putExtra("mobile", edNumber.text.toString())
                            resultLauncher.launch(intent)

                            if (!message.equals("")) {
                                mShowToast(message)
                            }


                        } else {
                            if (message.length > 0) {
                                mShowToast(message)
                            } else {
                                mShowToast("Something went wrong")
                            }
                        }
                    } else {
                        if (message.length > 0) {
                            mShowToast(message)
                        } else {
                            mShowToast("Something went wrong")
                        }
                    }

                } catch (e: Exception) {
                    e.printStackTrace()
                    mShowToast(e.localizedMessage)
                }
            } else {
                mShowToast("Server not responding")
            }

        }

        // Runs once per onCreate to ask the user to turn on high-accuracy location before any
        // lookup sends coordinates.
        mShowEnabledLocationDialog()

    }

    /**
     * Uses the application context, so toasts are not tied to this activity's window.
     */
    private fun mShowToast(msg: String) {
        Toast.makeText(applicationContext, msg, Toast.LENGTH_SHORT).show()
    }

    /**
     * The up arrow mirrors onBackPressed: if the form is showing it goes back to the search card,
     * otherwise the activity finishes; either way the superclass result is returned.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        if (id == android.R.id.home) {
            if (cv_add_sender.visibility == View.VISIBLE) {
                cv_add_sender.visibility = View.GONE
                cvCheckSender.visibility = View.VISIBLE
            } else {
                finish()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Inflates a fresh layout and dialog on every call and makes it non-cancelable. It closes only
     * through the cancel button, resend, or the confirm observer's success branch.
     */
    private fun mShowOtpDialog() {
        val li = getSystemService(LAYOUT_INFLATER_SERVICE) as LayoutInflater

        @SuppressLint("InflateParams") val promptsView: View = li.inflate(R.layout.custome_alert_for_otp, null)
        val alertDialogBuilder = AlertDialog.Builder(this)
        alertDialogBuilder.setView(promptsView)
        otpAlertDialog = alertDialogBuilder.create()
        otpAlertDialog?.setCancelable(false)
        otpAlertDialog?.show()

        val tv_title: TextView = promptsView.findViewById(R.id.tv_title)

        tv_title.text = "Confirm sender registration"

        val textview_resend_otp: TextView = promptsView.findViewById(R.id.textview_resend_otp)

        textview_resend_otp.setOnClickListener {
            if (DetectConnection.checkInternetConnection(this)) {

                // With is_otp "1" resend repeats the mobile lookup; otherwise it re-submits add
                // sender with whatever the form fields hold now, without re-running the form's
                // validation.
                if (is_otp.equals("1")) {
                    otpAlertDialog?.dismiss()
                    progressBar.mShowDialog()
                    val apiToken = SharePrefManager.getInstance(this).mGetApiToken()
                    val mobile_number = edNumber.text.toString()

                    viewModel.mGetSenderDetailsByMobile(
                        apiToken,
                        mobile_number,
                        lat.toString(),
                        lng.toString()
                    )

                } else {
                        otpAlertDialog?.dismiss()
                        val apiToken = SharePrefManager.getInstance(this).mGetApiToken()
                        val mobile_number = edNumber.text.toString()
                        val fName = ed_first_name.text.toString()
                        val lName = ed_last_name.text.toString()
                        val adNo = ed_aadhaar.text.toString()
                        val address = ed_address.text.toString()
                        val stateName = ed_state_name.text.toString()
                        val pinCode = ed_pin_code.text.toString()
                        progressBar.mShowDialog()

                        viewModel.mAddSender(
                            apiToken,
                            mobile_number,
                            fName,
                            lName,
                            adNo,
                            pinCode,
                            address,
                            stateName,
                            dob,
                            ad1,
                            ad2
                        )

                }
            } else {
                mShowToast("No internet connection")
            }
        }

        val edittext_otp: EditText = promptsView.findViewById(R.id.edittext_otp)
        val button_submit: Button = promptsView.findViewById(R.id.button_submit)

        // Only checks that the OTP is non-empty; the dialog stays open during the request and is
        // closed by the confirm observer on success.
        button_submit.setOnClickListener {

            if (DetectConnection.checkInternetConnection(this)) {
                if (edittext_otp.text.toString().equals("")) {
                    mShowToast("Please enter OTP")
                } else {
                    val apiToken = SharePrefManager.getInstance(this).mGetApiToken()
                    val mobile_number = edNumber.text.toString()
                    val otp = edittext_otp.text.toString()
                    progressBar.mShowDialog()
                    // Sends the searched mobile, the typed OTP and the current ad1 and ad2 values.
                    viewModel.mConfirmAddSender(apiToken, mobile_number, otp, ad1, ad2)
                }
            } else {
                mShowToast("No internet connection")
            }
        }

        val button_cancel: Button = promptsView.findViewById(R.id.button_cancel)

        button_cancel.setOnClickListener {
            if (otpAlertDialog != null) {
                otpAlertDialog!!.dismiss()
            }
        }
    }

    /**
     * Hardware back follows the same rule as the up arrow: close the form first, leave the
     * activity second.
     */
    override fun onBackPressed() {
        if (cv_add_sender.visibility == View.VISIBLE) {
            cv_add_sender.visibility = View.GONE
            cvCheckSender.visibility = View.VISIBLE
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Opens the system location-source settings screen under REQUEST_ENABLE_GPS.
     */
    private fun openGpsEnableSetting() {
        val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
        startActivityForResult(intent, REQUEST_ENABLE_GPS)
    }

    /**
     * Asks Play services whether the device settings satisfy a high-accuracy request;
     * setAlwaysShow(true) asks for the resolution dialog to be shown. Success needs no action;
     * RESOLUTION_REQUIRED shows the system dialog under REQUEST_CHECK_SETTINGS;
     * SETTINGS_CHANGE_UNAVAILABLE and cancellation are only logged.
     */
    private fun mShowEnabledLocationDialog() {
        val builder = LocationSettingsRequest.Builder()
        builder.addLocationRequest(LocationRequest().setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY))
        builder.setAlwaysShow(true)
        mLocationSettingsRequest = builder.build()

        mSettingsClient = LocationServices.getSettingsClient(this)
        val task = mSettingsClient.checkLocationSettings(mLocationSettingsRequest)
        task.addOnSuccessListener {

        }.addOnFailureListener { e ->
            when ((e as ApiException).statusCode) {
                LocationSettingsStatusCodes.RESOLUTION_REQUIRED -> try {
                    // Show the dialog by calling startResolutionForResult().
                    val rae = e as ResolvableApiException
                    rae.startResolutionForResult(this, REQUEST_CHECK_SETTINGS)
                } catch (sie: IntentSender.SendIntentException) {
                    Log.e("GPS", "Unable to execute request.")
                }

                LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE -> Log.e(
                    "GPS",
                    "Location settings are inadequate, and cannot be " +
                            "fixed here. Fix in Settings."
                )
            }
        }.addOnCanceledListener {
            Log.e("GPS", "checkLocationSettings -> onCanceled")
        }
    }

    /**
     * Runs on every return to the screen, so a new fix is requested each time. It acts only when
     * fine or coarse location permission is already granted and the GPS provider is enabled;
     * otherwise lat and lng keep their previous values, 0.0 at first.
     */
    override fun onResume() {
        if (ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED ||
            ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
        ) {

            val locationManager =
                getSystemService(Context.LOCATION_SERVICE) as LocationManager
            val gps_enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)

            if (gps_enabled) {
                // The boolean from getLocation only decides which log line is written; the
                // coordinates arrive later through locationResult.
                val r = myLocation.getLocation(applicationContext, locationResult)
                if (r) {
                    Log.e("location", "found")
                } else {
                    Log.e("location", "Not found")
                }
            }
        }
        super.onResume()
    }

    /**
     * Overwrites both coordinates together, so the next lookup sends the latest fix.
     */
    override fun onLocationChanged(location: Location) {
        this.lat = location.latitude
        this.lng = location.longitude
    }

}
