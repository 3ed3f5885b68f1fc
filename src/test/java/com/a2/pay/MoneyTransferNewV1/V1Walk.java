/*
 * Holds the helpers the V1 tests share. They seed senders and beneficiaries into a Backend through
 * the app's own view models, open BeneficiaryList as the search screen would, and drive rows,
 * dialogs, toasts and the RD capture. Seeding goes through reply(), which clears a LiveData, runs
 * the call and polls for a new value, so back-to-back calls on one view model never read the
 * previous reply. Every UI helper waits with idleUntil rather than assuming work finished
 * synchronously. dialogAfter needs the last dialog seen to tell the next one apart.
 */
package com.a2.pay.MoneyTransferNewV1;

import static com.a2.pay.StartApp.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;
import com.a2.pay.MoneyTransferNewV1.SenderKYCDetails.DeviceScanFormateKYC;
import com.a2.pay.MoneyTransferNewV1.SenderKYCDetails.SenderKYCViewModel;
import com.a2.pay.R;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import standin.Backend;
import standin.RdService;

/** Steps shared by the V1 money-transfer tests. */
public final class V1Walk {
    /** Two senders (A signs up on screen, B is seeded) and two beneficiaries' accounts. */
    public static final String A = "9811100001", B = "9822200002", MEENA = "50100200300", RAMESH = "30200400500";

    /** Runs call and returns the reply it leaves in data. */
    static JsonObject reply(MutableLiveData<JsonElement> data, Runnable call) {
        // Cleared first, so a reply left by an earlier call on the same LiveData cannot end the
        // wait below.
        data.setValue(null);
        call.run();
        idleUntil(() -> data.getValue() != null);
        // Every seeding reply is read as a JSON object; a reply of another shape would fail here.
        return data.getValue().getAsJsonObject();
    }

    /** A sender registered with the stand-in by the app's view models: OTP confirmed, KYC done when kyc. */
    public static void sender(Backend b, String mobile, String first, String last, boolean kyc) {
        // A view model with no activity, used only to send requests and read their replies.
        TransferViewModelNewV1 vm = new TransferViewModelNewV1();
        String t = b.token();
        reply(vm.getAddSenderResponse(), () -> vm.mAddSender(t, mobile, first, last, "123412341234", "302001",
                "4 Lake Road", "Rajasthan", "1990-5-17", "", ""));
        // lastOtp is read after the add-sender reply, so it is the OTP that call produced.
        reply(vm.getConfirmAddSenderResponse(), () -> vm.mConfirmAddSender(t, mobile, b.lastOtp(), "", ""));
        if (kyc) {
            SenderKYCViewModel k = new SenderKYCViewModel();
            // The capture options are built the way the KYC screen builds them and answered as a
            // good capture. The coordinates match the fix used in the sender search test.
            String pid = RdService.capture(DeviceScanFormateKYC.createPidOptXML("0"), true);
            reply(k.getKycResponse(), () -> k.mMakeKyc(t, mobile, pid, "26.91", "75.79"));
        }
    }

    /** MEENA: Meena Das at HDFC, verified; RAMESH: Ramesh Iyer at SBI, not verified. */
    public static void beneficiary(Backend b, String mobile, String account) {
        // Only MEENA is special: any other account is seeded with RAMESH's name, bank id and IFSC.
        boolean meena = account.equals(MEENA);
        TransferViewModelNewV1 vm = new TransferViewModelNewV1();
        String t = b.token();
        reply(vm.getAddBeneficiary(), () -> vm.mAddBeneficiary(t, mobile, meena ? "2" : "1",
                meena ? "HDFC0000001" : "SBIN0000001", account, meena ? "Meena Das" : "Ramesh Iyer"));
        if (meena) {
            // Adding the same account again with the other fields blank replies with ad1. The
            // confirm call needs ad1 with the latest OTP, and only MEENA goes through it, so
            // RAMESH stays unverified.
            String ad1 = reply(vm.getAddBeneficiary(), () -> vm.mAddBeneficiary(t, mobile, "", "", account, ""))
                    .get("ad1").getAsString();
            reply(vm.getConfirmAddBeneficiary(), () -> vm.mConfirmAddBeneficiary(t, mobile, b.lastOtp(), ad1, ""));
        }
    }

    /** BeneficiaryList as a found sender opens it, once it shows rows rows. */
    public static ActivityController<BeneficiaryList> open(String mobile, String name, int rows) {
        Intent i = new Intent(ApplicationProvider.getApplicationContext(), BeneficiaryList.class)
                .putExtra("name", name).putExtra("mobile", mobile).putExtra("limit", "25000.00");
        ActivityController<BeneficiaryList> c = Robolectric.buildActivity(BeneficiaryList.class, i).setup();
        // Waits for an exact count, so a list that never reaches rows items keeps this wait from
        // ending.
        idleUntil(() -> c.get().lv_beneficiary.getAdapter().getItemCount() == rows);
        return c;
    }

