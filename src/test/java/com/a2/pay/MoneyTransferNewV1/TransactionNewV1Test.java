/*
 * Tests the transfer screen as the beneficiary list opens it. setUp seeds sender B with one
 * verified beneficiary and opens BeneficiaryList with its single row. It clicks that row's
 * transfer button and builds TransactionNewV1 from the intent the list started. One test checks
 * the charge breakdown and what a successful transfer takes from the Backend's balances. The other
 * checks refused amounts, a failure reply without a message, and a stopped server.
 */
package com.a2.pay.MoneyTransferNewV1;

import static com.a2.pay.MoneyTransferNewV1.V1Walk.B;
import static com.a2.pay.MoneyTransferNewV1.V1Walk.expect;
import static com.a2.pay.StartApp.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import com.a2.pay.R;
import com.a2.pay.StartApp;
import com.google.gson.JsonParser;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import standin.Backend;

/** Sender B sends money to Meena Das, opened by the row's Transfer in BeneficiaryList. */
@RunWith(RobolectricTestRunner.class)
public class TransactionNewV1Test {
    private Backend b;
    private TransactionNewV1 pay;

    @Before
    public void setUp() {
        b = StartApp.startBackend();
        V1Walk.sender(b, B, "Kiran", "Rao", true);
        V1Walk.beneficiary(b, B, V1Walk.MEENA);
        ActivityController<BeneficiaryList> list = V1Walk.open(B, "Kiran Rao", 1);
        V1Walk.row(list.get().lv_beneficiary, 0).findViewById(R.id.bt_transfer).performClick();
        // Built from the list's started intent, so the beneficiary, account and sender extras are
        // the ones the list really passes.
        pay = Robolectric.buildActivity(TransactionNewV1.class, shadowOf(list.get()).getNextStartedActivity()).setup().get();
    }

    @After
    public void tearDown() {
        b.stop();
    }

    @Test
    public void chargesThenTransferDebitsWalletAndSenderLimit() {
        assertEquals("Meena Das | A/c : 50100200300 | Sender : " + B,
                pay.tv_beneficiary_name.getText() + " | " + pay.tv_account.getText() + " | " + pay.tv_sender.getText());
        pay.ed_amount.setText("7000");
        pay.bt_check_charges.performClick();
        // The charges reply arrives asynchronously, and the adapter stays null until it does.
        idleUntil(() -> pay.rv_charges.getAdapter() != null);
        // 7000 is split into parts of 5000 and 2000. Each part is charged 1%: 50 and 20, for
        // totals of 5050 and 2020.
        assertEquals("₹ 5000 ₹ 50 ₹ 5050;₹ 2000 ₹ 20 ₹ 2020;",
                V1Walk.texts(pay.rv_charges, R.id.tv_amount, R.id.tv_charges, R.id.tv_total));

        expect("Transfer successful", pay.bt_transfer);
        assertEquals(View.VISIBLE, pay.tv_result.getVisibility());
        // The trailing 12-digit UTR changes on every run, so it is cut off before comparing.
        assertEquals("Transfer successful\nAmount : ₹ 7000\nUTR : ", pay.tv_result.getText().toString().replaceAll("\\d{12}$", ""));
        // The button is disabled after a success so the same transfer cannot be sent twice.
        assertFalse(pay.bt_transfer.isEnabled());
        // The wallet starts at 25000.00 and loses 7000 plus 70 in charges, leaving 17930.00. The
        // sender's limit loses only the 7000, falling from 25000.00 to 18000.00.
        assertEquals("17930.00 18000.00", b.walletBalance() + " " + b.senderLimit("v1", B));
    }

    @Test
    public void refusedAmountsFailuresAndNoServer() {
        expect("Please enter amount", pay.bt_check_charges);
        pay.ed_amount.setText("0");
        // Zero is refused as invalid, and 30000 is over the sender's 25000.00 limit; neither
        // reaches the transfer.
        expect("Please enter a valid amount", pay.bt_transfer);
        pay.ed_amount.setText("30000");
        expect("Amount exceeds the sender's available limit of 25000.00", pay.bt_transfer);
        assertEquals(View.GONE, pay.tv_result.getVisibility());
        // No result is shown and the wallet is untouched after the refusals.
        assertEquals("25000.00", b.walletBalance());
        // The stand-in's failures always carry a message; one without it:
        pay.viewModel.getTransferResponse().setValue(new JsonParser().parse("{\"status\":\"failure\"}"));
        assertEquals("Something went wrong...", ShadowToast.getTextOfLatestToast());

        b.stop();
        // With the Backend stopped, even the charges check ends in the no-server toast.
        expect("Server not responding", pay.bt_check_charges);
    }
}
