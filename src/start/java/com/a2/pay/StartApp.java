/*
 * Runs the app under Robolectric against a local Backend. startBackend starts the server, sets the
 * "a2pay.server" system property to its base URL and fills SharePrefManager with the session
 * values and the services and banner JSON that the backend provides, so screens start as if logged
 * in. The start test then builds MainActivity, idles the main looper until the action-bar subtitle
 * and profile photo have arrived, and walks the decor view tree to print its visible texts and
 * bitmap sizes. Other tests reuse startBackend and idleUntil.
 */
package com.a2.pay;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.test.core.app.ApplicationProvider;
import java.util.function.BooleanSupplier;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import standin.Backend;

/**
 * The app's start: Robolectric is its host. It starts the backend stand-in on 127.0.0.1, points the
 * server-address setting at it, seeds the session a login leaves, launches the launcher activity and
 * prints what the home screen shows: its texts, and the size of each bitmap image it shows.
 * Run: mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    /**
     * Each key is copied from the backend's agent record; getters such as mGetApiToken and
     * mGetRoleId read these same names, so a key left out here reads as that getter's default.
     */
    static final String[] SESSION_KEYS = {"api_token", "username", "password", "first_name", "last_name",
            "mobile", "role_id", "shop_name", "profile_photo", "user_balance", "aeps_balance"};

    public static Backend startBackend() {
        Backend backend = Backend.start();
        // Set before any activity is built, so code that runs later sees the backend's address.
        System.setProperty("a2pay.server", backend.baseUrl());
        Context context = ApplicationProvider.getApplicationContext();
        SharePrefManager prefs = SharePrefManager.getInstance(context);
        for (String key : SESSION_KEYS) {
            prefs.mSaveSingleData(key, backend.agentValue(key));
        }
        prefs.mSaveServicesName(backend.servicesJson());
        // Written under "banner", the key mGetBanners reads.
        prefs.mSaveSingleData("banner", backend.bannersJson());
        return backend;
    }

    /** Runs the main looper until the condition holds or about 10 s have passed. */
    public static void idleUntil(BooleanSupplier condition) {
        // 200 rounds of idling plus a 50 ms sleep bound the wait at about 10 s; the condition is
        // checked before each round, so one that already holds costs no idling.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        // One last idle runs whatever the final round posted, and it also runs after a timeout;
        // idleUntil never fails by itself, so callers assert afterwards.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void printTexts(View view, StringBuilder out) {
        // Returning here also skips the whole subtree of a view that is not visible.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        // Only bitmap-backed drawables are reported, so a loaded 96x96 photo prints "[image
        // 96x96]" while vector or colour drawables print nothing.
        if (view instanceof ImageView && ((ImageView) view).getDrawable() instanceof BitmapDrawable) {
            Bitmap image = ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap();
            out.append("[image ").append(image.getWidth()).append('x').append(image.getHeight()).append("]\n");
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i), out);
        }
    }

    @Test
    public void start() {
        Backend backend = startBackend();
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            ImageView photo = activity.findViewById(R.id.civ_profile);
            // The subtitle and the photo arrive through separate asynchronous loads, so both must
            // be present before the screen is read.
            idleUntil(() -> activity.getSupportActionBar().getSubtitle() != null && photo.getDrawable() != null);
            StringBuilder screen = new StringBuilder();
            screen.append(activity.getSupportActionBar().getTitle()).append(" | ")
                    .append(activity.getSupportActionBar().getSubtitle()).append('\n');
            printTexts(activity.getWindow().getDecorView(), screen);
            System.out.println("==== Home screen ====\n" + screen);
        } finally {
            // Stopped in finally, so a failing launch still frees the backend.
            backend.stop();
        }
    }
}
