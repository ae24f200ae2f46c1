/*
 * Robolectric tests for the user search screen. Each test starts from the seed with a new activity
 * opened as super_admin. search types an id or a username, taps search and waits until the found
 * user's name is shown. The ban switch, the wallet dialog and the history chips then act on that
 * found user. The tests check the server's tables and its call counts, including that refused
 * input sends nothing.
 */
package com.velbeto.ffunityadmin;

import static com.velbeto.ffunityadmin.TestBackend.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import backend.BackendServer;

import com.velbeto.ffunityadmin.Activity.UserRefund;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h900dp")
public class UserRefundTest {
    private BackendServer server;
    /**
     * Built new in setUp for each test, so no search result carries over between tests.
     */
    private UserRefund activity;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.fresh();
        activity = Robolectric.buildActivity(UserRefund.class, new Intent().putExtra("role", "super_admin")).setup().get();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Waits on the username label, which changes only when a search succeeds.
     */
    private void search(String input, String username) throws InterruptedException {
        ((EditText) activity.findViewById(R.id.user_uid_for_details)).setText(input);
        activity.findViewById(R.id.search_useruid).performClick();
        await(() -> text(R.id.user_name).equals("Username: " + username));
    }

    @Test
    public void findsAUserByIdAndByName() throws Exception {
        // An empty search field is refused with a toast.
        activity.findViewById(R.id.search_useruid).performClick();
        assertEquals("Enter a username or user ID", ShadowToast.getTextOfLatestToast());
        // No search request was sent for the empty field.
        assertNull(server.calls.get("search_user"));

        // A numeric input finds the user by id.
        search("1", "rahim");
        assertEquals("Phone: 01711111111", text(R.id.user_mobile));
        assertEquals("Deposit: 500", text(R.id.amount_dep));
        assertEquals("Winning: 200", text(R.id.winning_user_amount));
        // The same field also finds a user by name, and the labels switch to that user's wallet.
        search("karim", "karim");
        assertEquals("Deposit: 300", text(R.id.amount_dep));
        assertEquals("Winning: 100", text(R.id.winning_user_amount));

        ((EditText) activity.findViewById(R.id.user_uid_for_details)).setText("nobody");
        activity.findViewById(R.id.search_useruid).performClick();
        // An unknown name gives a toast instead of a shown user.
        await(() -> "User not found".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void banAndUnbanReachTheServer() throws Exception {
        search("rahim", "rahim");
        // The switch acts on the user shown, whatever the search field holds by then.
        ((EditText) activity.findViewById(R.id.user_uid_for_details)).setText("karim");
        activity.findViewById(R.id.ban_n).performClick();
        await(() -> "User banned successfully".equals(ShadowToast.getTextOfLatestToast()));
        // The first user in the table, the one shown, is banned, while the second, the one now
        // typed in the field, is not.
        assertTrue(server.db.getJSONArray("users").getJSONObject(0).getBoolean("deviceban"));
        assertFalse(server.db.getJSONArray("users").getJSONObject(1).getBoolean("deviceban"));
        // A second tap on the switch lifts the ban.
        activity.findViewById(R.id.ban_n).performClick();
        await(() -> "User unbanned successfully".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(server.db.getJSONArray("users").getJSONObject(0).getBoolean("deviceban"));
    }

    @Test
    public void walletDialogSetsBothAmounts() throws Exception {
        search("rahim", "rahim");
        activity.findViewById(R.id.edit_amount_button).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText deposit = dialog.findViewById(R.id.editWinPrize), winning = dialog.findViewById(R.id.withdrable);
        // The dialog opens with the shown user's current deposit.
        assertEquals("500", deposit.getText().toString());
        // An empty winning amount is enough to refuse the update.
        winning.setText("");
        dialog.findViewById(R.id.update_amount).performClick();
        assertEquals("Fields can't be empty", ShadowToast.getTextOfLatestToast());
        // No balance request was sent for the refused input.
        assertNull(server.calls.get("edit_balance"));

        deposit.setText("700");
        winning.setText("250");
        dialog.findViewById(R.id.update_amount).performClick();
        await(() -> text(R.id.amount_dep).equals("Deposit: 700"));
        assertEquals("Winning: 250", text(R.id.winning_user_amount));
        // The server stores the new withdrawable amount, not just the labels.
        assertEquals(250, server.db.getJSONArray("users").getJSONObject(0).getJSONObject("wallet").getInt("withdrawableamount"));

        // An amount too large for a number is refused with a toast, and nothing is sent.
        activity.findViewById(R.id.edit_amount_button).performClick();
        Dialog again = ShadowDialog.getLatestDialog();
        ((EditText) again.findViewById(R.id.editWinPrize)).setText("99999999999");
        again.findViewById(R.id.update_amount).performClick();
        // The amount cannot be parsed into the request, so the request data is never built.
        assertEquals("Error creating request data", ShadowToast.getTextOfLatestToast());
        // Still the single call from the earlier update.
        assertEquals(1, (int) server.calls.get("edit_balance"));
    }

    /** Each shown row as "amount|status|account or txn id line;". */
    private static String rows(RecyclerView list) {
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // This line is blank for a row whose account or transaction line is hidden.
            TextView line = row.findViewById(R.id.h_mobile_id);
            rows.append(((TextView) row.findViewById(R.id.h_amount)).getText()).append('|')
                    .append(((TextView) row.findViewById(R.id.m_status)).getText()).append('|')
                    .append(line.getVisibility() == View.VISIBLE ? line.getText() : "").append(';');
        }
        return rows.toString();
    }

    @Test
    public void eachHistoryChipListsItsRows() throws Exception {
        // The history chips act on the user found by this search.
        search("1", "rahim");
        activity.findViewById(R.id.my_all).performClick();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        activity.findViewById(R.id.addmoney_history).performClick();
        // The two add-money rows, each with its own status text and transaction id line.
        await(() -> rows(list).equals("TK 200|pending|TxnID: A2001;TK 510| + credited|TxnID: A2000;"));
        activity.findViewById(R.id.match_history).performClick();
        // The match fee row has no visible third line, so its last field is empty.
        await(() -> rows(list).equals("TK 10| - debited|;"));
        activity.findViewById(R.id.withdrawhistory).performClick();
        await(() -> rows(list).equals("TK 100|pending|A/N: 01711111111;"));

        // Another user found: the chosen type is listed for that user alone.
        search("karim", "karim");
        // Searching another user lists that user's rows for the withdraw chip that is still
        // chosen.
        await(() -> rows(list).equals("TK 50|pending|A/N: 01722222222;"));
        // A chip chosen while another type's page is on its way lists its own rows only.
        activity.findViewById(R.id.addmoney_history).performClick();
        activity.findViewById(R.id.match_history).performClick();
        await(() -> rows(list).equals("TK 10| - debited|;"));
        // Leaves time for the earlier add-money answer to arrive and be delivered.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        // The late add-money page did not replace the match history rows.
        assertEquals("TK 10| - debited|;", rows(list));
    }
}
