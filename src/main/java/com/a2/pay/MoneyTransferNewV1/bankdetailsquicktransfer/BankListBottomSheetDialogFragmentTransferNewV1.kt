/*
 * Shows a full-height bottom sheet that lists banks. It asks the activity-scoped
 * TransferViewModelNewV1 for the list, parses each JSON reply into BankList rows and hands them to
 * TransferBankListAdapterNewV1. The field list keeps the full set from the last reply. Typing in
 * the search box submits a filtered copy to the adapter, and clearing the box submits list again.
 * Tapping a row hands its BankList to AddBeneficiaryTransferNewV1.mShowBankName and closes the
 * sheet.
 */
package com.a2.pay.MoneyTransferNewV1.bankdetailsquicktransfer

import android.app.Dialog
import android.content.res.Resources
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.a2.pay.DetectConnection
import com.a2.pay.MoneyTransferNewV1.AddBeneficiaryTransferNewV1
import com.a2.pay.MoneyTransferNewV1.TransferViewModelNewV1
import com.a2.pay.R
import com.a2.pay.SharePrefManager
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import org.json.JSONArray
import org.json.JSONObject
import java.util.Locale

class BankListBottomSheetDialogFragmentTransferNewV1 : BottomSheetDialogFragment() {

    /**
     * Obtained from the host activity's ViewModelProvider, so the bank list reply is shared with
     * the activity and outlives this sheet.
     */
    lateinit var viewModel: TransferViewModelNewV1

    private var mBehavior: BottomSheetBehavior<*>? = null
    lateinit var dialogFragment: BankListBottomSheetDialogFragmentTransferNewV1
    lateinit var imageview_back_icon: ImageView
    lateinit var edittext_search: EditText
    lateinit var recyclerview_bank_list: RecyclerView
    /**
     * Holds every row of the latest reply, unfiltered; it is cleared and refilled on each reply
     * and read by every search.
     */
    lateinit var list : MutableList<BankList>
    lateinit var adapter: TransferBankListAdapterNewV1

    private val mBottomSheetBehaviorCallback: BottomSheetBehavior.BottomSheetCallback =
        object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    dismiss()
                }
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {}
        }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState) as BottomSheetDialog
        val view = View.inflate(context, R.layout.bottom_sheet_layout_for_bank, null)
        // The host must be AddBeneficiaryTransferNewV1; any other activity makes this cast throw,
        // as do the later casts in this method.
        viewModel = ViewModelProvider(activity as AddBeneficiaryTransferNewV1)[TransferViewModelNewV1::class.java]
        // Bound to this sheet's lifecycle: a reply already held is delivered once the sheet starts,
        // after list and adapter are assigned further down, and the observer goes with the sheet.
        viewModel.getBankListResponse().observe(this){
            println("bank list $it")
            if (it != null) {
                try {
                    val jsonObject = JSONObject(it.toString())
                    // A reply without bank_list changes nothing and shows no message, so the
                    // previous rows stay in place.
                    if (jsonObject.has("bank_list")) {
                        val result: JSONArray = jsonObject.getJSONArray("bank_list")
                        list.clear()

                        // Each entry needs bank_id, bank_name and ifsc_code; a missing key throws,
                        // and the catch below skips the submit for this response and says so.
                        for (i in 0 until result.length()) {
                            val data: JSONObject = result.getJSONObject(i)
                            val model = BankList()
                            model.setBankId(data.getString("bank_id"))
                            model.setBankName(data.getString("bank_name"))
                            model.setIfscCode(data.getString("ifsc_code"))
                            list.add(model)
                        }
                        // The adapter gets the same list instance that the search filter later
                        // reads, and notifyDataSetChanged then forces a full redraw.
                        adapter.submitList(list)
                        adapter.notifyDataSetChanged()
                    }
                } catch (e: Exception) {
                    e.printStackTrace();
                    Toast.makeText(context, "Something went wrong...", Toast.LENGTH_SHORT).show()
                }
            } else {
                // A null value from the view model is treated as an unreachable server.
                Toast.makeText(context, "Server not responding", Toast.LENGTH_SHORT).show()
            }
        }

        // Offline, no request is made and nothing here retries, so the sheet stays empty unless
        // the view model already holds a reply.
        if(DetectConnection.checkInternetConnection(activity as AddBeneficiaryTransferNewV1)){
            val apiToken = SharePrefManager.getInstance(context).mGetApiToken()
            viewModel.mGetBankList(apiToken)
        }else{
            Toast.makeText(context, "No internet connection", Toast.LENGTH_SHORT).show()
        }
        val linearLayout: LinearLayout = view.findViewById(R.id.root)

        val params: LinearLayout.LayoutParams =
            linearLayout.getLayoutParams() as LinearLayout.LayoutParams
        // Sets the root layout to the full physical screen height from the system display metrics,
        // so the sheet content spans the whole display.
        params.height = Resources.getSystem().displayMetrics.heightPixels
        linearLayout.setLayoutParams(params)
        dialogFragment = this

        imageview_back_icon = view.findViewById(R.id.imageview_back_icon)
        imageview_back_icon.setOnClickListener(View.OnClickListener {
            dismiss()
        })

        recyclerview_bank_list = view.findViewById(R.id.recyclerview_bank_list)
        recyclerview_bank_list.layoutManager = LinearLayoutManager(activity)
        list = ArrayList()

        // On a tap, the chosen row goes to the activity's mShowBankName before the sheet is
        // dismissed.
        adapter = TransferBankListAdapterNewV1(activity as AddBeneficiaryTransferNewV1,
            { partItem : BankList ->
                (context as AddBeneficiaryTransferNewV1).mShowBankName(partItem)
                dismiss()
            })
        recyclerview_bank_list.adapter = adapter

        edittext_search = view.findViewById(R.id.edittext_search)
        edittext_search.visibility = View.VISIBLE
        edittext_search.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                charSequence: CharSequence,
                i: Int,
                i1: Int,
                i2: Int
            ) {
                // NOT USED
            }

            override fun onTextChanged(
                charSequence: CharSequence,
                i: Int,
                i1: Int,
                i2: Int
            ) {
                // NOT USED
            }

            override fun afterTextChanged(editable: Editable) {
                if (editable.toString() != "") {
                    val temp: ArrayList<BankList> = ArrayList<BankList>()
                    // Each keystroke filters from the full list, not from the rows on screen, so
                    // deleting characters widens the results again.
                    for (d in list) {
                        //compare list object with filter text
                        if (d.getBankName()!!.lowercase(Locale.getDefault())
                                .contains(editable.toString().lowercase(Locale.ROOT))) {
                            temp.add(d)
                        }
                    }
                    adapter.submitList(temp)
                    adapter.notifyDataSetChanged()
                } else {
                    adapter.submitList(list)
                    adapter.notifyDataSetChanged()
                }
            }
        })
        dialog.setContentView(view)
        // The sheet container becomes the parent of view only after setContentView, so this lookup
        // has to come after it.
        mBehavior = BottomSheetBehavior.from(view.getParent() as View)
        // Back presses and taps outside no longer close the sheet; the back icon and a bank pick
        // call dismiss.
        dialog.setCancelable(false)
        dialog.getActionBar()
        return dialog
    }
}
