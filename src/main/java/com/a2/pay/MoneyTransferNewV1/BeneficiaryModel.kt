/*
 * Wraps a beneficiary-list response parsed by Gson: status and message strings plus the
 * beneficiaries array, which defaults to an empty list.
 */
package com.a2.pay.MoneyTransferNewV1

import com.google.gson.annotations.SerializedName

data class BeneficiaryModel(
    @SerializedName("status")
    var status: String?=null,
    @SerializedName("message")
    var message: String?=null,
    @SerializedName("beneficiaries")
    var beneficiaries: ArrayList<Beneficiaries> = ArrayList()
    )
