package com.a2.pay.MoneyTransferNewV2;

import static com.a2.pay.StartApp.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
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
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;
import com.a2.pay.MoneyTransferNewV1.TransferViewModelNewV1;
import com.a2.pay.MoneyTransferNewV2.SenderKYCDetails.SenderKYCV2;
import com.a2.pay.MoneyTransferNewV2.chargesdetails.ChargeAdapter;
import com.a2.pay.R;
import com.a2.pay.StartApp;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import standin.Backend;

/** Money transfer V2 end to end: sign-up, eKYC, beneficiaries, transfer and delete on the "v2" service. */
@RunWith(RobolectricTestRunner.class)
public class MoneyTransferV2Test {
    private static final String MOBILE = "9123456780";
    private static final String SERVICE = "Money Transfer 2";
    private Backend backend;

    @Before
    public void setUp() {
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
    public void newSenderSignsUpPassesKycAndSendsMoney() throws Exception {
        SenderDetailTransferV2 search = signUpSender();
        Intent kycRequest = startedForResult(search, SenderKYCV2.class);
        shadowOf(search).receiveResult(kycRequest, Activity.RESULT_OK, doKyc(kycRequest));
        idleUntil(search::isFinishing);
        assertTrue(search.isFinishing());

        Intent listIntent = started(search, BeneficiaryListV2.class);
        assertEquals(SERVICE, listIntent.getStringExtra("service_name"));
        ActivityController<BeneficiaryListV2> controller =
                Robolectric.buildActivity(BeneficiaryListV2.class, listIntent).setup();
        BeneficiaryListV2 list = controller.get();
        assertEquals("Asha Verma", text(list, R.id.tv_name));
        assertEquals("Mobile : " + MOBILE, text(list, R.id.tv_mobile));
        assertTrue(text(list, R.id.tv_limit).endsWith(" 25000.00"));
        RecyclerView rows = list.findViewById(R.id.lv_beneficiary);

        addBeneficiary(controller, null, "HDFC Bank", "HDFC0000001", "50100012345678", "Meena Verma");
        idleUntil(() -> rows.getAdapter().getItemCount() == 1);
        TextView account = row(rows, "Meena Verma").findViewById(R.id.tv_account);
        assertEquals("A/c : 50100012345678", account.getText().toString());
        assertNull(account.getCompoundDrawables()[2]);

        account.performClick();
        confirmOtp("Confirm beneficiary");
        idleUntil(() -> row(rows, "Meena Verma").<TextView>findViewById(R.id.tv_account)
                .getCompoundDrawables()[2] != null);
        assertEquals("Beneficiary verified", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.verified_icon, shadowOf(row(rows, "Meena Verma").<TextView>findViewById(
                R.id.tv_account).getCompoundDrawables()[2]).getCreatedFromResId());

        row(rows, "Meena Verma").findViewById(R.id.bt_transfer).performClick();
        transfer(started(list, TransactionNewV2.class));

        addBeneficiary(controller, "axis", "Axis Bank", "UTIB0000001", "91702000111222", "Kiran Rao");
        idleUntil(() -> rows.getAdapter().getItemCount() == 2);
        row(rows, "Kiran Rao").findViewById(R.id.bt_delete).performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> !ask.isShowing());
        confirmOtp("Confirm delete beneficiary");
        idleUntil(() -> rows.getAdapter().getItemCount() == 1);
        assertEquals("Beneficiary deleted", ShadowToast.getTextOfLatestToast());
        assertNotNull(row(rows, "Meena Verma"));

        // The sender exists only on the V2 service: V1 does not know the number.
        TransferViewModelNewV1 v1 = new TransferViewModelNewV1();
        v1.mGetSenderDetailsByMobile(backend.token(), MOBILE, "0.0", "0.0");
        idleUntil(() -> v1.getSenderDetailByMobile().getValue() != null);
        JSONObject reply = new JSONObject(v1.getSenderDetailByMobile().getValue().toString());
        assertEquals("Sender not registered", reply.getString("message"));
    }

