/*
 * ViewModelProvider uses the public no-arg constructor; passing "v2" sends every inherited KYC
 * call to that path.
 */
package com.a2.pay.MoneyTransferNewV2.SenderKYCDetails;

import com.a2.pay.MoneyTransferNewV1.SenderKYCDetails.SenderKYCViewModel;

/** Sender KYC for the second service: the "v2" endpoint. */
public class SenderKYCViewModelV2 extends SenderKYCViewModel {

    public SenderKYCViewModelV2() {
        super("v2");
    }
}
