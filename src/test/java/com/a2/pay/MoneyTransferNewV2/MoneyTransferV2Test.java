/*
 * Drives the V2 money transfer screens end to end under Robolectric against the Backend that
 * StartApp.startBackend starts for each test. Each test builds one activity at a time from the
 * Intent the previous screen started, found with started or startedForResult, and hands results
 * back with receiveResult, so the screens come in the app's own navigation order. Every OTP step
 * goes through confirmOtp, which clicks a view, takes the dialog that click opened, checks its
 * title and enters the backend's last OTP. V1Walk supplies row lookups, dialog handling and the RD
 * capture, while MOBILE and SERVICE tie every screen to one sender and one service.
 */
package com.a2.pay.MoneyTransferNewV2;

import static com.a2.pay.MoneyTransferNewV1.V1Walk.dialogAfter;
import static com.a2.pay.MoneyTransferNewV1.V1Walk.expect;
import static com.a2.pay.MoneyTransferNewV1.V1Walk.otp;
import static com.a2.pay.MoneyTransferNewV1.V1Walk.resend;
import static com.a2.pay.MoneyTransferNewV1.V1Walk.row;
import static com.a2.pay.MoneyTransferNewV1.V1Walk.texts;
import static com.a2.pay.MoneyTransferNewV1.V1Walk.title;
import static com.a2.pay.StartApp.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;
import com.a2.pay.MoneyTransferNewV1.V1Walk;
import com.a2.pay.MoneyTransferNewV2.SenderKYCDetails.SenderKYCV2;
import com.a2.pay.MoneyTransferNewV2.chargesdetails.ChargeAdapter;
import com.a2.pay.R;
import com.a2.pay.StartApp;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import standin.Backend;

/** Money transfer V2 end to end: sign-up, eKYC, beneficiaries, transfer and delete on the "v2" service. */
@RunWith(RobolectricTestRunner.class)
public class MoneyTransferV2Test {
    /**
     * Every screen and backend lookup here uses this one sender; the KYC and add screens must
     * receive it as their mobile extra, and senderLimit is read for it.
     */
    private static final String MOBILE = "9123456780";
    /**
     * Must match the action bar title of the search and transaction screens and the service_name
     * extra the list is started with.
     */
    private static final String SERVICE = "Money Transfer 2";
    /**
     * setUp creates a new one for each test and tearDown stops it, so each test starts with its
     * own OTPs, wallet and sender limit.
     */
    private Backend backend;

