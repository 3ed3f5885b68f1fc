/*
 * Drives the fund request list in two ways. From the home screen's add-money cell, it checks the
 * started intent and the rendered rows. Built directly with a token the backend refuses, it checks
 * that the message view replaces the list.
 */
package com.a2.pay.FundRequesDetails;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.a2.pay.HomeTestBase;
import com.a2.pay.R;
import com.a2.pay.StartApp;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FundRequestListTest extends HomeTestBase {

    @Test
    public void addMoneyOpensTheAgentsFundRequests() {
        launch();
        view(R.id.ll_add_money).performClick();
        // getNextStartedActivity consumes the recorded intent; the same intent then builds the
        // screen, so its extras arrive as in a real launch.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(FundRequestList.class.getName(), intent.getComponent().getClassName());
        FundRequestList screen = Robolectric.buildActivity(FundRequestList.class, intent).setup().get();
        RecyclerView list = screen.findViewById(R.id.rv_fund_request);
        // Rows arrive asynchronously; waiting for a non-empty adapter keeps the comparison from
        // reading an empty list.
        StartApp.idleUntil(() -> list.getAdapter().getItemCount() > 0);
        assertEquals(Arrays.asList(
                RS + "5000.00 | Approved | Bank: State Bank of India | Mode: IMPS | Reference: FR1001 | Date: 2024-05-02 10:15:00",
                RS + "2500.00 | Pending | Bank: HDFC Bank | Mode: Cash Deposit | Reference: FR1002 | Date: 2024-05-06 16:40:00"),
                rows(list));
        assertEquals(View.GONE, screen.findViewById(R.id.tv_message).getVisibility());
    }

    @Test
    public void aRefusedListShowsTheServersMessage() {
        // Saved before the screen is built, so its request carries the refused token.
        prefs().mSaveSingleData("api_token", "expired-token");
        // Built without launch(), so this case needs no home screen.
        FundRequestList screen = Robolectric.buildActivity(FundRequestList.class).setup().get();
        TextView message = screen.findViewById(R.id.tv_message);
        StartApp.idleUntil(() -> message.getVisibility() == View.VISIBLE);
        assertEquals("Unauthenticated", message.getText().toString());
        assertEquals(View.GONE, screen.findViewById(R.id.rv_fund_request).getVisibility());
    }
}
