/*
 * Drives the add-money request screen through one super-admin session against a freshly created
 * test backend. The test loads all requests, then searches for an unknown ID and a known one. It
 * accepts the request it found, reloads, and rejects another. Finally it reads the backend's
 * database for the resulting balances and statuses. Screen checks read the RecyclerView's laid-out
 * children, and a tall screen keeps every row laid out.
 */
package com.velbeto.ffunityadmin;

import static com.velbeto.ffunityadmin.TestBackend.await;
import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import backend.BackendServer;

import com.velbeto.ffunityadmin.Activity.AddMoneyRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h900dp")
public class AddMoneyRequestTest {
    /**
     * Joins the txnid text of every laid-out row with single spaces, in screen order. An empty
     * result therefore means no rows are shown.
     */
    private static String txnids(RecyclerView list) {
        StringBuilder ids = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            ids.append(((TextView) list.getChildAt(i).findViewById(R.id.txnid)).getText()).append(' ');
        }
        return ids.toString().trim();
    }

    /** Taps the row's hidden button through the adapter's own listener, then Yes. */
    private static void confirm(RecyclerView list, int row, int button) {
        // The button must be GONE, yet clicking it directly still reaches the adapter's listener,
        // which proves the listener is attached while the button is hidden.
        View hidden = list.getChildAt(row).findViewById(button);
        assertEquals(View.GONE, hidden.getVisibility());
        hidden.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void loadsSearchesVerifiesAndRejects() throws Exception {
        BackendServer server = TestBackend.fresh();
        AddMoneyRequest activity = Robolectric.buildActivity(AddMoneyRequest.class,
                new Intent().putExtra("role", "super_admin")).setup().get();
        RecyclerView list = activity.findViewById(R.id.add_recycler);
        activity.findViewById(R.id.load_req_btn).performClick();
        // Waits until the three IDs appear in this order, which is the unfiltered load.
        await(() -> txnids(list).equals("A2000 A2001 A2002"));

        // A search that finds nothing leaves no rows of the earlier load on screen.
        activity.findViewById(R.id.search).performClick();
        // The latest dialog is the search dialog that the button just opened.
        Dialog none = ShadowDialog.getLatestDialog();
        ((EditText) none.findViewById(R.id.input_txn_id)).setText("A9999");
        none.findViewById(R.id.btn_search).performClick();
        await(() -> "No request with this transaction ID".equals(ShadowToast.getTextOfLatestToast()));
        await(() -> list.getChildCount() == 0);

        activity.findViewById(R.id.search).performClick();
        Dialog search = ShadowDialog.getLatestDialog();
        search.findViewById(R.id.btn_search).performClick();
        // An empty ID is refused without a request: the call count stays at two, one for the load
        // and one for the A9999 search.
        assertEquals("Enter a Transaction ID", ShadowToast.getTextOfLatestToast());
        assertEquals(2, (int) server.calls.get("get_addmoney_request"));
        ((EditText) search.findViewById(R.id.input_txn_id)).setText(" A2001 ");
        search.findViewById(R.id.btn_search).performClick();
        await(() -> txnids(list).equals("A2001"));
        assertEquals("UserName: rahim", ((TextView) list.getChildAt(0).findViewById(R.id.user_username)).getText().toString());

        // Row 0 is the only row after the search. Accepting it is expected to credit the first
        // user's wallet and mark the second history entry credited.
        confirm(list, 0, R.id.accept_id);
        await(() -> "Request accepted and balance credited".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(700, server.db.getJSONArray("users").getJSONObject(0).getJSONObject("wallet").getInt("balance"));
        assertEquals("credited", server.db.getJSONArray("history").getJSONObject(1).getString("status"));

        // Reloads to bring back all three rows, since the list still shows only the searched one.
        activity.findViewById(R.id.load_req_btn).performClick();
        await(() -> txnids(list).equals("A2000 A2001 A2002"));
        // Rejects the third row. Its stored status is expected to become rejected, and the second
        // user's balance is checked at 300.
        confirm(list, 2, R.id.reject_id);
        await(() -> "Request rejected and removed from the list".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("rejected", server.db.getJSONArray("addmoney_requests").getJSONObject(2).getString("status"));
        assertEquals(300, server.db.getJSONArray("users").getJSONObject(1).getJSONObject("wallet").getInt("balance"));
    }
}
