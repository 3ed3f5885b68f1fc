/*
 * One status-type entry, pairing a numeric status_id with its status label.
 */
package com.a2.pay.AllTransactionDetail

data class idStatus(
    val status_id: Int,
    val status: String
)
