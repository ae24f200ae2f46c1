/*
 * Drives the withdrawal screen under Robolectric against a freshly seeded in-memory backend. Each
 * test waits for the pending requests to appear as list rows, accepts or rejects a row through its
 * confirmation dialog, and then checks both the rows left on screen and the request, wallet and
 * history records in the server's JSON state.
 */
package com.velbeto.ffunityadmin;

import static com.velbeto.ffunityadmin.TestBackend.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import backend.BackendServer;

import com.velbeto.ffunityadmin.Activity.WithdrawActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * getChildAt counts only the rows the RecyclerView has laid out, so the 900dp-tall screen leaves
 * room for every row these tests read.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h900dp")
public class WithdrawActivityTest {
    private static String name(RecyclerView list, int position) {
        return ((TextView) list.getChildAt(position).findViewById(R.id.withdraw_name)).getText().toString();
    }

    /**
     * Assumes the button opens an AlertDialog; the cast fails otherwise, and the Yes click goes to
     * whichever dialog was shown last.
     */
    private static void confirm(RecyclerView list, int row, int button) {
        list.getChildAt(row).findViewById(button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void acceptKeepsTheAmountDebitedAndRejectRefundsIt() throws Exception {
        BackendServer server = TestBackend.fresh();
        WithdrawActivity activity = Robolectric.buildActivity(WithdrawActivity.class, new Intent()).setup().get();
        RecyclerView list = activity.findViewById(R.id.withdraw_recyclerview);
        // The rows arrive asynchronously, so the test polls rather than reading the list at once.
        await(() -> list.getChildCount() == 2);
        assertEquals("rahim", name(list, 0));
        assertEquals("karim", name(list, 1));

        confirm(list, 0, R.id.withdraw_accept);
        // Accepting removes the first row, so karim's row moves up to child 0.
        await(() -> list.getChildCount() == 1 && name(list, 0).equals("karim"));
        assertEquals("accepted", server.db.getJSONArray("withdraw_requests").getJSONObject(0).getString("status"));
        // The server credits the wallet only on a rejection, so accepting leaves the winning
        // balance as it was.
        assertEquals(200, server.db.getJSONArray("users").getJSONObject(0).getJSONObject("wallet").getInt("withdrawableamount"));
        assertEquals("success", server.db.getJSONArray("history").getJSONObject(3).getString("status"));

        confirm(list, 0, R.id.withdraw_reject);
        await(() -> list.getChildCount() == 0);
        assertEquals("rejected", server.db.getJSONArray("withdraw_requests").getJSONObject(1).getString("status"));
        // Rejecting adds the request's amount back to this user's winning balance.
        assertEquals(150, server.db.getJSONArray("users").getJSONObject(1).getJSONObject("wallet").getInt("withdrawableamount"));
        assertEquals("rejected", server.db.getJSONArray("history").getJSONObject(6).getString("status"));
    }

    @Test
    public void aSecondConfirmBeforeTheFirstAnswerRemovesItsOwnRow() throws Exception {
        BackendServer server = TestBackend.fresh();
        WithdrawActivity activity = Robolectric.buildActivity(WithdrawActivity.class, new Intent()).setup().get();
        RecyclerView list = activity.findViewById(R.id.withdraw_recyclerview);
        await(() -> list.getChildCount() == 2);
        // The server handles each request while holding the lock on db, so holding it here stalls
        // rahim's update. idle() meanwhile runs the Yes handler on the main thread.
        synchronized (server.db) { // the server holds rahim's update until the Yes has been handled
            confirm(list, 0, R.id.withdraw_accept);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // karim's row is confirmed while rahim's answer still waits, so its row still says position 1.
        TestBackend.called("update_withdraw_status", 1);
        confirm(list, 1, R.id.withdraw_reject);
        // Waits on the adapter's item count, which covers rows that are no longer laid out as
        // children.
        await(() -> list.getAdapter().getItemCount() == 0);
        assertEquals("accepted", server.db.getJSONArray("withdraw_requests").getJSONObject(0).getString("status"));
        // Both statuses changing shows that each confirm updated its own request.
        assertEquals("rejected", server.db.getJSONArray("withdraw_requests").getJSONObject(1).getString("status"));
    }
}
