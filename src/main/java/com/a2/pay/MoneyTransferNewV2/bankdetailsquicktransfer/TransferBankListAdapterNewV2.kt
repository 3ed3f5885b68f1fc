/*
 * Shows a list of banks in a RecyclerView. Each row shows the bank name, with its first letter as
 * an uppercase badge in place of an icon. Tapping a row passes its BankList to the onClick
 * callback. Rows change only through lists submitted to ListAdapter, which DiffUtill matches by
 * bankId and then by equality.
 */
package com.a2.pay.MoneyTransferNewV2.bankdetailsquicktransfer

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

/**
 * onClick defaults to a no-op, so the adapter can be built without a callback and taps then do
 * nothing.
 */
class TransferBankListAdapterNewV2(val context: Context, val onClick:((data:BankList) -> Unit) = {}) :
    ListAdapter<BankList, TransferBankListAdapterNewV2.ViewHolder>(DiffUtill()) {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val textview_capital_latter_operator: TextView =
            view.findViewById(R.id.textview_capital_latter_operator)
        val imageview_operator_icon: ImageView =
            view.findViewById(R.id.imageview_operator_icon)
        val textview_operator: TextView = view.findViewById(R.id.textview_operator)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = getItem(position)
        holder.textview_operator.text = item.bankName
        // The icon is hidden and the letter shown on every bind, so a recycled row never keeps
        // another row's state.
        holder.imageview_operator_icon.visibility = View.GONE
        holder.textview_capital_latter_operator.visibility = View.VISIBLE
        // For "state bank" the badge reads "S". A null or empty name gives a blank badge instead
        // of throwing on substring.
        if (!item.bankName.isNullOrEmpty()) {
            holder.textview_capital_latter_operator.text =
                item.bankName!!.substring(0, 1).uppercase(Locale.ROOT)
        } else {
            holder.textview_capital_latter_operator.text = ""
        }

        // The listener captures this bind's item, so a rebound row reports the bank it now shows.
        holder.itemView.setOnClickListener {
            onClick(item)
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.operator_items, parent, false)
        return ViewHolder(view)
    }


    // Two entries count as the same row when bankId matches. Their contents are compared with
    // BankList's equals, so the row is rebound whenever that comparison differs.
    class DiffUtill : DiffUtil.ItemCallback<BankList>() {
        override fun areItemsTheSame(oldItem: BankList, newItem: BankList): Boolean {
            return oldItem.bankId == newItem.bankId
        }

        override fun areContentsTheSame(oldItem: BankList, newItem: BankList): Boolean {
            return oldItem == newItem
        }

    }
}