    @Before
    public void setUp() {
        // Location is granted up front because the KYC screen registers for location updates only
        // once fine location is held, as the second test shows by denying and then granting it.
        backend = StartApp.startBackend();
        Application app = ApplicationProvider.getApplicationContext();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void newSenderSignsUpPassesKycAndSendsMoney() {
        SenderDetailTransferV2 search = signUpSender();
        Intent kycRequest = startedForResult(search, SenderKYCV2.class);
        // doKyc runs the KYC screen on its own, and its result Intent is delivered as if that
        // screen had returned; the search screen is then expected to finish and to start the
        // beneficiary list.
        shadowOf(search).receiveResult(kycRequest, Activity.RESULT_OK, doKyc(kycRequest));
        idleUntil(search::isFinishing);
        assertTrue(search.isFinishing());

        // started drains the queue of started intents, so it must run after the result is
        // delivered, and it finds this start only once.
        Intent listIntent = started(search, BeneficiaryListV2.class);
        assertEquals(SERVICE, listIntent.getStringExtra("service_name"));
        ActivityController<BeneficiaryListV2> controller =
                Robolectric.buildActivity(BeneficiaryListV2.class, listIntent).setup();
        BeneficiaryListV2 list = controller.get();
        assertEquals("Asha Verma", text(list, R.id.tv_name));
        assertEquals("Mobile : " + MOBILE, text(list, R.id.tv_mobile));
        // tv_limit ends in the sender's remaining limit, 25000.00 before any transfer; the
        // transfer later brings it to 18000.00.
        assertTrue(text(list, R.id.tv_limit).endsWith(" 25000.00"));
        RecyclerView rows = list.findViewById(R.id.lv_beneficiary);

        // With no bank search, row 1 of the six listed banks is picked, and its name and IFSC are
        // checked on the add screen.
        addBeneficiary(controller, null, 1, "HDFC Bank", "HDFC0000001", "50100012345678", "Meena Verma");
        // The list reloads after the add screen finishes, so the row count is waited for rather
        // than read at once.
        idleUntil(() -> rows.getAdapter().getItemCount() == 1);
        TextView account = row(rows, 0).findViewById(R.id.tv_account);
        assertEquals("A/c : 50100012345678", account.getText().toString());
        // Index 2 of getCompoundDrawables is the right-hand drawable, and an unverified
        // beneficiary has none.
        assertNull(account.getCompoundDrawables()[2]);

        ownMobiles(list);
        // Clicking the account text of an unverified row starts verification; resend is true, so
        // the OTP entered is the one the backend issued for the resent request.
        confirmOtp(row(rows, 0).findViewById(R.id.tv_account), "Confirm beneficiary", "Beneficiary verified", true);
        idleUntil(() -> verifiedIcon(rows) != null);
        // getCreatedFromResId ties the drawable to R.drawable.verified_icon, not just to any icon.
        assertEquals(R.drawable.verified_icon, shadowOf(verifiedIcon(rows)).getCreatedFromResId());

        // The verified row's transfer button starts TransactionNewV2, which shows that
        // beneficiary's name and bank along with the sender.
        row(rows, 0).findViewById(R.id.bt_transfer).performClick();
        transfer(started(list, TransactionNewV2.class));

        // The search text narrows the six banks to one, so index 0 is the only row left.
        addBeneficiary(controller, "axis", 0, "Axis Bank", "UTIB0000001", "91702000111222", "Kiran Rao");
        idleUntil(() -> rows.getAdapter().getItemCount() == 2);
        // Rows keep the order in which they were added, and texts ends each name with ';'.
        assertEquals("Meena Verma;Kiran Rao;", texts(rows, R.id.tv_name));
        // Rebinding the verified row's holder to position 1, an unverified beneficiary, checks
        // that binding clears the right-hand icon rather than keeping it from the earlier row when
        // a holder is reused.
        RecyclerView.ViewHolder verifiedRow = rows.findViewHolderForAdapterPosition(0);
        rows.getAdapter().bindViewHolder(verifiedRow, 1);
        assertNull(verifiedRow.itemView.<TextView>findViewById(R.id.tv_account).getCompoundDrawables()[2]);
        ownMobiles(list);
        // The second row is deleted through a resent OTP and the first through the first OTP, so
        // both paths of the delete dialog are covered; the last delete leaves texts empty.
        delete(rows, 1, true);
        assertEquals("Meena Verma;", texts(rows, R.id.tv_name));
        delete(rows, 0, false);
        assertEquals("", texts(rows, R.id.tv_name));
    }

    @Test
    public void senderBackFromKycSearchesAgainConfirmsTheOtpAndReachesKyc() {
        SenderDetailTransferV2 search = signUpSender();
        Intent kycRequest = startedForResult(search, SenderKYCV2.class);
        // Fine location is denied, so the KYC screen set up next has to ask for it and must not be
        // listening for location yet.
        shadowOf((Application) ApplicationProvider.getApplicationContext()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ActivityController<SenderKYCV2> kyc = Robolectric.buildActivity(SenderKYCV2.class, kycRequest).setup();
        LocationManager lm = (LocationManager) kyc.get().getSystemService(Context.LOCATION_SERVICE);
        assertFalse(shadowOf(lm).getLocationUpdateListeners().contains(kyc.get())); // asked, not granted yet
        shadowOf((Application) ApplicationProvider.getApplicationContext()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Request code 0 and a granted result are passed by hand, as the system would pass them
        // after the prompt; the screen must then register itself as a location listener.
        kyc.get().onRequestPermissionsResult(0, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(shadowOf(lm).getLocationUpdateListeners().contains(kyc.get()));
        kyc.get().onBackPressed();
        // The rest of the lifecycle, down to destroy, follows the back press; afterwards the
        // listener must be gone, so the LocationManager holds no reference to a destroyed screen.
        kyc.pause().stop().destroy();
        assertFalse(shadowOf(lm).getLocationUpdateListeners().contains(kyc.get()));
        shadowOf(search).receiveResult(kycRequest, Activity.RESULT_CANCELED, null); // left with no result: nothing to read

        // A fresh search screen for the same number: the sign-up already created the sender, so
        // the search leads to the registration OTP instead of the add-sender form, and after it
        // KYC is started again with the mobile extra.
        SenderDetailTransferV2 again = searchScreen();
        setText(again, R.id.ed_number, MOBILE);
        confirmOtp(again.findViewById(R.id.bt_search), "Confirm sender registration", "Sender verified");
        assertEquals(MOBILE, startedForResult(again, SenderKYCV2.class).getStringExtra("mobile"));
    }

    private static SenderDetailTransferV2 searchScreen() {
        // service_name is the only extra the search screen gets, and its title is checked against
        // SERVICE.
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), SenderDetailTransferV2.class)
                .putExtra("service_name", SERVICE);
        return Robolectric.buildActivity(SenderDetailTransferV2.class, intent).setup().get();
    }

    /** Unknown mobile -> form (date from the picker) -> add sender -> OTP; eKYC is started next. */
    private SenderDetailTransferV2 signUpSender() {
        SenderDetailTransferV2 search = searchScreen();
        assertEquals(SERVICE, search.getSupportActionBar().getTitle());
        setText(search, R.id.ed_number, MOBILE);
        // An unknown number brings up the add-sender form and the toast; the form's visibility is
        // waited for because the search reply arrives later.
        search.findViewById(R.id.bt_search).performClick();
        View form = search.findViewById(R.id.cv_add_sender);
        idleUntil(() -> form.getVisibility() == View.VISIBLE);
        assertEquals("Sender not registered", ShadowToast.getTextOfLatestToast());

        setText(search, R.id.ed_first_name, "Asha");
        setText(search, R.id.ed_last_name, "Verma");
        setText(search, R.id.ed_aadhaar, "234123412346");
        setText(search, R.id.ed_address, "4 Lake Road, Jaipur");
        setText(search, R.id.ed_state_name, "Rajasthan");
        setText(search, R.id.ed_pin_code, "302017");
        search.findViewById(R.id.rl_dob).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so month 4 is May, and tv_dob shows year-month-day
        // without zero padding: 1990, 4, 15 gives 1990-5-15.
        picker.updateDate(1990, 4, 15);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waiting for the picker to close makes sure its date listener has run before tv_dob is
        // read.
        idleUntil(() -> !picker.isShowing());
        assertEquals("1990-5-15", text(search, R.id.tv_dob));

        // add_sender submits the form and opens the registration OTP; once that is confirmed the
        // search screen starts KYC for a result, which callers pick up with startedForResult.
        confirmOtp(search.findViewById(R.id.add_sender), "Confirm sender registration", "Sender verified");
        return search;
    }

    /** The RD app (stand-in) answers the capture for the KYC screen; returns the screen's result. */
    private Intent doKyc(Intent request) {
        // Built from the very Intent the search screen started, so its mobile extra shows in
        // ed_mobile.
        SenderKYCV2 kyc = Robolectric.buildActivity(SenderKYCV2.class, request).setup().get();
        assertEquals(MOBILE, text(kyc, R.id.ed_mobile));
        V1Walk.pickDevice(kyc);
        V1Walk.installRdApp();
        V1Walk.capture(kyc, true);
        idleUntil(kyc::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(kyc).getResultCode());
        Intent result = shadowOf(kyc).getResultIntent();
        // status and message are joined with a space, so a success reply must carry status success
        // and message KYC completed.
        assertEquals("success KYC completed", result.getStringExtra("status") + " " + result.getStringExtra("message"));
        return result;
    }

    /** The list's add button -> V2 add screen -> V2 bank sheet (optionally searched), bank row index -> back on the list. */
    private void addBeneficiary(ActivityController<BeneficiaryListV2> list, String bankSearch, int index, String bank,
                                String ifsc, String account, String name) {
        // fab_add starts the add screen with the sender's mobile, and started consumes that intent
        // from the list's queue.
        list.get().findViewById(R.id.fab_add).performClick();
        Intent intent = started(list.get(), AddBeneficiaryTransferNewV2.class);
        assertEquals(MOBILE, intent.getStringExtra("mobile"));
        // The list is paused while the add screen is set up and resumed at the end, as when one
        // screen covers another; callers read row counts only after the resume.
        list.pause();
        AddBeneficiaryTransferNewV2 add =
                Robolectric.buildActivity(AddBeneficiaryTransferNewV2.class, intent).setup().get();
        add.findViewById(R.id.ll_select_bank).performClick();
        // The bank sheet appears later under the tag bank_list, so it is waited for before its
        // dialog is read.
        idleUntil(() -> add.getSupportFragmentManager().findFragmentByTag("bank_list") != null);
        DialogFragment sheet = (DialogFragment) add.getSupportFragmentManager().findFragmentByTag("bank_list");
        Dialog dialog = sheet.requireDialog();
        RecyclerView banks = dialog.findViewById(R.id.recyclerview_bank_list);
        // All six banks must be loaded before a search or a pick, or the filter and the index
        // would act on a partial list.
        idleUntil(() -> banks.getAdapter().getItemCount() == 6);
        if (bankSearch != null) {
            ((EditText) dialog.findViewById(R.id.edittext_search)).setText(bankSearch);
            idleUntil(() -> banks.getAdapter().getItemCount() == 1);
        }
        row(banks, index).performClick();
        // ViewModelProvider(add) gives the add screen's own TransferViewModelNewV2, whose bank
        // list LiveData the sheet observed.
        androidx.lifecycle.LiveData<?> banksReply = new ViewModelProvider(add).get(TransferViewModelNewV2.class).getBankListResponse();
        // Picking a bank must both close the sheet and drop its observer, so no observer outlives
        // the sheet.
        idleUntil(() -> !dialog.isShowing() && !banksReply.hasObservers());
        assertFalse(banksReply.hasObservers()); // gone with the sheet
        // The picked bank fills tv_bank_name and ed_ifsc, while the account number and name are
        // typed in.
        assertEquals(bank, text(add, R.id.tv_bank_name));
        assertEquals(ifsc, text(add, R.id.ed_ifsc));

        setText(add, R.id.ed_account_number, account);
        setText(add, R.id.ed_beneficiary_name, name);
        // On success the add screen finishes with a toast, and the list is resumed only after
        // that, so its reload comes after the add.
        add.findViewById(R.id.bt_add_beneficiary).performClick();
        idleUntil(add::isFinishing);
        assertTrue(add.isFinishing());
        assertEquals("Beneficiary added", ShadowToast.getTextOfLatestToast());
        list.resume();
    }

    /** 7000 goes in two chunks: charges rows 5000+50 and 2000+20; wallet and sender limit go down. */
    private void transfer(Intent intent) {
        // Built from the Intent that the row's transfer button started.
        TransactionNewV2 tx = Robolectric.buildActivity(TransactionNewV2.class, intent).setup().get();
        assertEquals(SERVICE, tx.getSupportActionBar().getTitle());
        assertEquals("Meena Verma", text(tx, R.id.tv_beneficiary_name));
        assertEquals("Bank : HDFC Bank", text(tx, R.id.tv_bank));
        assertEquals("Sender : " + MOBILE, text(tx, R.id.tv_sender));
        setText(tx, R.id.ed_amount, "7000");
        tx.findViewById(R.id.bt_check_charges).performClick();
        RecyclerView charges = tx.findViewById(R.id.rv_charges);
        // Check charges sets a ChargeAdapter on rv_charges once the reply arrives, so the adapter
        // is waited for.
        idleUntil(() -> charges.getAdapter() != null);
        assertTrue(charges.getAdapter() instanceof ChargeAdapter);
        String rs = tx.getString(R.string.Rs) + " ";
        // The 7000 is split into chunks of 5000 and 2000, and each row shows amount, charge and
        // total: 5000 + 50 = 5050 and 2000 + 20 = 2020, a charge of 1% each. texts joins a row's
        // fields with spaces and ends each row with ';'.
        assertEquals(rs + "5000 " + rs + "50 " + rs + "5050;" + rs + "2000 " + rs + "20 " + rs + "2020;",
                texts(charges, R.id.tv_amount, R.id.tv_charges, R.id.tv_total));

        tx.findViewById(R.id.bt_transfer).performClick();
        TextView result = tx.findViewById(R.id.tv_result);
        idleUntil(() -> result.getVisibility() == View.VISIBLE);
        // Only the start is compared; the UTR value after it is not checked.
        assertTrue(result.getText().toString().startsWith("Transfer successful\nAmount : " + rs + "7000\nUTR : "));
        // The transfer button stays disabled after a success, which keeps a second click from
        // sending again.
        assertFalse(tx.findViewById(R.id.bt_transfer).isEnabled());
        // The wallet loses both totals, 5050 + 2020 = 7070, so 17930.00 holds only if the wallet
        // stood at 25000.00 before; the sender limit loses only the 7000 sent, going from 25000.00
        // to 18000.00.
        assertEquals("17930.00", backend.walletBalance());
        assertEquals("18000.00", backend.senderLimit("v2", MOBILE));
        tx.finish();
    }

    /** The list's rows again, each beneficiary with a mobile of its own: OTP requests still go out for the sender. */
    private void ownMobiles(BeneficiaryListV2 list) {
        // ViewModelProvider(list) gives the list's own TransferViewModelNewV2, which
        // V1Walk.ownMobiles gets together with the backend token and the sender's mobile.
        V1Walk.ownMobiles(new ViewModelProvider(list).get(TransferViewModelNewV2.class), backend.token(), MOBILE);
    }

    /** Row i's delete, the yes of the question, then the OTP (after a resend): the list reloads one row shorter. */
    private void delete(RecyclerView rows, int i, boolean resend) {
        // The count is taken before the click, so the wait below ends once exactly one row is
        // gone.
        int count = rows.getAdapter().getItemCount();
        // The dialog showing before the click is kept, so dialogAfter can pick out the question
        // that this click opens.
        Dialog before = ShadowDialog.getLatestDialog();
        row(rows, i).findViewById(R.id.bt_delete).performClick();
        AlertDialog ask = dialogAfter(before);
        // The question's yes button opens the delete OTP dialog.
        confirmOtp(ask.getButton(DialogInterface.BUTTON_POSITIVE), "Confirm delete beneficiary", "Beneficiary deleted", resend);
        idleUntil(() -> rows.getAdapter().getItemCount() == count - 1);
    }

    private void confirmOtp(View v, String title, String toast) {
        confirmOtp(v, title, toast, false);
    }

    /** Clicks v; the OTP dialog that opens (or the one its resend opens) shows title and the backend's OTP confirms it with the toast. */
    private void confirmOtp(View v, String title, String toast, boolean resend) {
        // The latest dialog before the click marks where the new OTP dialog starts, as in delete.
        Dialog before = ShadowDialog.getLatestDialog();
        v.performClick();
        AlertDialog dialog = dialogAfter(before);
        assertEquals(title, title(dialog));
        if (resend) {
            // After a resend, the dialog to fill is the one resend returns, and backend.lastOtp()
            // then gives the OTP issued for the resent request.
            dialog = resend(dialog);
        }
        expect(toast, otp(dialog, backend.lastOtp()));
        // Confirming with the right OTP must close the dialog.
        assertFalse(dialog.isShowing());
    }

    private static android.graphics.drawable.Drawable verifiedIcon(RecyclerView rows) {
        // Row 0's right-hand account drawable, null until that beneficiary is verified; the wait
        // after verification polls it.
        return row(rows, 0).<TextView>findViewById(R.id.tv_account).getCompoundDrawables()[2];
    }

    /** The latest started activity of that class (any other started ones are passed over). */
    private static Intent started(Activity from, Class<?> type) {
        // Each getNextStartedActivity call removes the intent it returns, so intents of other
        // classes passed over here are lost, and asking twice for the same start fails.
        for (Intent next; (next = shadowOf(from).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(type.getName())) {
                return next;
            }
        }
        // fail throws an AssertionError, so the return null is never reached.
        fail("not started: " + type.getName());
        return null;
    }

    /** The latest activity of that class started for a result. */
    private static Intent startedForResult(Activity from, Class<?> type) {
        // Drains the starts made for a result the same way started drains plain starts; the
        // request code is not checked.
        for (org.robolectric.shadows.ShadowActivity.IntentForResult next;
             (next = shadowOf(from).getNextStartedActivityForResult()) != null; ) {
            if (next.intent.getComponent() != null && type.getName().equals(next.intent.getComponent().getClassName())) {
                return next.intent;
            }
        }
        fail("not started for a result: " + type);
        return null;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void setText(Activity activity, int id, String value) {
        ((EditText) activity.findViewById(id)).setText(value);
    }
}
