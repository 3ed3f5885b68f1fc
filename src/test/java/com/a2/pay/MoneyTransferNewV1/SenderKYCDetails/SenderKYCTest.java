package com.a2.pay.MoneyTransferNewV1.SenderKYCDetails;

import static com.a2.pay.MoneyTransferNewV1.V1Walk.expect;
import static com.a2.pay.StartApp.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;
import com.a2.pay.MoneyTransferNewV1.V1Walk;
import com.a2.pay.R;
import com.a2.pay.StartApp;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import standin.Backend;

@RunWith(RobolectricTestRunner.class)
public class SenderKYCTest {

    /** No mobile extra: the KYC request gets an "errors" reply. */
    @Test
    public void deviceChecksFailedCaptureAndErrorsReply() {
        Backend b = StartApp.startBackend();
        try {
            SenderKYC kyc = Robolectric.buildActivity(SenderKYC.class).setup().get();
            View proceed = kyc.findViewById(R.id.bt_proceed);
            expect("Please select device name", proceed);
            V1Walk.pickDevice(kyc);
            assertEquals("Mantra", ((TextView) kyc.findViewById(R.id.tv_device)).getText().toString());
            proceed.performClick(); // RD app not installed: its store page
            assertEquals("market://details?id=com.mantra.rdservice", shadowOf(kyc).getNextStartedActivity().getDataString());

            V1Walk.installRdApp();
            V1Walk.capture(kyc, false);
            assertEquals("Capture timed out", ShadowToast.getTextOfLatestToast());
            ShadowToast.reset();
            V1Walk.capture(kyc, true);
            idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals("The mobile number field is required.", ShadowToast.getTextOfLatestToast());
            assertFalse(kyc.isFinishing());
        } finally {
            b.stop();
        }
    }
}
