/*
 * Collects bank, IFSC, account number and beneficiary name and submits them through
 * TransferViewModelNewV1. The submit click validates the fields and shows CustomeProgressBar
 * before calling mAddBeneficiary. The view model's addBeneficiary LiveData brings back the reply;
 * its observer hides the dialog and either closes the screen or shows the server's message.
 * mGetViewModel and mShowBankList are the two open hooks a subclass overrides while keeping this
 * flow.
 */
package com.a2.pay.MoneyTransferNewV1

import android.os.Bundle
import android.view.MenuItem
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.a2.pay.DetectConnection
import com.a2.pay.MoneyTransferNewV1.bankdetailsquicktransfer.BankList
import com.a2.pay.MoneyTransferNewV1.bankdetailsquicktransfer.BankListBottomSheetDialogFragmentTransferNewV1
import com.a2.pay.R
import com.a2.pay.SharePrefManager
import org.json.JSONObject

/**
 * Adds a beneficiary for the sender in the "mobile" extra. The bank is picked in the bank list
 * sheet, which reads the list through this activity's view model and hands the choice back to
 * mShowBankName. AddBeneficiaryTransferNewV2 is this screen with the V2 view model and sheet.
 */
open class AddBeneficiaryTransferNewV1 : AppCompatActivity() {

    lateinit var viewModel: TransferViewModelNewV1
    /**
     * Created in onCreate, because the ProgressDialog inside it needs this activity.
     */
    lateinit var progressBar: CustomeProgressBar

    lateinit var ll_select_bank: LinearLayout
    lateinit var tv_bank_name: TextView
    lateinit var ed_ifsc: EditText
    lateinit var ed_account_number: EditText
    lateinit var ed_beneficiary_name: EditText
    lateinit var bt_add_beneficiary: Button

    /**
     * The sender's mobile number from the "mobile" extra; it stays empty when the extra is absent
     * and is sent as it is.
     */
    private var mobile = ""
    /**
     * Empty until a bank is picked; the submit refuses to send while it is empty.
     */
    private var bankId = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_beneficiary_transfer)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = "Add Beneficiary"
        progressBar = CustomeProgressBar(this)

        if (intent.hasExtra("mobile")) {
            mobile = intent.getStringExtra("mobile").toString()
        }

        // Scoped to this activity, so the bank list sheet gets the same instance.
        viewModel = mGetViewModel()

        ll_select_bank = findViewById(R.id.ll_select_bank)
        tv_bank_name = findViewById(R.id.tv_bank_name)
        ed_ifsc = findViewById(R.id.ed_ifsc)
        ed_account_number = findViewById(R.id.ed_account_number)
        ed_beneficiary_name = findViewById(R.id.ed_beneficiary_name)
        bt_add_beneficiary = findViewById(R.id.bt_add_beneficiary)

        ll_select_bank.setOnClickListener {
            mShowBankList()
        }

        // Empty fields are refused in screen order, one message at a time.
        bt_add_beneficiary.setOnClickListener {
            if (DetectConnection.checkInternetConnection(this)) {
                // Values are trimmed, so a field holding only spaces counts as empty, and the
                // trimmed values are what get sent.
                val ifsc = ed_ifsc.text.toString().trim()
                val account = ed_account_number.text.toString().trim()
                val beneficiaryName = ed_beneficiary_name.text.toString().trim()
                if (bankId == "") {
                    mShowToast("Please select bank")
                } else if (ifsc == "") {
                    mShowToast("Please enter IFSC code")
                } else if (account == "") {
                    mShowToast("Please enter account number")
                } else if (beneficiaryName == "") {
                    mShowToast("Please enter beneficiary name")
                } else {
                    val apiToken = SharePrefManager.getInstance(this).mGetApiToken()
                    // Shown before the request and hidden by the observer when an addBeneficiary
                    // value arrives.
                    progressBar.mShowDialog()
                    viewModel.mAddBeneficiary(apiToken, mobile, bankId, ifsc, account, beneficiaryName)
                }
            } else {
                mShowToast("No internet connection")
            }
        }

        // "success" closes the screen; BeneficiaryList reloads its list when it resumes.
        viewModel.addBeneficiary.observe(this, Observer {
            // Hidden first, so every outcome below, including a parse error, leaves no dialog on
            // screen.
            progressBar.mDismissDialog()
            println("add beneficiary $it")
            // A null value gets the server-not-responding message instead of being parsed.
            if (it != null) {
                try {
                    var status = ""
                    var msg = ""
                    // Parsing the value's toString() accepts any JSON element; a reply that is not
                    // an object throws and ends in the generic message.
                    val obj = JSONObject(it.toString())
                    if (obj.has("status")) {
                        status = obj.getString("status")
                    }
                    if (obj.has("message")) {
                        msg = obj.getString("message")
                    }
                    // Any letter case of "success" counts. For example,
                    // {"status":"SUCCESS","message":"Added"} finishes the screen and shows Added,
                    // while {"status":"failed"} with no message shows Something went wrong...
                    if (status.equals("success", ignoreCase = true)) {
                        finish()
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
     * A subclass overrides this to swap in its own view model. The instance comes from this
     * activity's ViewModelProvider because the bank sheet reads the same one.
     */
    protected open fun mGetViewModel(): TransferViewModelNewV1 {
        return ViewModelProvider(this).get(TransferViewModelNewV1::class.java)
    }

    protected open fun mShowBankList() {
        // The sheet is shown with the tag "bank_list" and reports the pick back through
        // mShowBankName.
        BankListBottomSheetDialogFragmentTransferNewV1().show(supportFragmentManager, "bank_list")
    }

    /**
     * Called by the bank list sheet (V2's BankList extends this one). The bank's IFSC fills the
     * IFSC field, which stays editable for a branch code.
     */
    fun mShowBankName(bank: BankList) {
        // A bank with a null id resets bankId to "", so the submit keeps refusing until a bank
        // with an id is picked.
        bankId = bank.bankId ?: ""
        tv_bank_name.text = bank.bankName
        ed_ifsc.setText(bank.ifscCode)
    }

    /**
     * Uses the application context, so the toast shown right after finish() still appears.
     */
    private fun mShowToast(msg: String) {
        Toast.makeText(applicationContext, msg, Toast.LENGTH_SHORT).show()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The up arrow closes the screen the same way back does, and nothing is sent.
        if (item.itemId == android.R.id.home) {
            finish()
        }
        return super.onOptionsItemSelected(item)
    }
}
