/*
 * Turns parsed fund requests into RecyclerView rows. FundRequestList builds the FundRequestModel
 * objects from the server reply and hands the adapter its own mutable list. The adapter shows
 * whatever that list holds and learns of changes through notifyDataSetChanged.
 */
package com.a2.pay.FundRequesDetails

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.a2.pay.R

/**
 * One fund request of the fund-request-list reply.
 */
data class FundRequestModel(
    val id: String,
    val amount: String,
    val bank_name: String,
    val payment_mode: String,
    val reference: String,
    val request_date: String,
    val status: String
)

/**
 * A row per fund request: amount, status, bank, payment mode, reference and date.
 */
class FundRequestAdapter(val list: List<FundRequestModel>, val mContext: Context) :
    RecyclerView.Adapter<FundRequestAdapter.ViewHolder>() {

    /**
     * Every row uses the same fund_request_item layout, so viewType is not looked at.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.fund_request_item, parent, false)
        return ViewHolder(view)
    }

    /**
     * Reads straight from the shared list, so position must be below its current size. The owner
     * changes the list on the main thread and then calls notifyDataSetChanged.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = list[position]
        // The currency sign comes from the Rs string resource, and the amount string is shown as
        // received, with no number formatting.
        holder.tv_amount.text = "${mContext.resources.getString(R.string.Rs)} ${item.amount}"
        holder.tv_status.text = item.status
        holder.tv_bank_name.text = "Bank: ${item.bank_name}"
        holder.tv_payment_mode.text = "Mode: ${item.payment_mode}"
        holder.tv_reference.text = "Reference: ${item.reference}"
        holder.tv_request_date.text = "Date: ${item.request_date}"
    }

    override fun getItemCount(): Int {
        return list.size
    }

    /**
     * Looks up the six text views once per inflated row, so binding a recycled row does not search
     * the view tree again.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tv_amount: TextView = view.findViewById(R.id.tv_amount)
        val tv_status: TextView = view.findViewById(R.id.tv_status)
        val tv_bank_name: TextView = view.findViewById(R.id.tv_bank_name)
        val tv_payment_mode: TextView = view.findViewById(R.id.tv_payment_mode)
        val tv_reference: TextView = view.findViewById(R.id.tv_reference)
        val tv_request_date: TextView = view.findViewById(R.id.tv_request_date)
    }
}
