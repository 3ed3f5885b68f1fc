/*
 * Shows a fixed list of charge rows, each giving the amount, the charges and the total after the
 * R.string.Rs currency text. The list is set in the constructor, and getItemCount returns its
 * size.
 */
package com.a2.pay.MoneyTransferNewV1.chargesdetails

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.a2.pay.R

/**
 * Inside this package, List means the charge row class, so the collection type has to be written
 * out as kotlin.collections.List.
 */
class ChargeAdapter(val list:kotlin.collections.List<List>, val mContext: Context):RecyclerView.Adapter<ChargeAdapter.ViewHolder>() {
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        var item=list[position]
        // A null field shows as the text null after the symbol, because string templates print
        // null that way.
        holder.tv_amount.text="${mContext.resources.getString(R.string.Rs)} ${item.amount}"
        holder.tv_charges.text="${mContext.resources.getString(R.string.Rs)} ${item.charges}"
        holder.tv_total.text="${mContext.resources.getString(R.string.Rs)} ${item.totalAmount}"

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater= LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.charge_item_layout, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
       return list.size
    }
    class ViewHolder(view: View):RecyclerView.ViewHolder(view) {
        val tv_amount:TextView=view.findViewById(R.id.tv_amount)
        val tv_charges:TextView=view.findViewById(R.id.tv_charges)
        val tv_total:TextView=view.findViewById(R.id.tv_total)
    }
}
