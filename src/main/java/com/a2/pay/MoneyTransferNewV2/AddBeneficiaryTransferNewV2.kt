/*
 * Overrides the two V1 hooks, so the inherited add-beneficiary flow runs against the v2 view model
 * and opens the V2 bank sheet.
 */
package com.a2.pay.MoneyTransferNewV2

import androidx.lifecycle.ViewModelProvider
import com.a2.pay.MoneyTransferNewV1.AddBeneficiaryTransferNewV1
import com.a2.pay.MoneyTransferNewV1.TransferViewModelNewV1
import com.a2.pay.MoneyTransferNewV2.bankdetailsquicktransfer.BankListBottomSheetDialogFragmentTransferNewV2

/**
 * The V1 add-beneficiary screen on the V2 service: its view model and bank list sheet.
 * mShowBankName is inherited (V2's BankList extends V1's).
 */
class AddBeneficiaryTransferNewV2 : AddBeneficiaryTransferNewV1() {

    override fun mGetViewModel(): TransferViewModelNewV1 {
        // ViewModelProvider keys by class, so this yields a TransferViewModelNewV2, returned under
        // the V1 type the parent expects.
        return ViewModelProvider(this).get(TransferViewModelNewV2::class.java)
    }

    override fun mShowBankList() {
        BankListBottomSheetDialogFragmentTransferNewV2().show(supportFragmentManager, "bank_list")
    }
}
