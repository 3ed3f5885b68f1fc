/*
 * Drives the beneficiary list screen against a Backend started fresh for each test, with sender B
 * and accounts MEENA and RAMESH seeded through V1Walk. The screen is opened only once it holds two
 * rows. One test covers the header, the row texts, the right-hand drawable that marks a verified
 * account, filtering through the search box and the offline message. The other two verify an
 * account and delete rows, each through an OTP dialog. Both OTP tests first republish the list
 * with a mobile for every beneficiary. Dialogs are picked up by waiting for an AlertDialog newer
 * than the last one seen, so each step hands the previous dialog on.
 */
package com.a2.pay.MoneyTransferNewV1;

import static com.a2.pay.MoneyTransferNewV1.V1Walk.B;
import static com.a2.pay.MoneyTransferNewV1.V1Walk.dialogAfter;
import static com.a2.pay.MoneyTransferNewV1.V1Walk.expect;
import static com.a2.pay.MoneyTransferNewV1.V1Walk.otp;
import static com.a2.pay.MoneyTransferNewV1.V1Walk.resend;
import static com.a2.pay.MoneyTransferNewV1.V1Walk.row;
import static com.a2.pay.MoneyTransferNewV1.V1Walk.texts;
import static com.a2.pay.StartApp.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
import com.a2.pay.R;
import com.a2.pay.StartApp;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import standin.Backend;

/** Sender B with Meena Das (verified) and Ramesh Iyer (not verified). */
@RunWith(RobolectricTestRunner.class)
public class BeneficiaryListTest {
    /**
     * The names column as texts() joins it, with each name followed by ";". This is what the
     * unfiltered list shows.
     */
    private static final String BOTH = "Meena Das;Ramesh Iyer;";
    private Backend b;
    private ActivityController<BeneficiaryList> screen;
    private RecyclerView rows;

    @Before
    public void setUp() {
        // Started before anything else, because seeding the sender and beneficiaries calls it
        // through the app's view models; tearDown stops it.
        b = StartApp.startBackend();
        V1Walk.sender(b, B, "Kiran", "Rao", true);
        V1Walk.beneficiary(b, B, V1Walk.MEENA);
        V1Walk.beneficiary(b, B, V1Walk.RAMESH);
        // open() waits until the adapter counts 2 items, so row lookups in the tests find view
        // holders straight away.
        screen = V1Walk.open(B, "Kiran Rao", 2);
        rows = screen.get().lv_beneficiary;
    }

    @After
    public void tearDown() {
        b.stop();
    }

    private TextView account(int row) {
        // row() measures and lays the list out first, so the holder for the position exists when
        // the account view is looked up.
        return row(rows, row).findViewById(R.id.tv_account);
    }

    private void expectRows(String names) {
        // Filtering and reloads land asynchronously, so the joined names are polled until they
        // match before the equality is asserted.
        idleUntil(() -> texts(rows, R.id.tv_name).equals(names));
        assertEquals(names, texts(rows, R.id.tv_name));
    }

