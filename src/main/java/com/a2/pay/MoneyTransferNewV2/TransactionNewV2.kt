/*
 * Only the three hooks change. The parent's onCreate calls them, so the layout, buttons and reply
 * handling stay the V1 ones.
 */
package com.a2.pay.MoneyTransferNewV2

import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.a2.pay.MoneyTransferNewV1.TransactionNewV1
import com.a2.pay.MoneyTransferNewV1.TransferViewModelNewV1
import com.a2.pay.MoneyTransferNewV2.chargesdetails.ChargeAdapter
import com.a2.pay.MoneyTransferNewV2.chargesdetails.ChargesModel
import com.google.gson.Gson

/**
 * The V1 transfer screen on the V2 service: the "DATA" extra is a BeneficiariesV2 row and the
 * charges use the V2 classes.
 */
class TransactionNewV2 : TransactionNewV1() {

    override fun mGetViewModel(): TransferViewModelNewV1 {
        return ViewModelProvider(this).get(TransferViewModelNewV2::class.java)
    }

    override fun mGetBeneficiary(): Boolean {
        // A V1 Beneficiaries extra fails this cast, so the parent's onCreate shows a toast and
        // finishes.
        val data = intent.getSerializableExtra("DATA") as? BeneficiariesV2 ?: return false
        beneficiaryName = data.beneficiaryName ?: ""
        accountNumber = data.accountNumber ?: ""
        bankName = data.bankName ?: ""
        ifscCode = data.ifscCode ?: ""
        senderNumber = data.senderNumber ?: ""
        beneficiaryId = data.beneficiaryId?.toString() ?: ""
        serviceName = data.serviceName ?: ""
        return true
    }

    override fun mGetChargeAdapter(json: String): RecyclerView.Adapter<*> {
        // The inherited charges observer calls this only when the status is "success", passing the
        // whole reply text.
        val model = Gson().fromJson(json, ChargesModel::class.java)
        return ChargeAdapter(model.list, this)
    }
}
