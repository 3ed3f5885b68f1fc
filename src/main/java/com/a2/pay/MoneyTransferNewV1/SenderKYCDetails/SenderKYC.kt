/*
 * Runs a sender KYC step by fingerprint. The user picks a biometric capture app from a menu, and
 * the activity launches that app's capture intent and reads the PID XML it returns. If the error
 * code is zero, it sends that data with the mobile number and the current coordinates through
 * SenderKYCViewModel. Coordinates come from two sources that write the same latitude and longitude
 * fields: the MyLocation callback, and this activity acting as a LocationListener on the network
 * provider. A KYC response with an errors object shows toasts and keeps the screen open; otherwise
 * status, message, ad1 and ad2 go back to the caller. Back and the up button also finish with
 * RESULT_OK but a "failure" status, so callers must read the status extra, not the result code.
 */
package com.a2.pay.MoneyTransferNewV1.SenderKYCDetails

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

@Suppress("DEPRECATION")
class SenderKYC : AppCompatActivity(), LocationListener {

    private lateinit var viewModel: SenderKYCViewModel
    /**
     * Shown when the KYC request is sent from the capture callback, and dismissed by the response
     * observer.
     */
    private lateinit var dialog: ProgressDialog

    private lateinit var ed_mobile: EditText
    private lateinit var rl_device: RelativeLayout
    private lateinit var tv_device: TextView
    private lateinit var tv_lat_long: TextView
    private lateinit var bt_proceed: Button

    /**
     * Filled from the "mobile" extra and sent as-is for KYC; the ed_mobile text is never read
     * back, so edits there are not used.
     */
    private var mobile = ""
    /**
     * Holds a package name, not a display name; Proceed refuses while it is still empty.
     */
    private var selectedDevice = ""
    /**
     * Parallel to packageNames by index, since the popup item id is the index. Picking "Mantra L1"
     * (index 1) selects com.mantra.mfs110.rdservice, so both arrays must keep the same length and
     * order.
     */
    private val deviceNames = arrayOf(
            "Mantra",
            "Mantra L1",
            "Mantra IRIS",
            "Morpho",
            "Morpho (IDEMIA) L1",
            "Startek",
            "ACPL L1",
            "SecuGen",
            "Tatvik",
            "Precision",
            "Precision (PB1000) L1",
            "Aratek A600",
            "Evolute"
    )
    private val packageNames = arrayOf(
            "com.mantra.rdservice",
            "com.mantra.mfs110.rdservice",
            "com.mantra.mis100v2.rdservice",
            "com.scl.rdservice",
            "com.idemia.l1rdservice",
            "com.acpl.registersdk",
            "com.acpl.registersdk_l1",
            "com.secugen.rdservice",
            "com.tatvik.bio.tmf20",
            "com.precision.pb510.rdservice",
            "in.co.precisionit.innaitaadhaar",
            "co.aratek.asix_gms.rdservice",
            "com.evolute.rdservice"
    )

    var locationManager: LocationManager? = null
    var increment = 4
    /**
     * Both start at 0.0 and are sent as strings unchanged if no fix has arrived yet, for example
     * "0.0".
     */
    var latitude = 0.0
    var longitude = 0.0
    var myLocation: MyLocation = MyLocation()
    /**
     * ad1 and ad2 are overwritten only when a response carries them, so a later response without
     * them returns the earlier values.
     */
    var provider = ""; private var biometricdata = ""; private var ad1 = ""; private var ad2 = ""

    /**
     * Started from onCreate; it writes the same fields as onLocationChanged, so whichever source
     * reports last wins.
     */
    var locationResult: MyLocation.LocationResult = object : MyLocation.LocationResult() {
        override fun gotLocation(location: Location) {
            latitude = location.latitude
            longitude = location.longitude
        }
    }

