/*
 * Runs a money-transfer screen that looks up a sender by mobile number or account and registers an
 * unknown sender through a form, an OTP check and a KYC screen before repeating the search. Button
 * handlers validate input and call TransferViewModelNewV1. Three LiveData observers parse each
 * reply with org.json and choose the next step: open BeneficiaryList, show the OTP dialog, reveal
 * the add-sender card or launch SenderKYC. The fields ad1, ad2 and is_otp carry values from one
 * server reply into later requests, so the expected order is search, then add, then confirm.
 * Latitude and longitude start at 0.0, are filled by location callbacks started in onResume, and
 * are sent with each mobile search.
 */
package com.a2.pay.MoneyTransferNewV1

import android.Manifest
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

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.core.app.ActivityCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.a2.pay.DetectConnection
import com.a2.pay.LocationDetails.MyLocation
import com.a2.pay.MoneyTransferNewV1.SenderKYCDetails.SenderKYC
import com.a2.pay.R
import com.a2.pay.SharePrefManager
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsStatusCodes
import com.google.android.gms.location.SettingsClient
import com.google.gson.JsonElement

import org.json.JSONObject

import java.util.Calendar

/**
 * The two cards, cvCheckSender for searching and cv_add_sender for registering, are the screen's
 * two modes, and back and up navigation switch between them. Implementing LocationListener lets
 * onLocationChanged overwrite lat and lng.
 */
class SenderDetailTransferV1 : AppCompatActivity(), LocationListener{
    private lateinit var ed_aadhaar: EditText
    private lateinit var ed_state_name: EditText
    private lateinit var cvCheckSender:CardView
    lateinit var cv_add_sender:CardView
    private lateinit var tvMobile:TextView
    private lateinit var edNumber:EditText
    private lateinit var tvAccount:TextView
    private lateinit var edAccount:EditText
    private lateinit var tvSearchType:TextView
    /**
     * Holds either "mobile" or "account". tvSearchType flips it, and both the visible input pair
     * and the request btSearch sends follow it.
     */
    private var searchType="mobile"
    private lateinit var btSearch:Button
    lateinit var viewModel: TransferViewModelNewV1
    private lateinit var progressBar:CustomeProgressBar
    /**
     * Gets a new dialog on every mShowOtpDialog call, so the confirm-success path can only dismiss
     * the most recent one.
     */
    private var otpAlertDialog:AlertDialog?=null

    /**
     * Copied from the search, add-sender and KYC replies whenever those contain the keys, and
     * passed back unchanged in mAddSender and mConfirmAddSender. Both start empty.
     */
    private var ad1=""
    private var ad2=""

    /**
     * Set only from data.is_otp in a mobile-search reply and never cleared, so a later reply
     * without the key keeps the previous value. The value "1" selects the OTP path on a failed
     * search and in the resend link.
     */
    private var is_otp=""
    private var serviceName=""

    private lateinit var rl_dob:RelativeLayout
    private lateinit var tv_dob:TextView
    /**
     * Reset to today on every click of rl_dob and used only as the picker's starting date.
     */
    private var mYear: Int = 0
    private var mMonth: Int = 0
    private var mDay: Int = 0
    /**
     * Stays empty until a date is picked, and the add-sender checks reject the form while it is
     * empty.
     */
    private var dob=""
    private var stateresp=""
    lateinit var ed_first_name:EditText
    lateinit var ed_last_name:EditText
    lateinit var ed_address:EditText
    lateinit var ed_pin_code:EditText
    lateinit var add_sender:Button

    /**
     * Both start at 0.0, so a search made before any fix sends "0.0" for each coordinate. Both are
     * written by locationResult and onLocationChanged.
     */
    var lat=0.0
    var lng=0.0

