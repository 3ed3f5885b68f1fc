/*
 * Tests the sender search screen in four ways: finding a seeded sender by mobile or by account,
 * its local field checks, signing an unknown mobile up, and the return from KYC. Each test gets
 * its own Backend, stopped in tearDown. A found sender makes the screen start BeneficiaryList and
 * finish. opened() therefore waits for finishing before it reads the started intent and its name,
 * mobile and limit extras. Sign-up runs in this order: search, "Sender not registered", the form
 * checks in fill(), add, the OTP dialog, and then the KYC screen started for result. That screen's
 * result intent is finally fed back to the search screen.
 */
package com.a2.pay.MoneyTransferNewV1;

import static com.a2.pay.MoneyTransferNewV1.V1Walk.A;
import static com.a2.pay.MoneyTransferNewV1.V1Walk.B;
import static com.a2.pay.MoneyTransferNewV1.V1Walk.MEENA;
import static com.a2.pay.MoneyTransferNewV1.V1Walk.dialogAfter;
import static com.a2.pay.MoneyTransferNewV1.V1Walk.expect;
import static com.a2.pay.MoneyTransferNewV1.V1Walk.otp;
import static com.a2.pay.StartApp.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.test.core.app.ApplicationProvider;
import com.a2.pay.MoneyTransferNewV1.SenderKYCDetails.SenderKYC;
import com.a2.pay.R;
import com.a2.pay.StartApp;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import standin.Backend;

@RunWith(RobolectricTestRunner.class)
public class SenderDetailTransferV1Test {
    private Backend b;

    @Before
    public void setUp() {
        b = StartApp.startBackend();
    }

    @After
    public void tearDown() {
        b.stop();
    }

    private static SenderDetailTransferV1 screen() {
        // setup() takes a fresh activity through its start-up lifecycle, so each call gives an
        // independent screen; one test uses two.
        return Robolectric.buildActivity(SenderDetailTransferV1.class).setup().get();
    }

    private static void type(Activity a, int field, String text) {
        ((EditText) a.findViewById(field)).setText(text);
    }

    /** Searches value in field; returns the BeneficiaryList intent. */
    private static Intent lookup(SenderDetailTransferV1 a, int field, String value) {
        type(a, field, value);
        // The lookup ends in BeneficiaryList, and opened() asserts that.
        a.findViewById(R.id.bt_search).performClick();
        return opened(a);
    }

    private static Intent opened(SenderDetailTransferV1 a) {
        // Polled because the activity finishes only after the asynchronous lookup reply has
        // started the list.
        idleUntil(a::isFinishing);
        Intent list = shadowOf(a).getNextStartedActivity();
        assertEquals(BeneficiaryList.class.getName(), list.getComponent().getClassName());
        return list;
    }

    /** Fills the sign-up form in order; each step first expects add's refusal. */
    private static void fill(SenderDetailTransferV1 a) {
        // Each row holds a field id, the text to type (null for the date picker), and the toast
        // add gives while that field is the first one not yet right. The aadhaar and PIN rows
        // appear twice: a short value first reaches the validity check, then a full one passes it.
        Object[][] steps = {{R.id.ed_first_name, "Asha", "Please enter first name"},
            {R.id.ed_last_name, "Verma", "Please enter last name"},
            {R.id.ed_aadhaar, "12341234", "Please enter aadhaar number"},
            {R.id.ed_aadhaar, "123412341234", "Please enter a valid aadhaar number"},
            {R.id.rl_dob, null, "Please date of birth"},
            {R.id.ed_address, "4 Lake Road", "Please enter address"},
            {R.id.ed_state_name, "Rajasthan", "Please enter state name"},
            {R.id.ed_pin_code, "3020", "Please enter area PIN code"},
            {R.id.ed_pin_code, "302001", "Please enter a valid PIN code"}};
        for (Object[] step : steps) {
            expect((String) step[2], a.add_sender);
            // Rows with text are typed and the loop moves on; only the null row goes through the
            // date picker below.
            if (step[1] != null) {
                type(a, (Integer) step[0], (String) step[1]);
                continue;
            }
            a.findViewById(R.id.rl_dob).performClick();
            DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
            // DatePicker months count from zero, so 4 is May, and the screen writes the date
            // unpadded as 1990-5-17.
            picker.updateDate(1990, 4, 17);
            picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            TextView dob = a.findViewById(R.id.tv_dob);
            idleUntil(() -> dob.length() > 0);
            assertEquals("1990-5-17", dob.getText().toString());
        }
    }

    @Test
    public void foundByMobileWithLocationFixAndByAccount() {
        V1Walk.sender(b, B, "Kiran", "Rao", true);
        V1Walk.beneficiary(b, B, MEENA);
        Application app = ApplicationProvider.getApplicationContext();
        // The permission, the enabled provider and the last known fix are all set before the
        // screen is built, and the screen reports 26.91 and 75.79 as its position.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ShadowLocationManager gps = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(26.91);
        fix.setLongitude(75.79);
        gps.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);

