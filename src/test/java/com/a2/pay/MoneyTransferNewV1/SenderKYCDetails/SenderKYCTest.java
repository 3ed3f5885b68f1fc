/*
 * Tests the KYC capture screen on its own. The first test covers the device choice, the store page
 * shown while the RD app is missing, a failed capture, and a good capture whose reply is refused
 * because the intent carries no mobile. The second test follows the location permission: updates
 * start only once it is granted and end when the screen is destroyed. The class has no @After, so
 * the first test stops its Backend in finally, and the second starts none.
 */
package com.a2.pay.MoneyTransferNewV1.SenderKYCDetails;

import static com.a2.pay.MoneyTransferNewV1.V1Walk.expect;
import static com.a2.pay.StartApp.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.view.View;
import android.widget.TextView;
import com.a2.pay.MoneyTransferNewV1.V1Walk;
import com.a2.pay.R;
import com.a2.pay.StartApp;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import standin.Backend;

@RunWith(RobolectricTestRunner.class)
public class SenderKYCTest {

    /** No mobile extra: the KYC request gets an "errors" reply. */
    @Test
    public void deviceChecksFailedCaptureAndErrorsReply() {
        Backend b = StartApp.startBackend();
        try {
            // Built with no intent, so no mobile extra reaches the KYC request.
            SenderKYC kyc = Robolectric.buildActivity(SenderKYC.class).setup().get();
            View proceed = kyc.findViewById(R.id.bt_proceed);
            expect("Please select device name", proceed);
            V1Walk.pickDevice(kyc);
            assertEquals("Mantra", ((TextView) kyc.findViewById(R.id.tv_device)).getText().toString());
            proceed.performClick(); // RD app not installed: its store page
            assertEquals("market://details?id=com.mantra.rdservice", shadowOf(kyc).getNextStartedActivity().getDataString());

            V1Walk.installRdApp();
            // A failed capture is reported locally with a toast.
            V1Walk.capture(kyc, false);
            assertEquals("Capture timed out", ShadowToast.getTextOfLatestToast());
            // The toast is cleared so that the wait below ends only on the reply to the good
            // capture.
            ShadowToast.reset();
            V1Walk.capture(kyc, true);
            idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
            // The server's field message is shown and the screen stays open instead of returning a
            // result.
            assertEquals("The mobile number field is required.", ShadowToast.getTextOfLatestToast());
            assertFalse(kyc.isFinishing());
        } finally {
            b.stop();
        }
    }

    /** Without the permission the screen asks for it and reads no location until it is granted; its updates end with it. */
    @Test
    public void locationWaitsForThePermissionAndStopsWithTheScreen() {
        ActivityController<SenderKYC> screen = Robolectric.buildActivity(SenderKYC.class).setup();
        SenderKYC kyc = screen.get();
        LocationManager lm = (LocationManager) kyc.getSystemService(Context.LOCATION_SERVICE);
        // The permission is requested during setup, while no fix is read yet.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(kyc).getLastRequestedPermission().requestedPermissions[0]);
        // The activity itself is the location listener, so membership in the shadow's listener
        // list shows whether updates are running.
        assertFalse(shadowOf(lm).getLocationUpdateListeners().contains(kyc));
        shadowOf((Application) kyc.getApplicationContext()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Granting in the shadow does not call the activity back, so the permission result is
        // delivered to it directly.
        kyc.onRequestPermissionsResult(0, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(shadowOf(lm).getLocationUpdateListeners().contains(kyc));
        screen.pause().stop().destroy();
        // Taking the screen through pause, stop and destroy removes it from the listeners.
        assertFalse(shadowOf(lm).getLocationUpdateListeners().contains(kyc));
    }
}
