/*
 * Produces the capture-options XML for one fingerprint scan; only the env attribute depends on the
 * caller's input.
 */
package com.a2.pay.MoneyTransferNewV1.SenderKYCDetails

/**
 * Builds the PID_OPTIONS XML handed to the RD service for one fingerprint capture (XML PID block,
 * PID version 2.0, 10 s timeout).
 */
object DeviceScanFormateKYC {

    /**
     * env names the UIDAI environment: "0" or "P" production, "1" or "PP" pre-production, "2" or
     * "S" staging. Any other value gives null, and no capture is started.
     */
    @JvmStatic
    fun createPidOptXML(env: String): String? {
        // Numeric and letter codes map to the same value, so "1" and "PP" both give env="PP". The
        // else branch returns null from the whole function, not just from the when.
        val environment = when (env) {
            "0", "P" -> "P"
            "1", "PP" -> "PP"
            "2", "S" -> "S"
            else -> return null
        }
        return "<PidOptions ver=\"1.0\">" +
                "<Opts fCount=\"1\" fType=\"2\" iCount=\"0\" pCount=\"0\" format=\"0\" pidVer=\"2.0\"" +
                " timeout=\"10000\" posh=\"UNKNOWN\" env=\"$environment\" wadh=\"\"/>" +
                "<CustOpts/>" +
                "</PidOptions>"
    }
}
