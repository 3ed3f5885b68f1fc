/*
 * Shows a list of banks in a RecyclerView, with each row showing the bank's name and its first
 * letter in place of an icon. Tapping a row passes that BankList to onClick. ListAdapter compares
 * each newly submitted list with DiffUtill, matching rows by bankId and redrawing a row only when
 * its item is not equal to the old one.
 */
package com.a2.pay.MoneyTransferNewV1.bankdetailsquicktransfer

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.a2.pay.R
import java.util.Locale

class TransferBankListAdapterNewV1(
    val context: Context,
    val  onClick: (BankList) -> Unit = {}
) : ListAdapter<BankList, TransferBankListAdapterNewV1.ViewHolder>(DiffUtill()){
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = getItem(position)
        holder.textview_operator.text = item.bankName
        // Each bind hides the icon and shows the letter, so a recycled row never keeps an earlier
        // row's visibility.
        holder.imageview_operator_icon.visibility= View.GONE
        holder.textview_capital_latter_operator.visibility=View.VISIBLE
        // A null or empty name shows an empty letter instead of failing in substring. For example,
        // "axis" shows "A", and Locale.ROOT keeps that result the same whatever the device's
        // language.
        if(!item.bankName.isNullOrEmpty()) {
            holder.textview_capital_latter_operator.text =
                item.bankName!!.substring(0, 1).uppercase(Locale.ROOT)
        } else {
            holder.textview_capital_latter_operator.text = ""
        }
        // The listener is set again on each bind and captures this item, so a recycled view
        // reports its current bank.
        holder.itemView.setOnClickListener {
            onClick(item)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater= LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.operator_items, parent, false)
        return ViewHolder(view)
    }
    class ViewHolder(view: View): RecyclerView.ViewHolder(view) {
        val textview_capital_latter_operator:TextView = view.findViewById(R.id.textview_capital_latter_operator)
        val imageview_operator_icon:ImageView = view.findViewById(R.id.imageview_operator_icon)
        val textview_operator:TextView = view.findViewById(R.id.textview_operator)
    }

    class DiffUtill: DiffUtil.ItemCallback<BankList>() {
        override fun areItemsTheSame(oldItem: BankList, newItem: BankList): Boolean {
            return  oldItem.bankId==newItem.bankId
        }

        override fun areContentsTheSame(oldItem: BankList, newItem: BankList): Boolean {
            // Whether a row is redrawn depends on how BankList defines equals.
            return oldItem==newItem
        }

    }

}
