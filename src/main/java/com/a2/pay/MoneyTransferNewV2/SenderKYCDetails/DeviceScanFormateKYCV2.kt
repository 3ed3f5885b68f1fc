/*
 * Forwards env to the V1 builder and returns its result, null included; @JvmStatic lets Java call
 * it statically.
 */
package com.a2.pay.MoneyTransferNewV2.SenderKYCDetails

import com.a2.pay.MoneyTransferNewV1.SenderKYCDetails.DeviceScanFormateKYC

/**
 * The second service captures with the same PID options as the first.
 */
object DeviceScanFormateKYCV2 {

    @JvmStatic
    fun createPidOptXML(env: String): String? = DeviceScanFormateKYC.createPidOptXML(env)
}