    @Test
    public void rowsVerifiedIconSearchAndOffline() {
        BeneficiaryList list = screen.get();
        assertEquals("Kiran Rao | Mobile : " + B + " | Available limit : ₹ 25000.00", list.tv_name.getText() + " | "
                + list.tv_mobile.getText() + " | " + list.tv_limit.getText());
        assertEquals("Meena Das A/c : 50100200300 Bank : HDFC Bank IFSC : HDFC0000001;Ramesh Iyer A/c : 30200400500 "
                + "Bank : State Bank of India IFSC : SBIN0000001;", texts(rows, R.id.tv_name, R.id.tv_account, R.id.tv_bank, R.id.tv_ifsc));
        // Index 2 of getCompoundDrawables is the right-hand drawable: it is set for the verified
        // row 0 and absent for row 1.
        assertNotNull(account(0).getCompoundDrawables()[2]);
        assertNull(account(1).getCompoundDrawables()[2]);
        RecyclerView.ViewHolder verifiedRow = rows.findViewHolderForAdapterPosition(0);
        // Rebinding row 0's holder with position 1's item checks that binding an unverified
        // account clears the icon the reused holder still carried.
        rows.getAdapter().bindViewHolder(verifiedRow, 1);
        assertNull(verifiedRow.itemView.<TextView>findViewById(R.id.tv_account).getCompoundDrawables()[2]);

        // Each pair is a query and the names it must leave. Case is ignored ("rAMESH"), the bank
        // name matches, and a digit run from inside account 30200400500 matches. The empty query
        // brings both rows back.
        String[][] searches = {{"hdfc", "Meena Das;"}, {"rAMESH", "Ramesh Iyer;"}, {"4005", "Ramesh Iyer;"}, {"", BOTH}};
        for (String[] search : searches) {
            list.ed_search.setText(search[0]);
            expectRows(search[1]);
        }

        V1Walk.online(list, false);
        // The pause and resume give the screen a lifecycle pass after the network is reported
        // down. The message must then show while the rows already loaded stay listed.
        screen.pause().resume();
        assertEquals(View.VISIBLE, list.tv_message.getVisibility());
        assertEquals("No internet connection", list.tv_message.getText().toString());
        expectRows(BOTH);
    }

    /** Beneficiaries with a mobile of their own: each OTP request still goes out for sender B. */
    private void ownMobiles() {
        // ViewModelProvider on the same activity returns the screen's own view model instance, so
        // the reply republished here is the one the screen observes.
        V1Walk.ownMobiles(new ViewModelProvider(screen.get()).get(TransferViewModelNewV1.class), b.token(), B);
    }

    @Test
    public void tapOnUnverifiedAccountVerifiesByOtpAndItsResend() {
        ownMobiles();
        // Row 1 is the unverified account, and tapping its account text opens the confirm dialog.
        account(1).performClick();
        AlertDialog first = dialogAfter(null);
        assertEquals("Confirm beneficiary", V1Walk.title(first));
        // The OTP is read from the Backend only after the resend, so it is the code the resend
        // produced.
        AlertDialog dialog = resend(first);
        expect("Beneficiary verified", otp(dialog, b.lastOtp()));
        assertFalse(dialog.isShowing());
        // The icon appears only after the list reloads, so it is polled for.
        idleUntil(() -> account(1).getCompoundDrawables()[2] != null);
        assertNotNull(account(1).getCompoundDrawables()[2]);
    }

    /** Row 0's delete and the yes of the question; returns the OTP dialog. */
    private AlertDialog deleteFirst(AlertDialog before) {
        // Always row 0, so once the first row is deleted the next call reaches the row that moved
        // up.
        row(rows, 0).findViewById(R.id.bt_delete).performClick();
        AlertDialog ask = dialogAfter(before);
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AlertDialog dialog = dialogAfter(ask);
        assertEquals("Confirm delete beneficiary", V1Walk.title(dialog));
        return dialog;
    }

    @Test
    public void deleteEachAfterConfirmAndOtpOrItsResendDownToNone() {
        ownMobiles();
        // The wrong OTP must leave the same dialog open, and the right OTP is then typed into that
        // dialog.
        AlertDialog dialog = resend(deleteFirst(null));
        expect("Invalid OTP", otp(dialog, "000000"));
        assertTrue(dialog.isShowing());
        expect("Beneficiary deleted", otp(dialog, b.lastOtp()));
        expectRows("Ramesh Iyer;");
        // The earlier OTP dialog is passed on, so dialogAfter waits for the new question instead
        // of returning a stale dialog.
        AlertDialog last = deleteFirst(dialog);
        expect("Beneficiary deleted", otp(last, b.lastOtp()));
        expectRows("");

        V1Walk.beneficiary(b, B, V1Walk.RAMESH);
        // After reseeding RAMESH the pause and resume reload the emptied list.
        screen.pause().resume();
        expectRows("Ramesh Iyer;");
        b.stop();
        row(rows, 0).findViewById(R.id.bt_delete).performClick();
        // With the Backend stopped, the delete question still opens; its yes then gets the
        // no-server toast.
        expect("Server not responding", dialogAfter(last).getButton(DialogInterface.BUTTON_POSITIVE));
    }
}