    /** Unknown mobile -> form (date from the picker) -> add sender -> OTP; eKYC is started next. */
    private SenderDetailTransferV2 signUpSender() {
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), SenderDetailTransferV2.class)
                .putExtra("service_name", SERVICE);
        SenderDetailTransferV2 search = Robolectric.buildActivity(SenderDetailTransferV2.class, intent).setup().get();
        assertEquals(SERVICE, search.getSupportActionBar().getTitle());
        setText(search, R.id.ed_number, MOBILE);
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
        picker.updateDate(1990, 4, 15);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> !picker.isShowing());
        assertEquals("1990-5-15", text(search, R.id.tv_dob));

        search.findViewById(R.id.add_sender).performClick();
        confirmOtp("Confirm sender registration");
        assertEquals("Sender verified", ShadowToast.getTextOfLatestToast());
        return search;
    }

    /** Device popup -> RD app installed -> capture answered by the RD stand-in -> KYC; returns the screen's result. */
    private Intent doKyc(Intent request) {
        assertEquals(MOBILE, request.getStringExtra("mobile"));
        SenderKYCV2 kyc = Robolectric.buildActivity(SenderKYCV2.class, request).setup().get();
        assertEquals(MOBILE, text(kyc, R.id.ed_mobile));
        kyc.findViewById(R.id.rl_device).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        assertEquals(13, popup.getMenu().size());
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(3));
        assertEquals("Morpho", text(kyc, R.id.tv_device));

        PackageInfo rdApp = new PackageInfo();
        rdApp.packageName = "com.scl.rdservice";
        rdApp.applicationInfo = new ApplicationInfo();
        rdApp.applicationInfo.packageName = rdApp.packageName;
        shadowOf(kyc.getPackageManager()).installPackage(rdApp);
        kyc.findViewById(R.id.bt_proceed).performClick();
        Intent capture = startedForResult(kyc, null);
        assertEquals("in.gov.uidai.rdservice.fp.CAPTURE", capture.getAction());
        assertEquals("com.scl.rdservice", capture.getPackage());
        String pidData = standin.RdService.capture(capture.getStringExtra("PID_OPTIONS"), true);
        shadowOf(kyc).receiveResult(capture, Activity.RESULT_OK, new Intent().putExtra("PID_DATA", pidData));
        idleUntil(kyc::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(kyc).getResultCode());
        Intent result = shadowOf(kyc).getResultIntent();
        assertEquals("success", result.getStringExtra("status"));
        assertEquals("KYC completed", result.getStringExtra("message"));
        return result;
    }

    /** The list's add button -> V2 add screen -> V2 bank sheet (optionally searched) -> back on the list. */
    private void addBeneficiary(ActivityController<BeneficiaryListV2> list, String bankSearch, String bank,
                                String ifsc, String account, String name) {
        list.get().findViewById(R.id.fab_add).performClick();
        Intent intent = started(list.get(), AddBeneficiaryTransferNewV2.class);
        assertEquals(MOBILE, intent.getStringExtra("mobile"));
        list.pause();
        AddBeneficiaryTransferNewV2 add =
                Robolectric.buildActivity(AddBeneficiaryTransferNewV2.class, intent).setup().get();
        add.findViewById(R.id.ll_select_bank).performClick();
        idleUntil(() -> add.getSupportFragmentManager().findFragmentByTag("bank_list") != null);
        DialogFragment sheet = (DialogFragment) add.getSupportFragmentManager().findFragmentByTag("bank_list");
        Dialog dialog = sheet.requireDialog();
        RecyclerView banks = dialog.findViewById(R.id.recyclerview_bank_list);
        idleUntil(() -> banks.getAdapter().getItemCount() == 6);
        if (bankSearch != null) {
            ((EditText) dialog.findViewById(R.id.edittext_search)).setText(bankSearch);
            idleUntil(() -> banks.getAdapter().getItemCount() == 1);
        }
        row(banks, bank).performClick();
        idleUntil(() -> !dialog.isShowing());
        assertEquals(bank, text(add, R.id.tv_bank_name));
        assertEquals(ifsc, text(add, R.id.ed_ifsc));

        setText(add, R.id.ed_account_number, account);
        setText(add, R.id.ed_beneficiary_name, name);
        add.findViewById(R.id.bt_add_beneficiary).performClick();
        idleUntil(add::isFinishing);
        assertTrue(add.isFinishing());
        assertEquals("Beneficiary added", ShadowToast.getTextOfLatestToast());
        list.resume();
    }

    /** 7000 goes in two chunks: charges rows 5000+50 and 2000+20; wallet and sender limit go down. */
    private void transfer(Intent intent) {
        TransactionNewV2 tx = Robolectric.buildActivity(TransactionNewV2.class, intent).setup().get();
        assertEquals(SERVICE, tx.getSupportActionBar().getTitle());
        assertEquals("Meena Verma", text(tx, R.id.tv_beneficiary_name));
        assertEquals("Bank : HDFC Bank", text(tx, R.id.tv_bank));
        assertEquals("Sender : " + MOBILE, text(tx, R.id.tv_sender));
        setText(tx, R.id.ed_amount, "7000");
        tx.findViewById(R.id.bt_check_charges).performClick();
        RecyclerView charges = tx.findViewById(R.id.rv_charges);
        idleUntil(() -> charges.getAdapter() != null);
        assertTrue(charges.getAdapter() instanceof ChargeAdapter);
        String rs = tx.getString(R.string.Rs) + " ";
        String[][] expected = {{"5000", "50", "5050"}, {"2000", "20", "2020"}};
        layout(charges);
        assertEquals(2, charges.getChildCount());
        for (int i = 0; i < 2; i++) {
            View row = charges.getChildAt(i);
            assertEquals(rs + expected[i][0], ((TextView) row.findViewById(R.id.tv_amount)).getText().toString());
            assertEquals(rs + expected[i][1], ((TextView) row.findViewById(R.id.tv_charges)).getText().toString());
            assertEquals(rs + expected[i][2], ((TextView) row.findViewById(R.id.tv_total)).getText().toString());
        }

        tx.findViewById(R.id.bt_transfer).performClick();
        TextView result = tx.findViewById(R.id.tv_result);
        idleUntil(() -> result.getVisibility() == View.VISIBLE);
        assertTrue(result.getText().toString().startsWith("Transfer successful\nAmount : " + rs + "7000\nUTR : "));
        assertFalse(tx.findViewById(R.id.bt_transfer).isEnabled());
        assertEquals("17930.00", backend.walletBalance());
        assertEquals("18000.00", backend.senderLimit("v2", MOBILE));
        tx.finish();
    }

    /** Waits for the OTP dialog, checks its title and confirms it with the OTP the backend sent. */
    private void confirmOtp(String title) {
        idleUntil(() -> otpDialog() != null);
        Dialog dialog = otpDialog();
        assertNotNull(title, dialog);
        assertEquals(title, ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
        ((EditText) dialog.findViewById(R.id.edittext_otp)).setText(backend.lastOtp());
        dialog.findViewById(R.id.button_submit).performClick();
        idleUntil(() -> !dialog.isShowing());
        assertFalse(dialog.isShowing());
    }

    private static Dialog otpDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.edittext_otp) != null ? dialog : null;
    }

    /** The latest started activity of that class (any other started ones are passed over). */
    private static Intent started(Activity from, Class<?> type) {
        for (Intent next; (next = shadowOf(from).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(type.getName())) {
                return next;
            }
        }
        fail("not started: " + type.getName());
        return null;
    }

    /** The latest activity started for a result: of that class, or by action when type is null. */
    private static Intent startedForResult(Activity from, Class<?> type) {
        for (org.robolectric.shadows.ShadowActivity.IntentForResult next;
             (next = shadowOf(from).getNextStartedActivityForResult()) != null; ) {
            String name = next.intent.getComponent() == null ? null : next.intent.getComponent().getClassName();
            if (type == null ? name == null : type.getName().equals(name)) {
                return next.intent;
            }
        }
        fail("not started for a result: " + type);
        return null;
    }

    /** The laid-out row of a list showing that text in one of its text views. */
    private static View row(RecyclerView list, String shown) {
        layout(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (shows(row, shown)) {
                return row;
            }
        }
        throw new AssertionError("no row shows " + shown);
    }

    private static boolean shows(View view, String shown) {
        if (view instanceof TextView) {
            return shown.equals(((TextView) view).getText().toString());
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (shows(group.getChildAt(i), shown)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void layout(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void setText(Activity activity, int id, String value) {
        ((EditText) activity.findViewById(id)).setText(value);
    }
}
