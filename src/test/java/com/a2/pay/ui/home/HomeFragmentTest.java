/*
 * Checks the home screen under Robolectric through HomeTestBase's launch helpers and the backend
 * it holds. It covers the session greeting and balances, and the check-balance refresh that writes
 * the wallet to the screen, to prefs and to the action bar subtitle. It also checks that the
 * cached screen is kept when that call fails or returns after the fragment is gone. The rest
 * covers the service grids' View All toggles, the distributor layout for role 5 and the banner
 * pager's auto-advance. Tests set prefs and backend values before launching, so the screen sees
 * them from its first load.
 */
package com.a2.pay.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager2.widget.ViewPager2;
import com.a2.pay.HomeTestBase;
import com.a2.pay.R;
import com.a2.pay.StartApp;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import java.util.Arrays;
import java.util.List;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest extends HomeTestBase {

    @Test
    public void dashboardShowsTheSessionAndEachCheckBalanceLandsOnScreenAndInTheActionBar() throws Exception {
        // Clearing user in Firebase first means the presence JSON read below can only have been
        // written by this launch.
        FirebaseDatabase.getInstance().getReference("user").setValue(null);
        // The balance comes back with two decimals: 26000 shows as 26000.00 on screen and in the
        // subtitle, and 31000.5 below becomes 31000.50.
        backend.setWalletBalance("26000");
        launchHome();
        assertEquals("Hi, Ravi \uD83D\uDC4B", text(R.id.tv_name));
        assertEquals("Kumar Mobile Point", text(R.id.tv_company));
        assertEquals(RS + "1200.50", text(R.id.tv_aeps_balance));
        assertEquals(RS + "26000.00", text(R.id.tv_wallet_balance));
        assertEquals("Wallet: " + RS + "26000.00", subtitle());
        // The home screen stores its presence under user as a JSON string holding the name and id.
        JSONObject presence = new JSONObject((String) DatabaseReference.storedValue("user"));
        assertEquals("Ravi Kumar", presence.getString("name"));
        assertEquals("agent01", presence.getString("id"));
        assertEquals(View.VISIBLE, view(R.id.ll_retailer_details).getVisibility());
        assertEquals(View.GONE, view(R.id.ll_distributor).getVisibility());

        backend.setWalletBalance("31000.5");
        pullToRefresh();
        // The refresh reply arrives later, so the subtitle is polled before the other fields are
        // checked.
        StartApp.idleUntil(() -> ("Wallet: " + RS + "31000.50").equals(String.valueOf(subtitle())));
        assertEquals(RS + "31000.50", text(R.id.tv_wallet_balance));
        assertEquals("Wallet: " + RS + "31000.50", subtitle());
    }

    @Test
    public void failedOrEmptyCheckBalanceKeepsTheCachedScreenAndNoBannersHideThePager() throws Exception {
        // An empty banner list hides the pager and its indicator, and with expired-token the
        // check-balance call is expected to fail, so the backend's 99 must never reach the screen.
        prefs().mSaveSingleData("banner", "[]");
        prefs().mSaveSingleData("api_token", "expired-token");
        backend.setWalletBalance("99");
        launch();
        SwipeRefreshLayout swipe = view(R.id.swipe);
        StartApp.idleUntil(() -> !swipe.isRefreshing());
        assertCachedScreen();
        // With the backend stopped, the second refresh has nothing to connect to, and the cached
        // screen must survive that failure as well.
        backend.stop();
        pullToRefresh();
        StartApp.idleUntil(() -> !swipe.isRefreshing());
        assertCachedScreen();
    }

    @Test
    public void checkBalanceReplyAfterTheHomeScreenWasLeftIsDropped() throws Exception {
        launchHome();
        // The balance saved before the refresh, which must be unchanged once the late reply has
        // come back.
        String balance = prefs().mGetMainBalance();
        backend.setWalletBalance("26000");
        pullToRefresh();
        SwipeRefreshLayout swipe = view(R.id.swipe);
        assertTrue(swipe.isRefreshing());
        // The fragment is removed while the swipe still shows refreshing, so the reply comes back
        // for a screen that is gone.
        activity.getSupportFragmentManager().beginTransaction()
                .remove(activity.getSupportFragmentManager().findFragmentById(R.id.container)).commitNow();
        StartApp.idleUntil(() -> !swipe.isRefreshing());
        assertEquals(balance, prefs().mGetMainBalance());
    }

    private void assertCachedScreen() {
        // 25000.00 is the balance already saved in prefs, and the subtitle stays null because no
        // check-balance reply was applied.
        assertEquals(RS + "25000.00", text(R.id.tv_wallet_balance));
        assertEquals("25000.00", prefs().mGetMainBalance());
        assertNull(subtitle());
        assertEquals(View.GONE, view(R.id.viewPager).getVisibility());
        assertEquals(View.GONE, view(R.id.indicator_view).getVisibility());
    }

    @Test
    public void gridsSplitTheGroupsAndToggleBetweenShortAndFullLists() {
        launchHome();
        assertToggles(R.id.rv_banking_service, R.id.tv_view_all_banking, 4, "Balance Enquiry", "Cash Withdrawal",
                "Mini Statement", "Aadhaar Pay", "AEPS eKYC", "Micro ATM");
        assertToggles(R.id.all_services, R.id.tv_view_all, 8, "Money Transfer", "Money Transfer 2", "Mobile Recharge",
                "DTH Recharge", "Electricity Bill", "Water Bill", "Gas Bill", "Broadband Bill", "Postpaid Bill",
                "FASTag Recharge");
        assertToggles(R.id.rv_other, R.id.tv_view_other, 4, "PAN Card", "Insurance Premium", "Loan Repayment",
                "Credit Card Bill", "Travel Booking");
    }

    /**
     * A grid shows its first shown names, then the full list after View All, then the first shown
     * again after Show less; banking, for example, shows 4 of its 6 services.
     */
    private void assertToggles(int grid, int label, int shown, String... names) {
        List<String> all = Arrays.asList(names);
        assertEquals(all.subList(0, shown), cells(grid));
        assertEquals("View All", text(label));
        view(label).performClick();
        assertEquals(all, cells(grid));
        assertEquals("Show less", text(label));
        view(label).performClick();
        assertEquals(all.subList(0, shown), cells(grid));
        assertEquals("View All", text(label));
    }

    @Test
    public void distributorRoleShowsTheDistributorGridInsteadOfRetailerDetails() {
        // role_id 5 is the value that selects the distributor layout in this test.
        prefs().mSaveSingleData("role_id", "5");
        launch();
        assertEquals(View.VISIBLE, view(R.id.ll_distributor).getVisibility());
        assertEquals(View.GONE, view(R.id.ll_retailer_details).getVisibility());
        assertEquals(Arrays.asList("Add Member", "Fund Transfer"), cells(R.id.rv_distributor));
    }

    @Test
    public void bannersMoveOnEveryFiveSecondsAndWrapToTheFirst() {
        launchHome();
        ViewPager2 pager = view(R.id.viewPager);
        assertEquals(View.VISIBLE, pager.getVisibility());
        assertEquals(3, pager.getAdapter().getItemCount());
        assertEquals(0, pager.getCurrentItem());
        // The first advance must not come before 3000 ms have passed between the two clock
        // readings.
        long start = System.currentTimeMillis();
        StartApp.idleUntil(() -> pager.getCurrentItem() == 1);
        assertEquals(1, pager.getCurrentItem());
        assertTrue(System.currentTimeMillis() - start >= 3000);
        // Jumps to the last of the three pages without animation; the next advance must wrap to
        // page 0 rather than stop.
        pager.setCurrentItem(2, false);
        StartApp.idleUntil(() -> pager.getCurrentItem() != 2);
        assertEquals(0, pager.getCurrentItem());
    }
}
