/*
 * Renders a fixed list of charge slabs, each row showing the amount, charges and total amount
 * after the Rs string resource. The list is taken once at construction, and getItemCount and
 * binding read only it. New data therefore needs a new adapter, or a notify call after that same
 * list changes.
 */
package com.a2.pay.MoneyTransferNewV2.chargesdetails

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.a2.pay.R

class ChargeAdapter(val list: List<ChargeListV2>, val mContext: Context) :
    RecyclerView.Adapter<ChargeAdapter.ViewHolder>() {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tv_amount: TextView = view.findViewById(R.id.tv_amount)
        val tv_charges: TextView = view.findViewById(R.id.tv_charges)
        val tv_total: TextView = view.findViewById(R.id.tv_total)

    }


    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val bean = list[position]
        // A null field prints through the string template as "null", so a null amount shows the Rs
        // text followed by " null".
        holder.tv_amount.text = "${mContext.resources.getString(R.string.Rs)} ${bean.amount}"
        holder.tv_charges.text = "${mContext.resources.getString(R.string.Rs)} ${bean.charges}"
        holder.tv_total.text = "${mContext.resources.getString(R.string.Rs)} ${bean.totalAmount}"


    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.charge_item_layout, parent, false)

        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }


}
