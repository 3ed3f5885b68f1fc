/*
 * Response body of the status-type call, holding a list of idStatus entries.
 */
package com.a2.pay.AllTransactionDetail

data class StatusIds(
    val status: List<idStatus>
)