    /** The list screen's rows again, as a reply that gives each beneficiary a mobile of its own. */
    public static void ownMobiles(TransferViewModelNewV1 vm, String token, String sender) {
        // The list is fetched afresh for the sender, and each beneficiary is given mobile
        // 9000000009. It is then republished on the same LiveData so the observing screen rebuilds
        // its rows from the edited reply.
        JsonObject list = reply(vm.getBeneficiaryResponse(), () -> vm.mGetBeneficiaryList(token, sender, ""));
        list.getAsJsonArray("beneficiaries").forEach(b -> b.getAsJsonObject().addProperty("mobile_number", "9000000009"));
        vm.getBeneficiaryResponse().setValue(list);
    }

    /** Taps the OTP dialog's resend; returns the dialog that the new OTP opens. */
    public static AlertDialog resend(Dialog otpDialog) {
        // Resend shows a new dialog, and passing the old one makes the wait skip it.
        otpDialog.findViewById(R.id.textview_resend_otp).performClick();
        return dialogAfter(otpDialog);
    }

    public static void online(Context c, boolean on) {
        // A Wi-Fi network reported connected or disconnected to match on, in both its detailed and
        // coarse states.
        shadowOf((ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(on ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
    }

    /** The view of adapter position i, laid out. */
    public static View row(RecyclerView rv, int i) {
        // Without a measure and layout the list creates no holders and
        // findViewHolderForAdapterPosition returns null. 720 by 2400 pixels gives room for every
        // row these tests use.
        rv.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 720, 2400);
        return rv.findViewHolderForAdapterPosition(i).itemView;
    }

    /** The rows' texts of the views ids: " " between views, ";" after each row. */
    public static String texts(RecyclerView rv, int... ids) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            for (int id : ids) {
                // Example: two rows with ids name and account give "N1 A1;N2 A2;". An empty list
                // gives "".
                s.append(((TextView) row(rv, i).findViewById(id)).getText()).append(id == ids[ids.length - 1] ? ";" : " ");
            }
        }
        return s.toString();
    }

    /** Clicks v and waits for the toast text. */
    public static void expect(String text, View v) {
        // Reset first, so an identical toast from an earlier step cannot satisfy the wait.
        ShadowToast.reset();
        v.performClick();
        idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    /** The next AppCompat dialog shown after before. */
    public static AlertDialog dialogAfter(Dialog before) {
        // Only androidx AlertDialogs count, so date pickers and other platform dialogs are
        // skipped. A null before accepts the first such dialog shown.
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog() != before);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    public static String title(Dialog otpDialog) {
        // The OTP dialogs name their purpose in tv_title, which is how the tests tell a
        // registration, verification or delete confirmation apart.
        return ((TextView) otpDialog.findViewById(R.id.tv_title)).getText().toString();
    }

    /** Types the OTP into the OTP dialog; returns its submit button. */
    public static View otp(Dialog otpDialog, String otp) {
        ((EditText) otpDialog.findViewById(R.id.edittext_otp)).setText(otp);
        // Nothing is submitted here; callers click the returned button, usually through expect().
        return otpDialog.findViewById(R.id.button_submit);
    }

    /** Picks the first device (Mantra) in the KYC screen's device menu. */
    public static void pickDevice(Activity kyc) {
        kyc.findViewById(R.id.rl_device).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The menu's listener is called directly with item 0, which selects the device just as a
        // tap on the shown menu would.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(0));
    }

    public static void installRdApp() {
        PackageInfo app = new PackageInfo();
        app.packageName = "com.mantra.rdservice";
        app.applicationInfo = new ApplicationInfo();
        app.applicationInfo.packageName = app.packageName;
        // Registering the package lets the KYC screen find its RD app; without it, proceed opens
        // the store page instead.
        shadowOf(ApplicationProvider.getApplicationContext().getPackageManager()).installPackage(app);
    }

    /** Proceed: the RD app (stand-in) answers the capture intent. */
    public static void capture(Activity kyc, boolean fingerOk) {
        kyc.findViewById(R.id.bt_proceed).performClick();
        Intent capture = shadowOf(kyc).getNextStartedActivityForResult().intent;
        // The capture must go out as the fingerprint capture action, addressed to the RD app's
        // package.
        assertEquals("in.gov.uidai.rdservice.fp.CAPTURE com.mantra.rdservice",
                capture.getAction() + " " + capture.getPackage());
        // The PID options the screen sent are answered by RdService. fingerOk false gives a failed
        // capture, which the screen reports as timed out.
        String pid = RdService.capture(capture.getStringExtra("PID_OPTIONS"), fingerOk);
        shadowOf(kyc).receiveResult(capture, Activity.RESULT_OK, new Intent().putExtra("PID_DATA", pid));
    }
}