        SenderDetailTransferV1 a = screen();
        assertEquals("26.91 75.79", a.getLat() + " " + a.getLng());
        Intent list = lookup(a, R.id.ed_number, B);
        assertEquals("Kiran Rao " + B + " 25000.00", list.getStringExtra("name") + " "
                + list.getStringExtra("mobile") + " " + list.getStringExtra("limit"));

        SenderDetailTransferV1 byAccount = screen();
        // tv_search_type switches to search by account. MEENA's account then finds the same seeded
        // sender.
        byAccount.findViewById(R.id.tv_search_type).performClick();
        assertEquals("Kiran Rao", lookup(byAccount, R.id.ed_account, MEENA).getStringExtra("name"));
    }

    @Test
    public void fieldChecksSendNothingAndNoServerIsReported() {
        SenderDetailTransferV1 a = screen();
        View search = a.findViewById(R.id.bt_search);
        // Empty, then a 5-digit mobile, then an empty account field: all are refused before any
        // request is made.
        expect("Please enter mobile number", search);
        type(a, R.id.ed_number, "98111");
        expect("Please enter a valid mobile number", search);
        a.findViewById(R.id.tv_search_type).performClick();
        expect("Please enter account number", search);
        assertNull(ShadowDialog.getLatestDialog()); // no "Please wait": nothing was sent

        b.stop();
        // A well-formed account now passes the checks, and with the Backend stopped the request
        // ends in the no-server toast.
        type(a, R.id.ed_account, MEENA);
        expect("Server not responding", search);
    }

    @Test
    public void unknownMobileSignsUpThroughChecksAndOtp() {
        SenderDetailTransferV1 a = screen();
        // A was never seeded, so the lookup reports it unknown and shows the sign-up card.
        type(a, R.id.ed_number, A);
        expect("Sender not registered", a.findViewById(R.id.bt_search));
        assertEquals(View.VISIBLE, a.cv_add_sender.getVisibility());
        fill(a);

        a.add_sender.performClick(); // "pending": OTP dialog
        AlertDialog first = dialogAfter(null);
        assertEquals("Confirm sender registration", V1Walk.title(first));
        expect("Invalid OTP", otp(first, "000000"));
        assertTrue(first.isShowing());
        first.findViewById(R.id.textview_resend_otp).performClick(); // add-sender again
        AlertDialog resent = dialogAfter(first);
        // The first dialog must close once the resent one opens.
        assertFalse(first.isShowing());
        // Cancelling leaves the sender added but unverified. A new search for it then reports the
        // OTP sent and opens the dialog once more.
        resent.findViewById(R.id.button_cancel).performClick();
        expect("OTP sent to sender mobile", a.findViewById(R.id.bt_search)); // an added sender: OTP dialog again
        AlertDialog again = dialogAfter(resent);

        // The right OTP from the Backend verifies the sender and closes the dialog. The screen
        // then starts SenderKYC for result with the mobile as an extra.
        expect("Sender verified", otp(again, b.lastOtp()));
        assertFalse(again.isShowing());
        Intent kyc = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(SenderKYC.class.getName() + " " + A, kyc.getComponent().getClassName() + " " + kyc.getStringExtra("mobile"));
    }

    @Test
    public void kycResultLooksUpAgainAndOpensBeneficiaryList() {
        V1Walk.sender(b, A, "Asha", "Verma", false); // sign-up and OTP as above, KYC left
        SenderDetailTransferV1 a = screen();
        type(a, R.id.ed_number, A);
        // A sender that passed OTP but not KYC gets a fresh OTP on lookup, and confirming it leads
        // straight to the KYC request.
        expect("Sender KYC pending, OTP sent to sender mobile", a.findViewById(R.id.bt_search));
        expect("Sender verified", otp(dialogAfter(null), b.lastOtp()));
        IntentForResult request = shadowOf(a).getNextStartedActivityForResult();
        // Built from the request intent, so the KYC screen receives the mobile extra and shows it
        // in ed_mobile.
        SenderKYC kyc = Robolectric.buildActivity(SenderKYC.class, request.intent).setup().get();
        assertEquals(A, ((EditText) kyc.findViewById(R.id.ed_mobile)).getText().toString());

        V1Walk.pickDevice(kyc);
        V1Walk.installRdApp();
        // With a device picked, its RD app present and a good capture, the KYC call succeeds and
        // the screen finishes with status "success".
        V1Walk.capture(kyc, true);
        idleUntil(kyc::isFinishing);
        Intent result = shadowOf(kyc).getResultIntent();
        assertEquals("success", result.getStringExtra("status"));

        shadowOf(a).receiveResult(request.intent, Activity.RESULT_CANCELED, null); // left with no result: nothing to read
        assertFalse(a.isFinishing());
        // Only an OK result carrying the KYC intent makes the screen look the sender up again and
        // open BeneficiaryList for A.
        shadowOf(a).receiveResult(request.intent, Activity.RESULT_OK, result);
        Intent list = opened(a);
        assertEquals("Asha Verma " + A, list.getStringExtra("name") + " " + list.getStringExtra("mobile"));
    }
}
