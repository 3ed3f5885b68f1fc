/*
 * Binds beneficiary records into list rows and turns row taps into actions on the hosting
 * BeneficiaryList screen. The ListAdapter diffs each submitted list with DiffUtill, matching rows
 * by id and rebinding them when any field differs. Each bind fills the name, account, bank and
 * IFSC, and marks verified accounts with an icon. It also wires three actions: verify through the
 * host, transfer by starting TransactionNewV1 with the record as an extra, and delete after a
 * confirmation dialog. The context must be a BeneficiaryList, since the verify and delete paths
 * cast it.
 */
package com.a2.pay.MoneyTransferNewV1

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

class BeneficiaryAdapter(val context:Context):ListAdapter<Beneficiaries, BeneficiaryAdapter.ViewHolder>(DiffUtill()) {


    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val data = getItem(position)
        System.out.println("data "+data.beneficiaryId+", "+data.beneficiaryName)
        holder.tv_name.text = data.beneficiaryName
        holder.tv_account.text = "A/c : "+ data.accountNumber

        // Only the exact string "Verified" counts; null or any other value leaves the account line
        // tappable for verification.
        if(data.isVerify !=null && data.isVerify.equals("Verified")){
            holder.tv_account.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.verified_icon, 0)
            // Dropping the listener stops a recycled row from keeping a verify handler left over
            // from an unverified item.
            holder.tv_account.setOnClickListener(null)
        } else {
            // Rows are recycled: clear the icon; a tap on the account line verifies.
            holder.tv_account.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
            holder.tv_account.setOnClickListener { (context as BeneficiaryList).mVerifyBeneficiary(data) }
        }

        holder.tv_bank.text = "Bank : "+data.bankName
        holder.tv_ifsc.text = "IFSC : "+data.ifscCode
        holder.bt_transfer.text = "Transfer"
        holder.bt_transfer.setOnClickListener(){
            val bundle = Bundle()
            // The whole record goes under the key "DATA", which works because Beneficiaries is
            // Serializable.
            bundle.putSerializable("DATA",data)
            val intent  = Intent(context,TransactionNewV1::class.java)
            intent.putExtras(bundle)
            context.startActivity(intent)
        }
        holder.bt_delete.setOnClickListener(){
            val msg = "Name : "+data.beneficiaryName+"\nA/c : "+data.accountNumber+"\nBank : "+data.bankName+
                    "\nIFSC : "+data.ifscCode+"\n\nare you sure, you want to delete ?"
            mDeleteDialog(msg,data)
        }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tv_name:TextView = view.findViewById(R.id.tv_name)
        val tv_account:TextView = view.findViewById(R.id.tv_account)
        val tv_bank:TextView = view.findViewById(R.id.tv_bank)
        val tv_ifsc:TextView = view.findViewById(R.id.tv_ifsc)
        val bt_delete:TextView = view.findViewById(R.id.bt_delete)
        val bt_transfer:TextView = view.findViewById(R.id.bt_transfer)
    }

    class DiffUtill : DiffUtil.ItemCallback<Beneficiaries>() {
        override fun areItemsTheSame(oldItem: Beneficiaries, newItem: Beneficiaries): Boolean {
            // Rows with the same id count as the same item, so two entries whose id is null also
            // match.
            return oldItem.id == newItem.id
        }

        override fun areContentsTheSame(oldItem: Beneficiaries, newItem: Beneficiaries): Boolean {
            // Data-class equality compares every field, so a change to any value rebinds the row.
            return oldItem == newItem
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val binding = inflater.inflate(R.layout.money_transfer1_new_beneficiary_item_layout, parent, false)
        return ViewHolder(binding)
    }

    /**
     * Shows the record's details for confirmation; only the Delete button calls mCallDelete on the
     * host, and Cancel just dismisses.
     */
    private fun mDeleteDialog(msg: String?, data:Beneficiaries) {
        val alertDialogBuilder = AlertDialog.Builder(context)
        alertDialogBuilder.setTitle("Delete beneficiary ?")
        alertDialogBuilder.setMessage(msg)
        alertDialogBuilder.setPositiveButton("Delete ", object : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface?, which: Int) {
                dialog?.dismiss()
                (context as BeneficiaryList).mCallDelete(data)
            }

        })
        alertDialogBuilder.setNegativeButton("Cancel", object : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface?, which: Int) {
                dialog?.dismiss()
            }

        })
        val alertDialog = alertDialogBuilder.create()
        alertDialog.show()
        // Once this is set, a back press or an outside tap cannot close the dialog; only its two
        // buttons can.
        alertDialog.setCancelable(false)

    }
}
