/*
 * Taps service cells on the loaded home screen and checks what each one starts. Money transfer
 * cells open their versioned activity with the service name, and cells the app does not support
 * only show a toast. AEPS and Micro ATM cells first fetch the outlet and agent ids and store them,
 * then start an external action that carries them. Each test begins with launchHome, so the grids
 * are filled before any tap.
 */
package com.a2.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import com.a2.pay.MoneyTransferNewV1.SenderDetailTransferV1;
import com.a2.pay.MoneyTransferNewV2.SenderDetailTransferV2;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityServiceTapTest extends HomeTestBase {

    private Intent started() {
        // Consumes the next recorded intent; null means nothing was started since the last call.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Waits until the outlet-id call's progress dialog is gone. */
    private void awaitOutletId() {
        // The dialog closes whether the call succeeded or was refused, so this wait serves both
        // cases.
        StartApp.idleUntil(() -> !activity.getDialog().isShowing());
    }

    @Test
    public void moneyTransferCellsOpenTheirVersionAndOtherServicesAreNotAvailable() {
        launchHome();
        tap(R.id.all_services, "Money Transfer");
        Intent v1 = started();
        assertEquals(SenderDetailTransferV1.class.getName(), v1.getComponent().getClassName());
        assertEquals("Money Transfer", v1.getStringExtra("service_name"));
        tap(R.id.all_services, "Money Transfer 2");
        Intent v2 = started();
        assertEquals(SenderDetailTransferV2.class.getName(), v2.getComponent().getClassName());
        assertEquals("Money Transfer 2", v2.getStringExtra("service_name"));
        tap(R.id.all_services, "Mobile Recharge");
        assertEquals("Mobile Recharge is not available in this app", ShadowToast.getTextOfLatestToast());
        // The toast-only tap started nothing, and the two earlier intents were already consumed.
        assertNull(started());
    }

    @Test
    public void aepsCellsSaveTheOutletIdAndOpenTheAepsAppExceptEkycOrWhenRefused() {
        launchHome();
        tap(R.id.rv_banking_service, "Cash Withdrawal");
        awaitOutletId();
        Intent aeps = started();
        assertEquals(MainActivity.ACTION_AEPS, aeps.getAction());
        assertEquals("OUT100245", aeps.getStringExtra("outlet_id"));
        assertEquals("ICAG100245", aeps.getStringExtra("icici_agent_id"));
        assertEquals("CW", aeps.getStringExtra("service"));
        assertSavedIds("OUT100245", "ICAG100245");

        // Cleared so the next check proves the eKYC tap fetches and saves the ids again.
        prefs().mSaveSingleData("outlet_id", "");
        prefs().mSaveSingleData("icici_agent_id", "");
        // Expands the banking grid so cells beyond the first ones, such as AEPS eKYC, are laid out
        // for tap.
        view(R.id.tv_view_all_banking).performClick();
        tap(R.id.rv_banking_service, "AEPS eKYC");
        awaitOutletId();
        assertSavedIds("OUT100245", "ICAG100245");
        // eKYC saves the ids but starts no activity.
        assertNull(started());

        // A refused token makes the id call fail; the server's message is toasted and nothing
        // starts.
        prefs().mSaveSingleData("api_token", "wrong-token");
        tap(R.id.rv_banking_service, "Balance Enquiry");
        awaitOutletId();
        assertEquals("Unauthenticated", ShadowToast.getTextOfLatestToast());
        assertNull(started());
    }

    private void assertSavedIds(String outletId, String agentId) {
        assertEquals(outletId, prefs().mGetSingleData("outlet_id"));
        assertEquals(agentId, prefs().mGetSingleData("icici_agent_id"));
    }

    @Test
    public void microAtmCellOpensTheMicroAtmAppWithServiceAndRemark() {
        launchHome();
        view(R.id.tv_view_all_banking).performClick();
        tap(R.id.rv_banking_service, "Micro ATM");
        awaitOutletId();
        Intent matm = started();
        // MATM uses its own action but the same two id extras as AEPS, plus a remark carrying the
        // cell's name.
        assertEquals(MainActivity.ACTION_MATM, matm.getAction());
        assertEquals("OUT100245", matm.getStringExtra("outlet_id"));
        assertEquals("ICAG100245", matm.getStringExtra("icici_agent_id"));
        assertEquals("MATM", matm.getStringExtra("service"));
        assertEquals("Micro ATM", matm.getStringExtra("remark"));
    }
}
