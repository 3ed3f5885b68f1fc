/*
 * Collects a fingerprint capture from an external RD service app and submits it, with the mobile
 * number and the device location, as a sender KYC request. The user picks a device from a popup,
 * and the package name at the same index is checked for installation: either the capture intent is
 * launched through resultLauncher, or the store page for that package is opened. The returned PID
 * XML is converted to JSON, and only errCode "0" leads to viewModel.mMakeKyc, with the progress
 * dialog shown. The observer registered in onCreate dismisses the dialog, then either toasts field
 * errors or returns status, message, ad1 and ad2 to the caller. Latitude and longitude are shared
 * fields that the location callbacks write and the submit step reads, so they stay 0.0 until a fix
 * arrives.
 */
package com.a2.pay.MoneyTransferNewV2.SenderKYCDetails

import android.Manifest
import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Criteria
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.MenuItem
import android.widget.Button
import android.widget.EditText
import android.widget.PopupMenu
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.lifecycle.ViewModelProvider

import com.a2.pay.DetectConnection
import com.a2.pay.LocationDetails.MyLocation
import com.a2.pay.R
import com.a2.pay.SharePrefManager

import fr.arnaudguyon.xmltojsonlib.XmlToJson

import org.json.JSONException
import org.json.JSONObject

/**
 * Implements LocationListener so that the activity itself can be registered for network location
 * updates in mShowLocation and unregistered in onDestroy.
 */
