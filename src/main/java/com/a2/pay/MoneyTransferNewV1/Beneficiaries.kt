/*
 * Holds one beneficiary record parsed by Gson from the beneficiary list and, being Serializable,
 * travels inside a Bundle from the adapter to the transfer screen.
 */
package com.a2.pay.MoneyTransferNewV1

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Every property defaults to null; data-class equality, used by the adapter's diff, compares all
 * eleven fields.
 */
data class Beneficiaries (
    @SerializedName("id")
    var id: Int?=null,
    @SerializedName("beneficiary_id")
    var beneficiaryId: Int?=null,
    @SerializedName("bank_name")
    var bankName: String?=null,
    @SerializedName("mobile_number")
    var mobileNumber: String?=null,
    @SerializedName("beneficiary_name")
    var beneficiaryName: String?=null,
    @SerializedName("ifsc_code")
    var ifscCode: String?=null,
    @SerializedName("account_number")
    var accountNumber: String?=null,
    @SerializedName("is_verify")
    var isVerify: String?=null,
    @SerializedName("status_id")
    var statusId: Int?=null,
    var serviceName :String? = null,
    var senderNumber:String?=null
        ): Serializable