    var myLocation = MyLocation()
    /**
     * Request code passed to startResolutionForResult when the location settings dialog opens.
     */
    val REQUEST_CHECK_SETTINGS=214
    val REQUEST_ENABLE_GPS=516
    private lateinit var mLocationSettingsRequest:LocationSettingsRequest
    private lateinit var mSettingsClient:SettingsClient

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sender_detail_transfer_newv1)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        progressBar= CustomeProgressBar(this)

        // Without this extra, serviceName stays empty and the action bar title is blank.
        if (intent.hasExtra("service_name")){
            serviceName=intent.getStringExtra("service_name").toString()
        }

        supportActionBar?.title = serviceName


        // for adding new Sender
         ed_aadhaar = findViewById(R.id.ed_aadhaar)
         ed_state_name = findViewById(R.id.ed_state_name)


        cvCheckSender=findViewById(R.id.cv_check_sender)
        tvMobile=findViewById(R.id.tv_mobile)
        edNumber=findViewById(R.id.ed_number)
        tvAccount=findViewById(R.id.tv_account)
        edAccount=findViewById(R.id.ed_account)
        tvSearchType=findViewById(R.id.tv_search_type)

        // Swaps which label and field pair is visible and sets the link text to the other mode, so
        // the text always names the mode the next click will switch to.
        tvSearchType.setOnClickListener {
            if (searchType=="mobile"){
                tvAccount.visibility= View.VISIBLE
                edAccount.visibility= View.VISIBLE

                tvMobile.visibility= View.GONE
                edNumber.visibility= View.GONE

                searchType="account"

                tvSearchType.text = "Search by Mobile"

            }else{
                searchType="mobile"

                tvAccount.visibility= View.GONE
                edAccount.visibility= View.GONE

                tvMobile.visibility= View.VISIBLE
                edNumber.visibility= View.VISIBLE
                tvSearchType.text = "Search by Account"

            }
        }


        btSearch=findViewById(R.id.bt_search)
        // viewModel is assigned further down in onCreate. This works because the listener runs
        // only on a click, after onCreate has returned.
        btSearch.setOnClickListener {
            if (DetectConnection.checkInternetConnection(this)){
                if (searchType=="mobile"){
                    if (edNumber.text.toString()==""){
                        val msg="Please enter mobile number"
                        mShowToast(msg)
                    }else if (edNumber.text.toString().length<10){
                        val msg="Please enter a valid mobile number"
                        mShowToast(msg)
                    }else{
                        val apiToken=SharePrefManager.getInstance(this).mGetApiToken()
                        val number=edNumber.text.toString()
                        progressBar.mShowDialog()
                        // The reply comes back through the senderDetailByMobile observer, which
                        // also dismisses the progress dialog.
                        viewModel.mGetSenderDetailsByMobile(apiToken,number,lat.toString(),lng.toString())
                    }
                }else{
                    if (edAccount.text.toString()==""){
                        val msg="Please enter account number"
                        mShowToast(msg)
                    }else{
                        val apiToken=SharePrefManager.getInstance(this).mGetApiToken()
                        val account=edAccount.text.toString()
                        progressBar.mShowDialog()
                        // The account search sends only the token and account number, with no
                        // coordinates.
                        viewModel.mGetSenderDetailsByAccount(apiToken,account)
                    }

                }
            }else{
                val msg="No internet connection"
                mShowToast(msg)
            }
        }


        // Must be created before the observers below are attached to its LiveData.
        viewModel = ViewModelProvider(this)[TransferViewModelNewV1::class.java]

        // Handles each mobile-search reply. A null value means the server gave no response.
        // Otherwise the value's text is parsed, top-level keys are read first, and keys inside
        // data overwrite them; for example {"name":"A","data":{"name":"B"}} yields name "B".
        viewModel.senderDetailByMobile.observe(this, Observer {
            progressBar.mDismissDialog()
            println("search by mobile "+it)
            var status=""
            var message=""

            var name=""
            var mobile=""
            var limit=""

            if (it != null) {
                try {

                    val jsonObject= JSONObject(it.toString())


                    if (jsonObject.has("status")) {
                        status = jsonObject.getString("status")
                    }
                    if (jsonObject.has("message")) {
                        message = jsonObject.getString("message")
                    }
                    if (jsonObject.has("ad1")) {
                        ad1 = jsonObject.getString("ad1")
                    }
                    if (jsonObject.has("ad2")) {
                        ad2 = jsonObject.getString("ad2")
                    }
                    if (jsonObject.has("stateresp")) {
                        stateresp = jsonObject.getString("stateresp")
                    }

                    // ekyc_id and response_code are read at the top level and again inside data,
                    // and the data value wins.
                    if (jsonObject.has("ekyc_id")) {
                        ekycId = jsonObject.getString("ekyc_id")
                    }
                    if (jsonObject.has("response_code")) {
                        responseCode = jsonObject.getString("response_code")
                    }
                    // fetched data from mobile number

                    if (jsonObject.has("mobile_number")) {
                        mobile=jsonObject.getString("mobile_number")
                    }

                    if (jsonObject.has("name")) {
                        name=jsonObject.getString("name")
                    }
                    if (jsonObject.has("total_limit")) {
                        limit=jsonObject.getString("total_limit")
                    }
                    if (jsonObject.has("data")){
                        val dataObj=jsonObject.getJSONObject("data")
                        if (dataObj.has("name")) {
                            name=dataObj.getString("name")
                        }

                        if (dataObj.has("mobile_number")) {
                            mobile=dataObj.getString("mobile_number")
                        }
                        if (dataObj.has("total_limit")) {
                            limit=dataObj.getString("total_limit")
                        }
                        if (dataObj.has("is_otp")) {
                            is_otp=dataObj.getString("is_otp")
                        }
                        if (dataObj.has("ekyc_id")) {
                            ekycId = dataObj.getString("ekyc_id")
                        }
                        if (dataObj.has("response_code")) {
                            responseCode = dataObj.getString("response_code")
                        }
                    }

                    // The status picks the next step: success opens BeneficiaryList and closes
                    // this screen; failure shows the OTP dialog or the add-sender card; pending
                    // hides the search card and shows the form. An empty or unknown status shows
                    // the message or a generic error.
                    if (status.isNotEmpty()) {
                        if (status.equals("success", true)) {

                            val intent=Intent(this,BeneficiaryList::class.java)
                            intent.putExtra("name",name)
                            intent.putExtra("mobile",mobile)
                            intent.putExtra("limit",limit)
                            intent.putExtra("service_name",serviceName)
                            startActivity(intent)
                            finish()

                        }else if (status.equals("failure", true)){
                            // This uses the is_otp value kept from the latest reply that had it.
                            // In this branch the search card's visibility is left unchanged.
                            if (is_otp=="1"){
                                mShowOtpDialog()
                            }else{
                                cv_add_sender.visibility= View.VISIBLE
                            }
                           if (message!=""){
                               mShowToast(message)
                           }

                        }else if (status=="pending"){
                            cvCheckSender.visibility= View.GONE
                            cv_add_sender.visibility= View.VISIBLE
                            if (message!=""){
                                mShowToast(message)
                            }
                        } else {
                            if (message != "") {
                                mShowToast(message)
                            } else {
                                val msg = "Something went wrong"
                                mShowToast(msg)
                            }
                        }

                    } else {
                        if (message != "") {
                            mShowToast(message)
                        } else {
                            val msg = "Something went wrong"
                            mShowToast(msg)
                        }

                    }
                }catch (e:Exception){
                    e.printStackTrace()
                    e.localizedMessage?.let { mShowToast(it) }
                }

            } else {
                val msg="Server not responding"
                mShowToast(msg)
            }

        })


        //  for adding new Sender details
        cv_add_sender=findViewById(R.id.cv_add_sender)
        ed_first_name=findViewById(R.id.ed_first_name)
        ed_last_name=findViewById(R.id.ed_last_name)
        ed_address=findViewById(R.id.ed_address)
        ed_pin_code=findViewById(R.id.ed_pin_code)
        add_sender=findViewById(R.id.add_sender)

        rl_dob=findViewById(R.id.rl_dob)
        tv_dob=findViewById(R.id.tv_dob)
        rl_dob.setOnClickListener {

            val c = Calendar.getInstance()
            mYear = c[Calendar.YEAR]
            mMonth = c[Calendar.MONTH]
            mDay = c[Calendar.DAY_OF_MONTH]

            val datePickerDialog = DatePickerDialog(
                this,
                { view, year, monthOfYear, dayOfMonth ->

                    dob="${year}-${monthOfYear+1}-${dayOfMonth}"
                    tv_dob.text=dob

                }, mYear, mMonth, mDay
            )
            datePickerDialog.show()
            // Setting the limit after show still applies, because it acts on the dialog's own
            // picker. It stops future dates from being chosen.
            datePickerDialog.datePicker.maxDate = System.currentTimeMillis()
        }

        // The checks run in order and stop at the first problem, so each click shows at most one
        // toast. Lengths are minimums only: an 11-character aadhaar is rejected, while 12 or more
        // pass, and a PIN code needs at least 6 characters.
        add_sender.setOnClickListener {
            if (DetectConnection.checkInternetConnection(this)){
                if (ed_first_name.text.toString()==""){
                    mShowToast("Please enter first name")
                }else if (ed_last_name.text.toString()==""){
                    mShowToast("Please enter last name")
                }else if (ed_aadhaar.text.toString()==""){
                    mShowToast("Please enter aadhaar number")
                }else if (ed_aadhaar.text.toString().length<12){
                    mShowToast("Please enter a valid aadhaar number")
                }else if (dob==""){
                    mShowToast("Please date of birth")
                }else if (ed_address.text.toString()==""){
                    mShowToast("Please enter address")
                }else if (ed_state_name.text.toString()==""){
                    mShowToast("Please enter state name")
                }else if (ed_pin_code.text.toString()==""){
                    mShowToast("Please enter area PIN code")
                }else if (ed_pin_code.text.toString().length<6){
                    mShowToast("Please enter a valid PIN code")
                }
                else{
                    val apiToken=SharePrefManager.getInstance(this).mGetApiToken()
                    // The mobile number is read from the search field, not from the form, so it is
                    // whatever that field holds at the moment of the click.
                    val mobile=edNumber.text.toString()

                    val firstName=ed_first_name.text.toString()
                    val lastName=ed_last_name.text.toString()
                    val aadhaar=ed_aadhaar.text.toString()
                    val address=ed_address.text.toString()
                    val state=ed_state_name.text.toString()
                    val pin=ed_pin_code.text.toString()

                    progressBar.mShowDialog()

                    // Sends the ad1 and ad2 kept from the last search reply. The result arrives on
                    // addSenderResponse.
                    viewModel.mAddSender(apiToken,mobile,firstName,lastName,aadhaar,pin,address,state,dob,ad1,ad2)
                }

            }else{
                val msg="No internet connection"
                mShowToast(msg)
            }

        }

        // Handles the add-sender reply. On success it opens SenderKYC through resultLauncher with
        // the mobile number; on pending it opens the OTP dialog; any other status shows the
        // message or a generic error. ad1 and ad2 are refreshed first, so a following OTP
        // confirmation sends the newest values.
        viewModel.addSenderResponse.observe(this, Observer {
            progressBar.mDismissDialog()
            println("add sender response "+it)
            var status=""
            var message=""

            if (it != null) {
                try {

                    val jsonObject= JSONObject(it.toString())


                    if (jsonObject.has("status")) {
                        status = jsonObject.getString("status")
                    }
                    if (jsonObject.has("message")) {
                        message = jsonObject.getString("message")
                    }
                    if (jsonObject.has("ad1")) {
                        ad1 = jsonObject.getString("ad1")
                    }
                    if (jsonObject.has("ad2")) {
                        ad2 = jsonObject.getString("ad2")
                    }

                    if (status.isNotEmpty()) {

                        if (status.equals("success", true)) {

                            val intent= Intent(this, SenderKYC::class.java)
                            intent.putExtra("mobile",edNumber.text.toString())
                            // The KYC screen's result goes to resultLauncher, which repeats the
                            // mobile search when that result is a success.
                            resultLauncher.launch(intent)
                            if (message!=""){
                                mShowToast(message)
                            }

                        }
                        else if (status.equals("pending", true)) {
                            mShowOtpDialog()
                        }
                        else {
                            if (message.isNotEmpty()) {
                                mShowToast(message)
                            } else {
                                val msg = "Something went wrong..."
                                mShowToast(msg)
                            }
                        }

                    } else {
                        if (message.isNotEmpty()) {
                            mShowToast(message)
                        } else {
                            val msg = "Something went wrong..."
                            mShowToast(msg)
                        }

                    }
                }catch (e:Exception){
                    e.printStackTrace()
                    e.localizedMessage?.let { mShowToast(it) }
                }

            } else {
                val msg="Server not responding"
                mShowToast(msg)
            }
        })


        // Handles the OTP confirmation reply. Only a success dismisses the OTP dialog, so on any
        // other status the dialog stays open for another try.
        viewModel.confirmAddSenderResponse.observe(this, Observer {
            progressBar.mDismissDialog()
            println("confirm sender response "+it)
            var status=""
            var message=""

            it?.let {
                try {

                    val jsonObject= JSONObject(it.toString())


                    if (jsonObject.has("status")) {
                        status = jsonObject.getString("status")
                    }
                    if (jsonObject.has("message")) {
                        message = jsonObject.getString("message")
                    }

                    if (status.isNotEmpty()) {

                        if (status.equals("success", true)) {
                            // The dialog is dismissed only if it is still showing, and then
                            // SenderKYC is launched as in the add-sender success path.
                            otpAlertDialog?.let {
                                if (it.isShowing){
                                    otpAlertDialog?.dismiss()
                                }
                            }
                            val intent= Intent(this, SenderKYC::class.java)
                            intent.putExtra("mobile",edNumber.text.toString())
                            resultLauncher.launch(intent)
                            if (message!=""){
                                mShowToast(message)
                            }
                        } else {
                            if (message.isNotEmpty()) {
                                mShowToast(message)
                            } else {
                                val msg = "Something went wrong"
                                mShowToast(msg)
                            }
                        }

                    } else {
                        if (message.isNotEmpty()) {
                            mShowToast(message)
                        } else {
                            val msg = "Something went wrong"
                            mShowToast(msg)
                        }

                    }
                }catch (e:Exception){
                    e.printStackTrace()
                    mShowToast(e.localizedMessage)
                }

            } ?: run {
                val msg="Server not responding"
                mShowToast(msg)
            }
        })

        // Checks location settings once per creation. The location fetch itself runs in onResume.
        mShowEnabledLocationDialog()

    }

    /**
     * Every message on this screen goes through here, except the ones inside resultLauncher.
     */
    private fun mShowToast(msg:String){
        Toast.makeText(applicationContext,msg, Toast.LENGTH_SHORT).show()
    }

    /**
     * These are class properties, so the search observer in onCreate can assign them even though
     * they are declared down here.
     */
    private var ekycId=""
    private var responseCode=""
    /**
     * The up arrow behaves like back: with the add form open it returns to the search card, and
     * otherwise it closes the screen. super is still called for every item.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId==android.R.id.home){
            if (cv_add_sender.visibility==View.VISIBLE){
                cv_add_sender.visibility=View.GONE
                cvCheckSender.visibility=View.VISIBLE
            }else{
                finish()
            }
        }

        return super.onOptionsItemSelected(item)
    }




    /**
     * Builds a new OTP dialog on each call and stores it in otpAlertDialog. Resend either repeats
     * the mobile search or resubmits the form. Submit sends the OTP with ad1 and ad2 to
     * mConfirmAddSender and leaves the dialog open until a success reply arrives. Cancel only
     * closes it.
     */
    private fun mShowOtpDialog(){
        val inflater=getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view=inflater.inflate(R.layout.custome_alert_for_otp,null)
        val otpBuilder=AlertDialog.Builder(this)
        otpBuilder.setView(view)
        otpAlertDialog=otpBuilder.create()
        // Back presses and taps outside do not close the dialog, so the user must submit, resend
        // or cancel.
        otpAlertDialog?.setCancelable(false)

        otpAlertDialog?.show()
        val tv_title=view.findViewById<TextView>(R.id.tv_title)
        tv_title.text="Confirm sender registration"

        val textview_resend_otp=view.findViewById<TextView>(R.id.textview_resend_otp)
        textview_resend_otp.setOnClickListener {
            if (DetectConnection.checkInternetConnection(this)){
                // With is_otp "1", resend repeats the search, which shows this dialog again if the
                // reply is still a failure with is_otp "1". Otherwise the form is resubmitted, and
                // a pending reply reopens the dialog through the add-sender observer.
                if (is_otp=="1"){
                    otpAlertDialog?.dismiss()
                    progressBar.mShowDialog()
                    val apiToken=SharePrefManager.getInstance(this).mGetApiToken()
                    val mobileNumber=edNumber.text.toString()

                    viewModel.mGetSenderDetailsByMobile(apiToken,mobileNumber,lat.toString(),lng.toString())
                }else{
                    otpAlertDialog?.dismiss()
                    val apiToken=SharePrefManager.getInstance(this).mGetApiToken()
                    val mobileNumber=edNumber.text.toString()

                    val name=ed_first_name.text.toString()
                    val lastname=ed_last_name.text.toString()
                    val aadhaar=ed_aadhaar.text.toString()
                    val address=ed_address.text.toString()
                    val state=ed_state_name.text.toString()
                    val pin=ed_pin_code.text.toString()

                    progressBar.mShowDialog()

                    // Resends the form values as they stand, because the add button's checks do
                    // not run on this path.
                    viewModel.mAddSender(apiToken,mobileNumber,name,lastname,aadhaar,pin,address,state,dob,ad1,ad2)
                }

            }else{
                val msg="No internet connection"
                mShowToast(msg)
            }
        }


        val edOtp=view.findViewById<EditText>(R.id.edittext_otp)
        val btOtpSubmit=view.findViewById<Button>(R.id.button_submit)
        btOtpSubmit.setOnClickListener {
            if (DetectConnection.checkInternetConnection(this)){
                if (edOtp.text.toString()==""){
                    val msg="Please enter OTP"
                    mShowToast(msg)
                }else{
                    val apiToken=SharePrefManager.getInstance(this).mGetApiToken()
                    val number=edNumber.text.toString()
                    val otp=edOtp.text.toString()
                    progressBar.mShowDialog()
                    // The reply goes to confirmAddSenderResponse, and the dialog stays open unless
                    // that reply is a success.
                    viewModel.mConfirmAddSender(apiToken,number,otp,ad1,ad2)

                }

            }else{
                val msg="No internet connection"
                mShowToast(msg)
            }

        }

        val buttonCancel=view.findViewById<Button>(R.id.button_cancel)
        buttonCancel.setOnClickListener {
            otpAlertDialog?.dismiss()
        }
    }

    /**
     * Registered in a property initializer, so registration happens while the activity is being
     * constructed, before it starts, as the Activity Result API requires. A success result repeats
     * the mobile search so the newly registered sender can move on to BeneficiaryList, and other
     * results show a message.
     */
    private val resultLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()) { result ->

            var status:String?=""
            var message:String?=""
            // Left without a result intent: nothing to read.
            if (result.data == null) return@registerForActivityResult
            // Copies status, message, ekyc_id, stateresp, ad1 and ad2 only when each extra exists,
            // so a later add or confirm request uses the KYC screen's ad1 and ad2.
            if (result.data!!.hasExtra("status")){
                status=result.data!!.getStringExtra("status")
            }
            if (result.data!!.hasExtra("message")){
                message=result.data!!.getStringExtra("message")
            }

            if (result.data!!.hasExtra("ekyc_id")){
                ekycId=""+result.data!!.getStringExtra("ekyc_id")
            }
            if (result.data!!.hasExtra("stateresp")){
                stateresp=""+result.data!!.getStringExtra("stateresp")
            }
            if (result.data!!.hasExtra("message")){
                message=result.data!!.getStringExtra("message")
            }
            if (result.data!!.hasExtra("ad1")){
                ad1=""+result.data!!.getStringExtra("ad1")
            }
            if (result.data!!.hasExtra("ad2")){
                ad2=""+result.data!!.getStringExtra("ad2")
            }

            // A missing status extra leaves status empty and falls to the last branch. success is
            // compared ignoring case.
            if (status!=""){
                if (status.equals("success",true)){
                    // Repeats the search with the current coordinates, and its reply is handled by
                    // the senderDetailByMobile observer.
                    if (DetectConnection.checkInternetConnection(this)){
                        val apiToken=SharePrefManager.getInstance(this).mGetApiToken()
                        val number=edNumber.text.toString()
                        progressBar.mShowDialog()
                        viewModel.mGetSenderDetailsByMobile(apiToken,number,lat.toString(),lng.toString())
                    }else{
                        val msg="No internet connection"
                        mShowToast(msg)
                    }
                }else{
                    if (message!=""){
                        Toast.makeText(this,message, Toast.LENGTH_SHORT).show()
                    }else{
                        val msg="Something went wrong"
                        Toast.makeText(this,msg, Toast.LENGTH_SHORT).show()
                    }
                }
            }else{
                if (message!=""){
                    Toast.makeText(this,message, Toast.LENGTH_SHORT).show()
                }else{
                    val msg="Something went wrong"
                    Toast.makeText(this,msg, Toast.LENGTH_SHORT).show()
                }
            }


        }

    /**
     * Closes the add form before leaving: the first back press returns to the search card, and the
     * next one finishes the activity.
     */
    override fun onBackPressed() {
        if (cv_add_sender.visibility==View.VISIBLE){
            cv_add_sender.visibility=View.GONE
            cvCheckSender.visibility=View.VISIBLE
        }else{
            super.onBackPressed()
        }
    }

    private fun openGpsEnableSetting() {
        val intent =
            Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
        startActivityForResult(intent, REQUEST_ENABLE_GPS)
    }


    /**
     * Checks whether device location settings meet a high-accuracy request. If they can be fixed,
     * the system resolution dialog opens with REQUEST_CHECK_SETTINGS. If they cannot, or the check
     * is cancelled, only a log line is written. A passing check does nothing more.
     */
    private fun mShowEnabledLocationDialog(){

        val builder = LocationSettingsRequest.Builder()
        builder.addLocationRequest(LocationRequest().setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY))

        builder.setAlwaysShow(true)

        mLocationSettingsRequest = builder.build()
        mSettingsClient = LocationServices.getSettingsClient(this)

        mSettingsClient
            .checkLocationSettings(mLocationSettingsRequest)
            .addOnSuccessListener { }
            .addOnFailureListener { e ->
                when ((e as ApiException).statusCode) {
                    LocationSettingsStatusCodes.RESOLUTION_REQUIRED -> try {
                        val rae = e as ResolvableApiException
                        rae.startResolutionForResult(this, REQUEST_CHECK_SETTINGS)
                    } catch (sie: IntentSender.SendIntentException) {
                        Log.e("GPS", "Unable to execute request.")
                    }
                    LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE -> Log.e(
                        "GPS",
                        "Location settings are inadequate, and cannot be " + "fixed here. Fix in Settings."
                    )
                }
            }
            .addOnCanceledListener { Log.e("GPS", "checkLocationSettings -> onCanceled") }
    }

    /**
     * Either fine or coarse permission is enough, but the GPS provider must be enabled. Because
     * this runs on every resume, returning from the settings dialog with GPS switched on starts
     * the fetch. Otherwise lat and lng keep their previous values.
     */
    override fun onResume() {
        if (ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            val lm =
                getSystemService(LOCATION_SERVICE) as LocationManager
            if (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {

                // The returned boolean is only logged. lat and lng change only when
                // locationResult.gotLocation is called.
                val result = myLocation.getLocation(applicationContext, locationResult)
                if (result) Log.e("location", "found") else Log.e("location", "Not found")

            }
        }
        super.onResume()

    }

    /**
     * Callback handed to MyLocation in onResume. It overwrites lat and lng, which every later
     * mobile search sends.
     */
    var locationResult: MyLocation.LocationResult = object : MyLocation.LocationResult() {
        override fun gotLocation(location: Location) {
            try {
                lat=location.latitude
                lng=location.longitude

            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Overwrites both coordinates on each update, the same way locationResult does.
     */
    override fun onLocationChanged(location: Location) {
        lat = location.latitude
        lng = location.longitude
    }
}
