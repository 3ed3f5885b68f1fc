package com.a2.pay.MoneyTransferNewV2.bankdetailsquicktransfer;

/**
 * One bank of the second service's bank_list: the same bean as V1's.
 */
public class BankList extends com.a2.pay.MoneyTransferNewV1.bankdetailsquicktransfer.BankList {
}
