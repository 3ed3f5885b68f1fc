/*
 * Describes one beneficiary that Gson fills from the annotated JSON keys; serviceName and
 * senderNumber have no annotation, so Gson matches them by field name.
 */
package com.a2.pay.MoneyTransferNewV2

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Serializable lets the adapter pass a whole record in a Bundle, and data-class equality over all
 * eleven fields drives the DiffUtil content check.
 */
data class BeneficiariesV2(
    @SerializedName("id") var id: Int? = null,
    @SerializedName("beneficiary_id") var beneficiaryId: Int? = null,
    @SerializedName("bank_name") var bankName: String? = null,
    @SerializedName("mobile_number") var mobileNumber: String? = null,
    @SerializedName("beneficiary_name") var beneficiaryName: String? = null,
    @SerializedName("ifsc_code") var ifscCode: String? = null,
    @SerializedName("account_number") var accountNumber: String? = null,
    @SerializedName("is_verify") var isVerify: String? = null,
    @SerializedName("status_id") var statusId: Int? = null,
    var serviceName: String?=null,
    var senderNumber: String?=null

) : Serializable
