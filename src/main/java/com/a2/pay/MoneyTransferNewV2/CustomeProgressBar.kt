package com.a2.pay.MoneyTransferNewV2

/** The V2 screens use the same progress dialog as V1. */
typealias CustomeProgressBar = com.a2.pay.MoneyTransferNewV1.CustomeProgressBar
