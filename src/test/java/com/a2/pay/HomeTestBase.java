/*
 * Base for home-screen tests. Each test gets a fresh backend and seeded session in @Before, builds
 * MainActivity through launch or launchHome, and in @After winds the activity down before stopping
 * the backend. The helpers read views by id, fire a swipe refresh and flatten RecyclerView rows to
 * text, so tests compare plain strings.
 */
package com.a2.pay;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.test.core.app.ApplicationProvider;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import standin.Backend;

/** The home screen against the backend stand-in with the session a login leaves. */
public abstract class HomeTestBase {
    /**
     * Prefix, space included, that amount cells start with; subclasses build expected row text on
     * it.
     */
    protected static final String RS = "\u20B9 ";
    protected Backend backend;
    protected MainActivity activity;
    /**
     * Null until launch runs, which is why stopAll checks it.
     */
    private ActivityController<MainActivity> controller;

    @Before
    public void startBackend() {
        backend = StartApp.startBackend();
    }

    @After
    public void stopAll() {
        // Only a launched activity is wound down; tests that never launch still stop the backend.
        if (controller != null) controller.pause().stop().destroy();
        backend.stop();
    }

    protected SharePrefManager prefs() {
        return SharePrefManager.getInstance(ApplicationProvider.getApplicationContext());
    }

    protected MainActivity launch() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return activity = controller.get();
    }

    /** Launches and waits until both check-balance replies (the fragment's, then the action bar's) landed. */
    protected MainActivity launchHome() {
        launch();
        StartApp.idleUntil(() -> subtitle() != null);
        assertNotNull("check-balance did not land", subtitle());
        return activity;
    }

    protected CharSequence subtitle() {
        return activity.getSupportActionBar().getSubtitle();
    }

    protected <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    protected String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /** A pull-down on the home screen: SwipeRefreshLayout hands it to its OnRefreshListener. */
    protected void pullToRefresh() throws ReflectiveOperationException {
        // mListener is SwipeRefreshLayout's private field for the listener set with
        // setOnRefreshListener; calling it directly skips simulating a drag, and a renamed field
        // makes getDeclaredField throw NoSuchFieldException.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(view(R.id.swipe))).onRefresh();
    }

    /** The texts of each row of a list, a row's TextViews joined by " | ". */
    public static List<String> rows(RecyclerView list) {
        // Idles first so pending binds are applied; only children currently laid out are read, so
        // rows scrolled off screen are absent.
        shadowOf(list.getContext().getMainLooper()).idle();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            List<String> texts = new ArrayList<>();
            collectTexts(list.getChildAt(i), texts);
            rows.add(String.join(" | ", texts));
        }
        return rows;
    }

    private static void collectTexts(View view, List<String> out) {
        // A TextView's text is taken even when empty or hidden, so texts "A", "" and "B" join as
        // "A |  | B".
        if (view instanceof TextView) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collectTexts(((ViewGroup) view).getChildAt(i), out);
        }
    }

    protected List<String> cells(int grid) {
        return rows(view(grid));
    }

    /** Taps the cell of a service grid that shows the name. */
    protected void tap(int grid, String name) {
        RecyclerView list = view(grid);
        // Matches a whole row's joined text, so a cell with several TextViews must be named by
        // that joined text.
        int index = rows(list).indexOf(name);
        if (index < 0) throw new AssertionError(name + " not in " + rows(list));
        list.getChildAt(index).performClick();
    }
}
