/*
 * Gson model for a charges response: a status string and a list of ChargeListV2 slabs, which stays
 * empty when the key is absent.
 */
package com.a2.pay.MoneyTransferNewV2.chargesdetails

import com.google.gson.annotations.SerializedName

data class ChargesModel(

    @field:SerializedName("status")
    var status: String? = null,

    @field:SerializedName("list")
    var list: ArrayList<ChargeListV2> = arrayListOf()
)
