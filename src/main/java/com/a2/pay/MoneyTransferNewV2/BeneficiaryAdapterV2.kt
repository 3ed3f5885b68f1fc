/*
 * Shows beneficiaries in a RecyclerView through ListAdapter, which diffs each submitted list with
 * DiffUtill. Every bind fills the row's text and wires three actions. Tapping an unverified
 * account line calls the host's mVerifyBeneficiary. Transfer starts TransactionNewV2 with the
 * record under the key "DATA". Delete asks for confirmation before calling mCallDelete. The
 * Context must be a BeneficiaryListV2, because both callbacks cast it.
 */
package com.a2.pay.MoneyTransferNewV2

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import com.a2.pay.R

class BeneficiaryAdapterV2(val context: Context) :
    ListAdapter<BeneficiariesV2, BeneficiaryAdapterV2.ViewHolder>(DiffUtill()) {

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = getItem(position)
        println("data " + item.beneficiaryId + ", " + item.beneficiaryName)
        holder.let {
            it.tv_name.text = item.beneficiaryName
            it.tv_account.text = "A/c : " + item.accountNumber

            // Only the exact, case-sensitive text "Verified" counts; null or any other value takes
            // the unverified branch.
            if (item.isVerify?.equals("Verified") == true) {
                it.tv_account.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.verified_icon, 0)
                // Removes a verify listener left over from a recycled unverified row.
                it.tv_account.setOnClickListener(null)
            } else {
                // Rows are recycled: clear the icon; a tap on the account line verifies.
                it.tv_account.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                it.tv_account.setOnClickListener { (context as BeneficiaryListV2).mVerifyBeneficiary(item) }
            }

            it.tv_bank.text = "Bank : " + item.bankName
            it.tv_ifsc.text = "IFSC : " + item.ifscCode
            it.bt_transfer.text = "Transfer"

            // Listeners are set again on every bind, so each one captures the item this row shows
            // now.
            it.bt_transfer.setOnClickListener {
                val bundle = Bundle()
                bundle.putSerializable("DATA", item)
                val intent = Intent(context, TransactionNewV2::class.java)
                intent.putExtras(bundle)
                context.startActivity(intent)
            }

            it.bt_delete.setOnClickListener {
                val msg =
                    "Name : ${item.beneficiaryName}\nA/c : ${item.accountNumber}\nBank : ${item.bankName}\nIFSC : ${item.ifscCode}\n\nare you sure, you want to delete ?"
                mDeleteDialog(msg, item)
            }
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val layoutInflate = LayoutInflater.from(parent.context)
        val adapterLayout = layoutInflate.inflate(R.layout.money_transfer1_new_beneficiary_item_layout, parent, false)
        return ViewHolder(adapterLayout)
    }

    /**
     * Only the positive button forwards the item to mCallDelete; Cancel just closes the dialog.
     */
    private fun mDeleteDialog(msg: String, item: BeneficiariesV2) {
        val alertDialogBuilder = AlertDialog.Builder(context)
        alertDialogBuilder.setTitle("Delete beneficiary ?")
        alertDialogBuilder.setMessage(msg)
        alertDialogBuilder.setPositiveButton("Delete ") { dialog, which ->
            dialog?.dismiss()
            (context as BeneficiaryListV2).mCallDelete(item)
        }
        alertDialogBuilder.setNegativeButton("Cancel") { dialog, which ->
            dialog?.dismiss()
        }


        val alertDialog = alertDialogBuilder.create()
        alertDialog.show()
        // This still takes effect after show(): back presses and outside taps no longer close the
        // open dialog.
        alertDialog.setCancelable(false)
    }

    /**
     * Finds the row's views once when the holder is created, so later binds reuse them.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tv_name: TextView = view.findViewById(R.id.tv_name)
        val tv_account: TextView = view.findViewById(R.id.tv_account)
        val tv_bank: TextView = view.findViewById(R.id.tv_bank)
        val tv_ifsc: TextView = view.findViewById(R.id.tv_ifsc)
        val bt_delete: TextView = view.findViewById(R.id.bt_delete)
        val bt_transfer: TextView = view.findViewById(R.id.bt_transfer)
    }

    class DiffUtill : DiffUtil.ItemCallback<BeneficiariesV2>() {
        override fun areItemsTheSame(oldItem: BeneficiariesV2, newItem: BeneficiariesV2): Boolean {
            // Rows count as the same entry when their ids match; two records with null ids also
            // match.
            return oldItem.id == newItem.id
        }

        override fun areContentsTheSame(oldItem: BeneficiariesV2, newItem: BeneficiariesV2): Boolean {
            // Any field change, including isVerify, marks the contents as changed and rebinds the
            // row.
            return oldItem == newItem
        }
    }
}
