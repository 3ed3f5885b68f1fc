/*
 * Gson mapping of the bank list reply; the sheet reads the same bank_list key by hand instead.
 */
package com.a2.pay.MoneyTransferNewV1.bankdetailsquicktransfer

import com.google.gson.annotations.SerializedName

data class BankModel(
    @SerializedName("status")
    var status: String? = null,
    @SerializedName("message")
    var message: String? = null,
    @SerializedName("bank_list")
    var bankList: ArrayList<BankList> = arrayListOf()

)
