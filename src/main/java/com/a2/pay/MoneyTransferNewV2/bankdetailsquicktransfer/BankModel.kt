/*
 * Describes a bank-list reply for Gson: status and message strings plus the banks read from the
 * "bank_list" key.
 */
package com.a2.pay.MoneyTransferNewV2.bankdetailsquicktransfer

import com.google.gson.annotations.SerializedName

data class BankModel(
    @SerializedName("status") var status : String? = null,
    @SerializedName("message") var message : String? = null,
    @SerializedName("bank_list") var bankList : ArrayList<BankList> = arrayListOf()
) {
}
