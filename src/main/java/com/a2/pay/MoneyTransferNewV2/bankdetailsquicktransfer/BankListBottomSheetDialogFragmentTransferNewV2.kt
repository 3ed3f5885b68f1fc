/*
 * Shows a full-height bottom sheet listing banks, lets the user filter them by name, and passes
 * the chosen bank back to the host activity. All of the setup happens in onCreateDialog. It
 * subscribes to the bank-list reply of a view model shared with AddBeneficiaryTransferNewV2 and
 * requests that list when a connection is present. It then builds the views, the adapter and the
 * search box. Each reply is parsed into BankList items held in list, the master copy that the
 * search filter reads; the adapter only ever receives list itself or a filtered copy of it.
 */
package com.a2.pay.MoneyTransferNewV2.bankdetailsquicktransfer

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
import com.a2.pay.MoneyTransferNewV2.AddBeneficiaryTransferNewV2
import com.a2.pay.MoneyTransferNewV2.TransferViewModelNewV2
import com.a2.pay.R
import com.a2.pay.SharePrefManager
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import java.util.ArrayList
import java.util.Locale
import org.json.JSONObject

class BankListBottomSheetDialogFragmentTransferNewV2 : BottomSheetDialogFragment() {

    lateinit var  dialogFragment: BankListBottomSheetDialogFragmentTransferNewV2
    lateinit var  imageview_back_icon: ImageView
    lateinit var recyclerview_bank_list: RecyclerView
    lateinit var  list: MutableList<BankList>
    lateinit var adapter: TransferBankListAdapterNewV2
    lateinit var edittext_search: EditText
    lateinit var viewModel: TransferViewModelNewV2


    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState) as BottomSheetDialog
        val view = View.inflate(context, R.layout.bottom_sheet_layout_for_bank, null)
        // Scoped to the host activity, so the sheet shares one view model instance, and the same
        // bank-list reply, with AddBeneficiaryTransferNewV2; the cast fails if the sheet is shown
        // from any other activity.
        viewModel = ViewModelProvider(activity as AddBeneficiaryTransferNewV2)[TransferViewModelNewV2::class.java]

        // Bound to this sheet's lifecycle: a reply already held is delivered once the sheet starts,
        // after list and adapter are assigned below, and the observer goes with the sheet.
        viewModel.getBankListResponse().observe(this) {
                println("bank list $it")
            if (it != null) {
                try {
                    // The reply is turned back into text and reparsed; a reply without "bank_list"
                    // leaves the list as it was, while a malformed reply or an entry missing
                    // bank_id, bank_name or ifsc_code throws and ends in the catch below.
                    val jsonObject = JSONObject(it.toString())
                    if ( jsonObject.has("bank_list")) {
                        val list_json = jsonObject.getJSONArray("bank_list")
                        // Clearing in place keeps list the same object the search filter reads,
                        // and makes a repeated reply replace the entries rather than append to
                        // them.
                        list.clear()
                        var pos = 0
                        while (pos < list_json.length()) {
                            val data = list_json.getJSONObject(pos)
                            val bank = BankList()
                            bank.bankId = data.getString("bank_id")
                            bank.bankName = data.getString("bank_name")
                            bank.ifscCode = data.getString("ifsc_code")

                            list.add(bank)
                            pos++
                        }
                        adapter.submitList(list)
                        adapter.notifyDataSetChanged()
                    }

                }catch (e: Exception) {
                    e.printStackTrace()
                    // Any parsing failure shows the same generic message; the list keeps whatever
                    // it held before the failing entry.
                    Toast.makeText(context, "Something went wrong...", Toast.LENGTH_SHORT).show()
                }

            }
            else {
                Toast.makeText(context, "Server not responding",
                    Toast.LENGTH_SHORT).show()
            }
        }

        if (DetectConnection.checkInternetConnection(activity as AddBeneficiaryTransferNewV2)) {
                // The stored API token goes with the request, and the result comes back through
                // the observer above rather than from this call.
                val token: String = SharePrefManager.getInstance(context).mGetApiToken()
                viewModel.mGetBankList(token)
            }else {
            Toast.makeText(context, "No internet connection", Toast.LENGTH_SHORT).show()
        }

        // Stretch the sheet to the full screen height
        val ll =
            view.findViewById<LinearLayout>(R.id.root)
        val layoutParams = ll.layoutParams as LinearLayout.LayoutParams
        // Raw display height in pixels, for example 2340 on a 1080x2340 screen, so the sheet's
        // root is as tall as the whole display.
        layoutParams.height = Resources.getSystem().displayMetrics.heightPixels
        ll.layoutParams = layoutParams


        this.dialogFragment = this
        imageview_back_icon = view.findViewById<ImageView>(R.id.imageview_back_icon)
        imageview_back_icon.setOnClickListener {
            dismiss()
        }
        recyclerview_bank_list = view.findViewById<RecyclerView>(R.id.recyclerview_bank_list)
        recyclerview_bank_list.setLayoutManager(LinearLayoutManager(activity))
        list = ArrayList()
        // A row tap hands the chosen BankList to the activity's mShowBankName and then closes the
        // sheet.
        adapter = TransferBankListAdapterNewV2(activity as AddBeneficiaryTransferNewV2, onClick = {
            (context as AddBeneficiaryTransferNewV2).mShowBankName(it)
            dismiss()
        })
        recyclerview_bank_list.setAdapter(adapter)

        edittext_search = view.findViewById<EditText>(R.id.edittext_search)
        edittext_search.setVisibility(View.VISIBLE)
        edittext_search.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {
                // Empty text restores the full list. Otherwise, entries whose name contains the
                // query, ignoring case, are copied into a new list, so "hdf" keeps "HDFC Bank";
                // list itself is never changed by searching.
                if (s.toString() == "") {
                    adapter.submitList(list)
                    adapter.notifyDataSetChanged()
                } else {
                    val temp = ArrayList<BankList>()
                    for (d in list) {
                        if (d.bankName!!.lowercase(Locale.getDefault())
                                .contains(s.toString().lowercase())
                        ) {
                            temp.add(d)
                        }
                    }
                    adapter.submitList(temp)
                    adapter.notifyDataSetChanged()
                }
            }
        })



        dialog.setContentView(view)
        // The behavior belongs to the container that BottomSheetDialog wraps the content in, so it
        // can only be looked up after setContentView.
        mBehavior = BottomSheetBehavior.from(view.parent as View)
        // Back presses and taps outside no longer close the sheet, which leaves the back icon or a
        // row tap as the way out.
        dialog.setCancelable(false)
        dialog.actionBar
        return dialog
    }

    private var mBehavior: BottomSheetBehavior<View?>? = null
    private val mBottomSheetBehaviorCallback: BottomSheetBehavior.BottomSheetCallback = object : BottomSheetBehavior.BottomSheetCallback() {
        override fun onStateChanged(bottomSheet: View, newState: Int) {
            if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                dismiss()
            }
        }

        override fun onSlide(bottomSheet: View, slideOffset: Float) {}
    }
}
