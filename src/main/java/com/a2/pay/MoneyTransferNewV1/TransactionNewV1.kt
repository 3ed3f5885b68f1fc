/*
 * Drives one transfer. onCreate reads the beneficiary from the intent, writes it to the labels and
 * wires two buttons. Each button checks the connection and the amount, shows the progress dialog
 * and calls the view model. Each request's reply comes back through its own LiveData observer,
 * which dismisses the dialog, reads the JSON status and either updates the screen or shows a
 * toast. onCreate and the charges observer call the open hooks mGetViewModel, mGetBeneficiary and
 * mGetChargeAdapter, so a subclass can switch service without changing this flow.
 */
package com.a2.pay.MoneyTransferNewV1

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.a2.pay.DetectConnection
import com.a2.pay.MoneyTransferNewV1.chargesdetails.ChargeAdapter
import com.a2.pay.MoneyTransferNewV1.chargesdetails.ChargesModel
import com.a2.pay.R
import com.a2.pay.SharePrefManager
import com.google.gson.Gson
import org.json.JSONObject

/**
 * Sends money to the beneficiary in the "DATA" extra (a Beneficiaries row of BeneficiaryList):
 * shows it, shows the charges for the typed amount and makes the transfer. TransactionNewV2 is this
 * screen with the V2 view model, row and charges classes.
 */
open class TransactionNewV1 : AppCompatActivity() {

    /**
     * Assigned only after the beneficiary check passes; when the check fails, onCreate returns
     * first, so no observer is attached and no request can be sent.
     */
    lateinit var viewModel: TransferViewModelNewV1
    /**
     * A button tap shows it once the amount passes, and the observer that gets the reply dismisses
     * it; a refused amount or no connection never shows it.
     */
    lateinit var progressBar: CustomeProgressBar

    lateinit var tv_beneficiary_name: TextView
    lateinit var tv_account: TextView
    lateinit var tv_bank: TextView
    lateinit var tv_ifsc: TextView
    lateinit var tv_sender: TextView
    lateinit var ed_amount: EditText
    lateinit var bt_check_charges: Button
    lateinit var rv_charges: RecyclerView
    lateinit var bt_transfer: Button
    lateinit var tv_result: TextView

