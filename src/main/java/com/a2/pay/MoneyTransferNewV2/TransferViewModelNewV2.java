/*
 * Overrides nothing: passing "v2" up changes only the {version} segment, and ViewModelProvider
 * builds it through this public constructor.
 */
package com.a2.pay.MoneyTransferNewV2;

import com.a2.pay.MoneyTransferNewV1.TransferViewModelNewV1;

/**
 * The money transfer requests of the second service: same calls and replies as V1, sent to the
 * "v2" endpoints.
 */
public class TransferViewModelNewV2 extends TransferViewModelNewV1 {

    public TransferViewModelNewV2() {
        super("v2");
    }
}
