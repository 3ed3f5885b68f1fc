/*
 * Gson fills this from a charges response, giving a status and the rows ChargeAdapter shows.
 */
package com.a2.pay.MoneyTransferNewV1.chargesdetails

import com.google.gson.annotations.SerializedName

data class ChargesModel(
    @SerializedName("status")
    var status: String?=null,
    @SerializedName("list")
    var list: ArrayList<List> = arrayListOf()
)