    /**
     * Filled by mGetBeneficiary from the "DATA" extra.
     */
    protected var beneficiaryName = ""
    protected var accountNumber = ""
    protected var bankName = ""
    protected var ifscCode = ""
    /**
     * Sent as mobile_number with both the charges request and the transfer request.
     */
    protected var senderNumber = ""
    /**
     * Text form of the row's id, empty when the row had none; the transfer sends it as
     * beneficiary_id.
     */
    protected var beneficiaryId = ""
    protected var serviceName = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_transaction_new)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        progressBar = CustomeProgressBar(this)

        // The beneficiary must be read before the title and labels use these fields. finish()
        // alone would not stop onCreate, so the return skips the rest.
        if (!mGetBeneficiary()) {
            mShowToast("Something went wrong...")
            finish()
            return
        }
        // An empty serviceName gives the title "Money Transfer".
        supportActionBar?.title = if (serviceName.isNotEmpty()) serviceName else "Money Transfer"

        viewModel = mGetViewModel()

        tv_beneficiary_name = findViewById(R.id.tv_beneficiary_name)
        tv_account = findViewById(R.id.tv_account)
        tv_bank = findViewById(R.id.tv_bank)
        tv_ifsc = findViewById(R.id.tv_ifsc)
        tv_sender = findViewById(R.id.tv_sender)
        ed_amount = findViewById(R.id.ed_amount)
        bt_check_charges = findViewById(R.id.bt_check_charges)
        rv_charges = findViewById(R.id.rv_charges)
        // The layout manager is set before any adapter arrives, since a RecyclerView lays out no
        // rows without one.
        rv_charges.layoutManager = LinearLayoutManager(this)
        bt_transfer = findViewById(R.id.bt_transfer)
        tv_result = findViewById(R.id.tv_result)

        tv_beneficiary_name.text = beneficiaryName
        tv_account.text = "A/c : $accountNumber"
        tv_bank.text = "Bank : $bankName"
        tv_ifsc.text = "IFSC : $ifscCode"
        tv_sender.text = "Sender : $senderNumber"

        bt_check_charges.setOnClickListener {
            // Connectivity is checked on every tap; when offline, nothing is sent and the dialog
            // stays hidden.
            if (DetectConnection.checkInternetConnection(this)) {
                val amount = mGetAmount()
                if (amount != null) {
                    val apiToken = SharePrefManager.getInstance(this).mGetApiToken()
                    progressBar.mShowDialog()
                    // The amount sent is the normalized text from mGetAmount, not the raw field.
                    viewModel.mGetCharges(apiToken, senderNumber, amount)
                }
            } else {
                mShowToast("No internet connection")
            }
        }

        bt_transfer.setOnClickListener {
            if (DetectConnection.checkInternetConnection(this)) {
                val amount = mGetAmount()
                if (amount != null) {
                    val apiToken = SharePrefManager.getInstance(this).mGetApiToken()
                    progressBar.mShowDialog()
                    // Uses the same sender and normalized amount as a charges check, so both
                    // requests describe one payment while the typed amount is unchanged.
                    viewModel.mTransfer(apiToken, senderNumber, beneficiaryId, amount)
                }
            } else {
                mShowToast("No internet connection")
            }
        }

        // "success" carries "list": one row per chunk the amount is sent in.
        viewModel.chargesResponse.observe(this, Observer {
            progressBar.mDismissDialog()
            println("charges response $it")
            if (it != null) {
                try {
                    var status = ""
                    var msg = ""
                    // it.toString() gives the reply as JSON text. An array or a plain value makes
                    // JSONObject throw, which ends in the catch and the generic toast.
                    val obj = JSONObject(it.toString())
                    if (obj.has("status")) {
                        status = obj.getString("status")
                    }
                    if (obj.has("message")) {
                        msg = obj.getString("message")
                    }
                    // "success" passes in any letter case. A missing status stays "" and takes the
                    // failure branch, which shows the server's message when there is one.
                    if (status.equals("success", ignoreCase = true)) {
                        // Each successful check replaces the previous adapter, so the rows always
                        // match the last amount checked.
                        rv_charges.adapter = mGetChargeAdapter(it.toString())
                    } else {
                        if (msg.isNotEmpty()) {
                            mShowToast(msg)
                        } else {
                            mShowToast("Something went wrong...")
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    mShowToast("Something went wrong...")
                }
            } else {
                // A null reply means the server sent no body.
                mShowToast("Server not responding")
            }
        })

        // A transfer is made once: after "success" the Transfer button stays disabled.
        viewModel.transferResponse.observe(this, Observer {
            progressBar.mDismissDialog()
            println("transfer response $it")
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
                    if (status.equals("success", ignoreCase = true)) {
                        // A missing amount or utr becomes "", so the result still shows both
                        // lines, with blank values.
                        val amount = if (obj.has("amount")) obj.getString("amount") else ""
                        val utr = if (obj.has("utr")) obj.getString("utr") else ""
                        tv_result.text = msg +
                                "\nAmount : " + resources.getString(R.string.Rs) + " " + amount +
                                "\nUTR : " + utr
                        tv_result.visibility = View.VISIBLE
                        // Nothing in this screen re-enables the button. The view model keeps its
                        // last reply, and LiveData hands it to a new observer, so a recreated
                        // activity shows the result and disables the button again.
                        bt_transfer.isEnabled = false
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
                } catch (e: Exception) {
                    e.printStackTrace()
                    mShowToast("Something went wrong...")
                }
            } else {
                mShowToast("Server not responding")
            }
        })
    }

    /**
     * ViewModelProvider returns the same instance to a recreated activity of this class, so a
     * reply still in flight lands where the new observers see it.
     */
    protected open fun mGetViewModel(): TransferViewModelNewV1 {
        return ViewModelProvider(this).get(TransferViewModelNewV1::class.java)
    }

    /**
     * Reads the "DATA" extra into the fields above; false when it is missing.
     */
    protected open fun mGetBeneficiary(): Boolean {
        // as? yields null both for a missing extra and for one of another type, so either case
        // makes this return false.
        val data = intent.getSerializableExtra("DATA") as? Beneficiaries ?: return false
        beneficiaryName = data.beneficiaryName ?: ""
        accountNumber = data.accountNumber ?: ""
        bankName = data.bankName ?: ""
        ifscCode = data.ifscCode ?: ""
        senderNumber = data.senderNumber ?: ""
        beneficiaryId = data.beneficiaryId?.toString() ?: ""
        serviceName = data.serviceName ?: ""
        return true
    }

    /**
     * The charges rows of a "success" reply.
     */
    protected open fun mGetChargeAdapter(json: String): RecyclerView.Adapter<*> {
        // Parses the whole reply text; ChargesModel picks out "list" itself.
        val model = Gson().fromJson(json, ChargesModel::class.java)
        return ChargeAdapter(model.list, this)
    }

    /**
     * The typed amount in whole rupees, or null after telling why it is refused.
     */
    private fun mGetAmount(): String? {
        val amount = ed_amount.text.toString().trim()
        if (amount == "") {
            mShowToast("Please enter amount")
            return null
        }
        // "12.5", "abc" and digits beyond Long's range give null; "0" and "-3" parse but fail the
        // > 0 test; every one of these shows the valid-amount toast.
        val value = amount.toLongOrNull()
        if (value == null || value <= 0) {
            mShowToast("Please enter a valid amount")
            return null
        }
        // Printing the parsed value again drops leading zeros and a leading plus: "0500" and
        // "+500" both become "500".
        return value.toString()
    }

    private fun mShowToast(msg: String) {
        Toast.makeText(applicationContext, msg, Toast.LENGTH_SHORT).show()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The up arrow closes the screen; super still runs and its result is returned.
        if (item.itemId == android.R.id.home) {
            finish()
        }
        return super.onOptionsItemSelected(item)
    }
}
