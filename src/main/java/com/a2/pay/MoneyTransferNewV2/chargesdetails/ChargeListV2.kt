/*
 * Holds one charge slab parsed by Gson from the amount, charges and total_amount keys; a missing
 * key stays null.
 */
package com.a2.pay.MoneyTransferNewV2.chargesdetails

import com.google.gson.annotations.SerializedName

data class ChargeListV2(

	@field:SerializedName("amount")
	var amount: Int? = null,

	@field:SerializedName("charges")
	var charges: Int? = null,

	@field:SerializedName("total_amount")
	var totalAmount: Int? = null
)