class SenderKYCV2 : AppCompatActivity(),LocationListener{
    /**
     * Holds a package name from packageNames, not a display name. An empty value means no device
     * was picked, and bt_proceed refuses to continue.
     */
    private var selectedDevice: String = ""
    /**
     * Paired with packageNames purely by position: menu item i shows deviceNames[i] and selects
     * packageNames[i]. Both arrays hold 13 entries and must keep the same length and order.
     */
    private val deviceNames =  arrayOf<String>("Mantra","Mantra L1","Mantra IRIS","Morpho",
        "Morpho (IDEMIA) L1","Startek","ACPL L1","SecuGen","Tatvik","Precision",
        "Precision (PB1000) L1","Aratek A600","Evolute")
    private val packageNames =  arrayOf<String>("com.mantra.rdservice","com.mantra.mfs110.rdservice",
        "com.mantra.mis100v2.rdservice","com.scl.rdservice",
        "com.idemia.l1rdservice","com.acpl.registersdk","com.acpl.registersdk_l1",
        "com.secugen.rdservice","com.tatvik.bio.tmf20","com.precision.pb510.rdservice"
        ,"in.co.precisionit.innaitaadhaar","co.aratek.asix_gms.rdservice","com.evolute.rdservice")
    private lateinit var viewModel: SenderKYCViewModelV2
    private var mobile: String = ""
    private lateinit var ed_mobile: EditText
    private lateinit var rl_device: RelativeLayout
    private lateinit var tv_device: TextView
    private lateinit var tv_lat_long: TextView
    private lateinit var bt_proceed: Button
    var increment = 4
    private lateinit var dialog: ProgressDialog
    var myLocation : MyLocation = MyLocation()
    /**
     * Sent as "0.0" in the KYC request when no location callback has fired before the capture
     * completes.
     */
    var latitude:Double =0.0
    var longitude:Double =0.0
    var provider =""
    var locationManager : LocationManager? = null
    /**
     * Built by string concatenation, so a missing PID_DATA extra becomes the text "null" rather
     * than a null reference.
     */
    private var biometricdata : String =""
    private var ad1 =""
    private var ad2 =""
    /**
     * Passed to myLocation.getLocation in onCreate. It overwrites the same fields as
     * onLocationChanged, so whichever callback reports last decides the coordinates sent.
     */
    var locationResult : MyLocation.LocationResult = object : MyLocation.LocationResult(){
        override fun gotLocation(location: Location) {
            latitude = location.latitude
            longitude = location.longitude
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sender_kyc_new_v1)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        if(intent.hasExtra("mobile")){
            // Concatenating with "" turns a null extra into a non-null String, so mobile is never
            // null.
            mobile = ""+intent.getStringExtra("mobile")
        }
        dialog = ProgressDialog(this)
        // Not cancelable, because the dialog is shown just before mMakeKyc and only the response
        // observer dismisses it.
        dialog.setCancelable(false)
        dialog.setMessage("Please wait...")
        viewModel = ViewModelProvider(this@SenderKYCV2).get(SenderKYCViewModelV2::class.java)
        ed_mobile = findViewById(R.id.ed_mobile)
        ed_mobile.setText(mobile)
        rl_device = findViewById(R.id.rl_device)
        // The listener uses tv_device, which is assigned further down; this is fine because a
        // click can only arrive after onCreate returns.
        rl_device.setOnClickListener {
            val popup_menu = PopupMenu(this@SenderKYCV2,rl_device)
            for(i in 0 until deviceNames.size){
                // Group, id and order are all i, so it.itemId below is a direct index into
                // packageNames.
                popup_menu.menu.add(i,i,i,deviceNames.get(i))
            }
            popup_menu.show()
            popup_menu.setOnMenuItemClickListener {
                selectedDevice = packageNames.get(it.itemId)
                tv_device.text = it.title
                true
            }
        }
        tv_device = findViewById(R.id.tv_device)
        tv_lat_long = findViewById(R.id.tv_lat_long)
        bt_proceed = findViewById(R.id.bt_proceed)
        bt_proceed.setOnClickListener {
            // The connection is checked before the device selection, so with no network the device
            // prompt never appears.
            if(DetectConnection.checkInternetConnection(this@SenderKYCV2)){
                if(selectedDevice.equals("")){
                    mShowToast("Please select device name")
                }else{
                    mCheckAppInstall()
                }
            }else{
                mShowToast("No internet connection")
            }

        }
        viewModel.getKycResponse().observe(this@SenderKYCV2) {
            dialog.dismiss()
            System.out.println("sender kyc response is " +it)
            var status = ""
            var message = ""
            try{
                // Any parse failure or JSON type mismatch lands in the catch below, shows a
                // generic toast and leaves the screen open.
                val obj = JSONObject(it.toString())
                if(obj.has("status")){
                    status = obj.getString("status")
                }
                if(obj.has("message")){
                    message = obj.getString("message")
                }
                if(obj.has("ad1")){
                    ad1 = obj.getString("ad1")
                }
                if(obj.has("ad2")){
                    ad2 = obj.getString("ad2")
                }

                // The presence of "errors" alone decides the outcome. With errors the activity
                // stays open for a retry, and each known field's message is toasted separately.
                if(obj.has("errors")){
                    val errors = obj.getJSONObject("errors")
                    if(errors.has("mobile_number")){
                        val mob_num = errors.getString("mobile_number")
                        // Strips the JSON array text, e.g. ["Invalid mobile"] becomes Invalid
                        // mobile. A message that itself contains quotes or brackets loses them
                        // too.
                        val re_mob_num = mob_num.replace("\"","").replace("[","").replace("]","")
                        mShowToast(re_mob_num)
                    }
                    if(errors.has("referenceKey")){
                        val referenceKey = errors.getString("referenceKey")
                        val re_referenceKey = referenceKey.replace("\"","").replace("[","").replace("]","")
                        mShowToast(re_referenceKey)
                    }
                    if(errors.has("latitude")){
                        val latitude = errors.getString("latitude")
                        val re_latitude = latitude.replace("\"","").replace("[","").replace("]","")
                        mShowToast(re_latitude)
                    }
                    if(errors.has("longitude")){
                        val longitude = errors.getString("longitude")
                        val re_longitude = longitude.replace("\"","").replace("[","").replace("]","")
                        mShowToast(re_longitude)
                    }

                }else{
                    // Reached whatever the status value is, so the caller gets RESULT_OK even for
                    // a failed KYC and has to read the "status" extra.
                    val intent = Intent()
                    intent.putExtra("status",status)
                    intent.putExtra("message",message)
                    intent.putExtra("ad1",ad1)
                    intent.putExtra("ad2",ad2)
                    setResult(RESULT_OK,intent)
                    finish()
                }
            }catch (e:Exception){
                e.printStackTrace()
                mShowToast("Something went wrong...")
            }
        }
        // The boolean result is only logged; coordinates arrive later through locationResult.
        if (myLocation.getLocation(
                applicationContext,
                locationResult
            )
        ) {
            Log.e("location", "found")
        } else {
            Log.e("location", "Not found")
        }
        mShowLocation()
    }

