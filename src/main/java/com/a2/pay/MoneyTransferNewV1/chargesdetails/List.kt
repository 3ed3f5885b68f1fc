/*
 * Holds one charge row of nullable Ints read by Gson. Within this package, its name shadows
 * kotlin.collections.List.
 */
package com.a2.pay.MoneyTransferNewV1.chargesdetails

import com.google.gson.annotations.SerializedName

data class List(
    @SerializedName("amount")
    var amount: Int?=null,
    @SerializedName("charges")
    var charges: Int?=null,
    @SerializedName("total_amount")
    var totalAmount: Int?=null
)