    /**
     * Registered at construction, because a launcher must be registered before the activity is
     * started; receives the capture app's result.
     */
    private val resultLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()) { result ->

        var errCode = ""
        var errInfo = ""
        // The "" prefix turns a missing PID_DATA extra into the text "null" rather than a null
        // value.
        biometricdata = "" + result.data?.getStringExtra("PID_DATA")
        Log.e("bio data", "result received")

        try {
            val xmlToJson = XmlToJson.Builder(biometricdata).build()
            val jsonObject = xmlToJson.toJson()

            // Without a PidData root nothing happens at all, not even a toast.
            if (jsonObject.has("PidData")) {
                val pidDataObj = jsonObject.getJSONObject("PidData")
                if (pidDataObj.has("Resp")) {
                    val respObj = pidDataObj.getJSONObject("Resp")
                    if (respObj.has("errCode")) errCode = respObj.getString("errCode")
                    if (respObj.has("errInfo")) errInfo = respObj.getString("errInfo")
                }
                // Only errCode "0" counts as success; if Resp or errCode is missing, errCode keeps
                // its initial value and the toast branch runs.
                if (errCode == "0") {
                    val api_token: String = SharePrefManager.getInstance(this).mGetApiToken()
                    dialog.show()
                    viewModel.mMakeKyc(
                            api_token,
                            mobile, biometricdata,
                            latitude.toString(), longitude.toString()
                    )
                } else {
                    Toast.makeText(this, errInfo, Toast.LENGTH_SHORT).show()
                }
            }
        } catch (ex: JSONException) {
            ex.printStackTrace()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sender_kyc_new_v1)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        if (intent.hasExtra("mobile")) {
            mobile = "" + intent.getStringExtra("mobile")
        }

        dialog = ProgressDialog(this)
        dialog.setCancelable(false)
        dialog.setMessage("Please wait...")

        // ViewModelProvider hands back the same view model across configuration changes, so the
        // response LiveData survives a rotation.
        viewModel = ViewModelProvider(this).get(SenderKYCViewModel::class.java)

        ed_mobile = findViewById(R.id.ed_mobile)
        ed_mobile.setText(mobile)

        rl_device = findViewById(R.id.rl_device)
        // The popup is rebuilt on each tap, with group, id and order all set to the array index.
        rl_device.setOnClickListener {
            val popup = PopupMenu(this, rl_device)
            for (i in deviceNames.indices) {
                popup.menu.add(i, i, i, deviceNames[i])
            }
            popup.show()
            popup.setOnMenuItemClickListener {
                // tv_device is assigned further down in onCreate; this works because clicks only
                // arrive after onCreate returns.
                selectedDevice = packageNames[it.itemId]
                tv_device.text = it.title
                true
            }
        }
        tv_device = findViewById(R.id.tv_device)
        tv_lat_long = findViewById(R.id.tv_lat_long)

        bt_proceed = findViewById(R.id.bt_proceed)
        bt_proceed.setOnClickListener {
            // Checks run in order: connectivity first, then device choice, and only then the
            // install check and capture.
            when {
                DetectConnection.checkInternetConnection(this) -> when {
                    selectedDevice == "" -> mShowToast("Please select device name")
                    else -> mCheckAppInstall()
                }
                else -> mShowToast("No internet connection")
            }
        }

        // Registered in onCreate, so it is active before any KYC request can be sent.
        viewModel.getKycResponse().observe(this, {
            dialog.dismiss()
            var status = ""; var message = ""
            println("sender kyc response is $it")
            try {
                val jsonObject = JSONObject(it.toString())
                if (jsonObject.has("status")) status = jsonObject.getString("status")
                if (jsonObject.has("message")) message = jsonObject.getString("message")
                if (jsonObject.has("ad1")) {
                    ad1 = jsonObject.getString("ad1")
                }
                if (jsonObject.has("ad2")) {
                    ad2 = jsonObject.getString("ad2")
                }
                // With errors present the activity stays open for a retry. Only these four fields
                // are shown, each as its own toast; other keys are ignored.
                if (jsonObject.has("errors")) {
                    // Each error value is a JSON array of messages; strip quotes and brackets for display
                    val errorObject = jsonObject.getJSONObject("errors")
                    if (errorObject.has("mobile_number")) {
                        val mobile = errorObject.getString("mobile_number")
                        // Turns a value such as ["The mobile number is invalid."] into plain text
                        // by dropping quotes and brackets.
                        val msg = mobile.replace("\"", "").replace("[", "").replace("]", "")
                        mShowToast(msg)
                    }
                    if (errorObject.has("referenceKey")) {
                        val referenceKey = errorObject.getString("referenceKey")
                        val msg = referenceKey.replace("\"", "").replace("[", "").replace("]", "")
                        mShowToast(msg)
                    }
                    if (errorObject.has("latitude")) {
                        val latitude = errorObject.getString("latitude")
                        val msg = latitude.replace("\"", "").replace("[", "").replace("]", "")
                        mShowToast(msg)
                    }
                    if (errorObject.has("longitude")) {
                        val longitude = errorObject.getString("longitude")
                        val msg = longitude.replace("\"", "").replace("[", "").replace("]", "")
                        mShowToast(msg)
                    }
                } else {
                    // Any response without errors is treated as final, whatever its status, and is
                    // handed back to the caller.
                    val resultIntent = Intent()
                    resultIntent.putExtra("status", status)
                    resultIntent.putExtra("message", message)
                    resultIntent.putExtra("ad1", ad1)
                    resultIntent.putExtra("ad2", ad2)
                    setResult(RESULT_OK, resultIntent)
                    finish()
                }
            } catch (ex: Exception) {
                ex.printStackTrace()
                mShowToast("Something went wrong...")
            }
        })

        // The boolean is only logged; coordinates arrive later through locationResult.
        if (myLocation.getLocation(applicationContext, locationResult)) {
            Log.e("location", "found")
        } else {
            Log.e("location", "Not found")
        }

        // Starts the second location source; it may stop early to ask for permission and resume in
        // onRequestPermissionsResult.
        mShowLocation()
    }

    private fun mShowToast(msg: String) {
        Toast.makeText(applicationContext, msg, Toast.LENGTH_SHORT).show()
    }

    /**
     * Up returns the same failure extras as back; super is still called and its return value
     * returned.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                val resultIntent = Intent()
                resultIntent.putExtra("status", "failure")
                resultIntent.putExtra("message", "KYC Cancelled by back pressed")
                setResult(RESULT_OK, resultIntent)
                finish()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Captures with the chosen app if it is installed; otherwise sends the user to its store page,
     * and the user has to tap Proceed again after installing.
     */
    fun mCheckAppInstall() {
        if (isAppInstalled(this, selectedDevice)) {
            mGetBioData(selectedDevice)
        } else {
            try {
                startActivity(
                        Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=$selectedDevice")
                        )
                )
            } catch (e: ActivityNotFoundException) {
                // Used when no app handles market: links; this web URL opens in a browser instead.
                startActivity(
                        Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id=$selectedDevice")
                        )
                )
            }
        }
    }

    /**
     * Builds PID options through DeviceScanFormateKYC, then starts the capture. The result is
     * handled in resultLauncher.
     */
    private fun mGetBioData(device_package: String) {
        try {
            val pidOptions: String? = DeviceScanFormateKYC.createPidOptXML("0")
            // A null options string launches nothing and gives the user no message.
            if (pidOptions != null) {
                Log.e("PidOptions", pidOptions)
                val captureIntent = Intent()
                // Setting the package limits the capture intent to the chosen app, so no chooser
                // appears.
                captureIntent.setPackage(device_package)
                captureIntent.action = "in.gov.uidai.rdservice.fp.CAPTURE"
                captureIntent.putExtra("PID_OPTIONS", pidOptions)
                resultLauncher.launch(captureIntent)
            }
        } catch (ex: Exception) {
            Log.e("Error", ex.toString())
        }
    }

    /**
     * getApplicationInfo throws NameNotFoundException for a package that is not installed, and
     * that exception is turned into false.
     */
    fun isAppInstalled(context: Context, packageName: String?): Boolean {
        return try {
            val packageManager = context.packageManager
            // A null name would throw outside the catch; the only caller passes selectedDevice,
            // which is non-null.
            packageManager.getApplicationInfo(packageName!!, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }

    /**
     * Also called directly by mShowLocation with last-known fixes, not only by the location
     * manager.
     */
    override fun onLocationChanged(location: Location) {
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
        // Uses request code 0, the same as mShowLocation, so a grant here also restarts location
        // through onRequestPermissionsResult.
        if (ActivityCompat.checkSelfPermission(
                        this,
                        Manifest.permission.ACCESS_FINE_LOCATION
                ) != PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(
                    this, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), 0
            )
        }
        super.onProviderDisabled(provider)
    }

    /**
     * Checks only the GPS provider, even though updates are requested from the network provider.
     */
    fun statusCheck() {
        val manager = getSystemService(LOCATION_SERVICE) as LocationManager
        if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            buildAlertMessageNoGps()
        }
    }

    /**
     * "Yes" opens location settings and "No" just closes the dialog; neither path reads the
     * location again afterwards.
     */
    private fun buildAlertMessageNoGps() {
        val builder = AlertDialog.Builder(this)
        builder.setMessage("Your GPS seems like disabled, Please enable to get live location")
                .setCancelable(false)
                .setPositiveButton("Yes") { dialog, id ->
                    startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
                }
                .setNegativeButton("No") { dialog, id -> dialog.cancel() }
        val alert = builder.create()
        alert.show()
    }

    /**
     * Needs fine location permission. Without it, the method asks for permission and returns; with
     * it, the method registers for network updates and seeds the coordinates from a last-known
     * fix.
     */
    protected fun mShowLocation() {
        if (ActivityCompat.checkSelfPermission(
                        this,
                        Manifest.permission.ACCESS_FINE_LOCATION
                ) != PackageManager.PERMISSION_GRANTED
        ) {
            // requestPermissions returns at once; the location is read once it is granted.
            ActivityCompat.requestPermissions(
                    this, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), 0
            )
            return
        }
        locationManager = getSystemService(LOCATION_SERVICE) as LocationManager
        statusCheck()
        val criteria = Criteria()
        // getBestProvider gets an empty Criteria and enabledOnly false, so it may name a disabled
        // provider; a null result throws here.
        provider = locationManager!!.getBestProvider(criteria, false)!!
        if (provider != "") {
            if (!provider.contains("gps")) {
                // Ask the settings widget provider to toggle GPS
                val poke = Intent()
                poke.setClassName(
                        "com.android.settings",
                        "com.android.settings.widget.SettingsAppWidgetProvider"
                )
                poke.addCategory(Intent.CATEGORY_ALTERNATIVE)
                poke.data = Uri.parse("3")
                sendBroadcast(poke)
            }
            // The network fix is tried first and the best provider's fix only when that is null;
            // updates start either way.
            var location: Location? = locationManager!!.getLastKnownLocation("network")
            // minTime 500 ms and minDistance 0, so even unmoved fixes are delivered; these updates
            // are removed in onDestroy.
            locationManager!!.requestLocationUpdates("network", 500, 0f, this)
            if (location != null) {
                onLocationChanged(location)
            } else {
                location = locationManager!!.getLastKnownLocation(provider)
            }
            if (location != null) {
                onLocationChanged(location)
            } else Toast.makeText(
                    baseContext,
                    "Location can't be retrieved",
                    Toast.LENGTH_SHORT
            ).show()
        } else {
            Toast.makeText(baseContext, "No Provider Found", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * The request code is not checked, so a grant to either request site (both use 0) reruns
     * mShowLocation; a denial does nothing.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) mShowLocation()
    }

    override fun onDestroy() {
        // locationManager stays null if permission was never granted, so the safe call skips
        // removal in that case.
        locationManager?.removeUpdates(this)
        super.onDestroy()
    }

    /**
     * Sets the same failure result as the up button before finishing.
     */
    override fun onBackPressed() {
        val resultIntent = Intent()
        resultIntent.putExtra("status", "failure")
        resultIntent.putExtra("message", "KYC Cancelled by back pressed")
        setResult(RESULT_OK, resultIntent)
        finish()
        super.onBackPressed()
    }
}