    private fun mShowToast(msg: String) {
        Toast.makeText(applicationContext, msg,Toast.LENGTH_SHORT).show()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                val intent = Intent()
                intent.putExtra("status","failure")
                intent.putExtra("message","KYC Cancelled by back pressed")
                setResult(RESULT_OK,intent)
                finish()
            }
        }
        // Runs after finish(), so the framework still sees the menu event.
        return super.onOptionsItemSelected(item)
    }

    fun mCheckAppInstall() {
        // If the RD service package is missing, the user is sent to its store listing instead of
        // starting a capture.
        if (isAppInstalled(this, selectedDevice)) {
            mGetBioData(selectedDevice)
        } else {
            try {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$selectedDevice")))
            } catch (e: ActivityNotFoundException) {
                // Used only when no app handles the market: scheme; this second launch is not
                // guarded.
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$selectedDevice")))
            }
        }
    }

    // Receives the PID data from the RD service and submits the KYC when the capture succeeded
    private val resultLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
            var errCode: String? = ""
            var errInfo: String = ""
            val RESP: String = "Resp"
            val PIDDATA: String = "PidData"
            val ERROR_CODE: String = "errCode"
            val ERROR_INFO: String = "errInfo"
            biometricdata = "" + result.data?.getStringExtra("PID_DATA")
            Log.e("bio data", "result received")
            try {
                // The code reads errCode and errInfo as keys of the nested Resp object inside
                // PidData.
                val json = XmlToJson.Builder(biometricdata).build().toJson()
                // A result without a PidData element falls through silently: no toast and no
                // request.
                if (json!!.has(PIDDATA)) {
                    val pidDataObj =
                        json.getJSONObject(PIDDATA)
                    if (pidDataObj.has(RESP)) {
                        val respObj = pidDataObj.getJSONObject(RESP)
                        if (respObj.has(ERROR_CODE)) {
                            errCode = respObj.getString(ERROR_CODE)
                        }
                        if (respObj.has(ERROR_INFO)) {
                            errInfo = respObj.getString(ERROR_INFO)
                        }
                    }
                    // errCode starts as "", so a Resp without errCode is treated as a failure and
                    // toasts errInfo, which may be empty.
                    if (errCode == "0") {
                        // The API token is read from shared preferences on each submit, not cached
                        // in the activity.
                        val apiToken = SharePrefManager.getInstance(this@SenderKYCV2).mGetApiToken()
                        dialog.show()
                        viewModel.mMakeKyc(apiToken,mobile,biometricdata,latitude.toString(),longitude.toString())

                    } else {
                        Toast.makeText(this, errInfo, Toast.LENGTH_SHORT).show()
                    }
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }


    }

    private fun mGetBioData(device_package: String) {
        try {
            val pidOptions: String? = DeviceScanFormateKYCV2.createPidOptXML("0")
            // When no options XML is produced, nothing is launched and the user gets no feedback.
            if (pidOptions != null) {
                Log.e("PidOptions", pidOptions)
                val captureIntent = Intent()
                // setPackage restricts resolution to the chosen RD service app, so the capture
                // action is not offered to other handlers.
                captureIntent.setPackage(device_package)
                captureIntent.action = "in.gov.uidai.rdservice.fp.CAPTURE"
                captureIntent.putExtra("PID_OPTIONS", pidOptions)
                resultLauncher.launch(captureIntent)

            }
        } catch (e: Exception) {
            Log.e("Error", "$e")
        }
    }


    fun isAppInstalled(context: Context, packageName: String?): Boolean {
        return try {
            val packageManager = context.packageManager
            // The method expects a non-null name. An absent package throws NameNotFoundException,
            // which maps to false.
            packageManager.getApplicationInfo(packageName!!,0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }

    override fun onLocationChanged(location: Location) {
        // Also called directly by mShowLocation with a cached last-known location, not only by the
        // framework.
        latitude = location.latitude
        longitude = location.longitude
    }

    override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {
        super.onStatusChanged(provider, status, extras)
    }

    override fun onProviderEnabled(provider: String) {
        super.onProviderEnabled(provider)
    }

    override fun onProviderDisabled(provider: String) {
        if (ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            // Uses request code 0, like mShowLocation, so a grant here also reaches
            // onRequestPermissionsResult and re-runs mShowLocation.
            ActivityCompat.requestPermissions(
                this, arrayOf<String>(Manifest.permission.ACCESS_FINE_LOCATION), 0
            )
        }
        super.onProviderDisabled(provider)
    }

    fun statusCheck() {
        val manager = getSystemService(LOCATION_SERVICE) as LocationManager
        // Prompts only when the GPS provider is off; network location is not checked here.
        if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            buildAlertMessageNoGps()
        }
    }

    private fun buildAlertMessageNoGps() {
        val builder = AlertDialog.Builder(this)
        builder.setMessage("Your GPS seems like disabled, Please enable to get live location")
            .setCancelable(false)
            .setPositiveButton("Yes") {
                    // Opens the system location settings. Nothing re-reads the location on return,
                    // so the next fix comes from the registered updates.
                    dialog, id -> startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
            }
            .setNegativeButton("No") {
                    dialog, id -> dialog.cancel()
            }
        val alert = builder.create()
        alert.show()
    }
    protected fun mShowLocation() {
        if (ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            // The permission request is asynchronous. The location is read once it is granted.
            ActivityCompat.requestPermissions(
                this, arrayOf<String>(Manifest.permission.ACCESS_FINE_LOCATION), 0
            )
            return
        }
        // Assigned only once permission is held, which is why onDestroy uses a null-safe call.
        locationManager = getSystemService(LOCATION_SERVICE) as LocationManager
        statusCheck()
        val mCriteria = Criteria()
        // Criteria() sets no requirements, and false means disabled providers are also considered.
        provider = locationManager!!.getBestProvider(mCriteria, false)!!
        if (provider != null && !provider.equals("")) {
            if (!provider.contains("gps")) {
                // Broadcast to the settings widget to switch the GPS provider on
                val poke = Intent()
                poke.setClassName(
                    "com.android.settings",
                    "com.android.settings.widget.SettingsAppWidgetProvider"
                )
                poke.addCategory(Intent.CATEGORY_ALTERNATIVE)
                poke.data = Uri.parse("3")
                sendBroadcast(poke)
            }
            // The network cache is read first. Updates are registered with a 500 ms minimum
            // interval, 0 m minimum distance and this activity as listener.
            var location = locationManager!!.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)
            locationManager!!.requestLocationUpdates(
                LocationManager.NETWORK_PROVIDER,
                500,
                0f,
                this
            )
            if (location != null) {
                onLocationChanged(location)
            } else {
                // Example: no cached network fix but a cached fix on the best provider means the
                // second branch below applies that fix.
                location = locationManager!!.getLastKnownLocation(provider)
            }
            if (location != null) {
                onLocationChanged(location)
            } else {
                // With neither cache filled, coordinates stay as they were until an update or
                // locationResult arrives.
                Toast.makeText(baseContext, "Location can't be retrieved", Toast.LENGTH_SHORT)
                    .show()
            }
        } else {
            Toast.makeText(baseContext, "No Provider Found", Toast.LENGTH_SHORT).show()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The request code is not checked; any grant of the first permission retries the whole
        // location setup.
        if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) mShowLocation()
    }

    override fun onDestroy() {
        // Stops the updates registered in mShowLocation so the activity is no longer called after
        // it is destroyed.
        locationManager?.removeUpdates(this)
        super.onDestroy()
    }

    override fun onBackPressed() {
        // Mirrors the up-button path: the caller gets RESULT_OK with status "failure" rather than
        // RESULT_CANCELED.
        val intent = Intent()
        intent.putExtra("status","failure")
        intent.putExtra("message","KYC Cancelled by back pressed")
        setResult(RESULT_OK,intent)
        finish()
        super.onBackPressed()
    }
}
