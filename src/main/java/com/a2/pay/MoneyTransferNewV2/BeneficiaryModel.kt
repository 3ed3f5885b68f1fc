/*
 * Wraps a Gson-parsed beneficiary-list response, with beneficiaries starting as an empty list.
 */
package com.a2.pay.MoneyTransferNewV2

import com.google.gson.annotations.SerializedName

data class BeneficiaryModel(
    @SerializedName("status") var status: String? = null,
    @SerializedName("message") var message: String? = null,
    @SerializedName("beneficiaries") var beneficiaries: ArrayList<BeneficiariesV2> = arrayListOf()
)
