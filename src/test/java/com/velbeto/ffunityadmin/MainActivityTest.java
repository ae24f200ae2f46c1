/*
 * Checks the dashboard against a fresh test backend. The tests cover the totals and
 * pending-withdraw count it loads and keeps polling, which tiles each role sees, which screen each
 * tile opens, and the notification dialog's validation and delivery. Each test builds the
 * dashboard through open with a role and a country extra. It then waits on backend replies, or
 * advances the main looper's clock to drive the polling.
 */
package com.velbeto.ffunityadmin;

import static com.velbeto.ffunityadmin.TestBackend.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import backend.BackendServer;

import com.velbeto.ffunityadmin.Activity.AddMoneyRequest;
import com.velbeto.ffunityadmin.Activity.LiveActivity;
import com.velbeto.ffunityadmin.Activity.MatchActivity;
import com.velbeto.ffunityadmin.Activity.SendRewardActivity;
import com.velbeto.ffunityadmin.Activity.TranscationActivity;
import com.velbeto.ffunityadmin.Activity.UserRefund;
import com.velbeto.ffunityadmin.Activity.WithdrawActivity;

import java.time.Duration;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Every tile whose visibility the role test checks; a tile missing from a role's list must be
     * GONE for that role.
     */
    private static final int[] TILES = {R.id.freefire, R.id.freefire_cs, R.id.pubg_match, R.id.tdm_match,
            R.id.efootball, R.id.tournament, R.id.create_live, R.id.send_money, R.id.users, R.id.withdraw_request,
            R.id.notify, R.id.walletreq, R.id.notificationsend, R.id.total_user, R.id.total_balance,
            R.id.total_winning, R.id.total_final};

    /**
     * Replaced before each test, which resets the seeded data and the per-endpoint call counts.
     */
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.fresh();
    }

    /**
     * setup() creates, starts and resumes the activity, so its first requests are already queued
     * when it is returned.
     */
    private static MainActivity open(String role) {
        Intent intent = new Intent().putExtra("role", role).putExtra("country", "Bangladesh");
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    @Test
    public void showsTheTotalsAndRefreshesThePendingWithdrawCount() throws Exception {
        MainActivity activity = open("super_admin");
        TextView users = activity.findViewById(R.id.total_user);
        TextView pending = activity.findViewById(R.id.withdraw_count);
        // Waits for both replies, since the two fields are filled independently.
        await(() -> users.getText().length() > 0 && pending.getText().length() > 0);
        // The two spaces after the colon are part of the expected text.
        assertEquals("Welcome - Total Users:  3", users.getText().toString());
        assertEquals("Deposit: 800 TK", ((TextView) activity.findViewById(R.id.total_balance)).getText().toString());
        assertEquals("Winning: 350 TK", ((TextView) activity.findViewById(R.id.total_winning)).getText().toString());
        // The final total is deposit plus winning: 800 + 350 = 1150.
        assertEquals("Total Amount : 1150 TK", ((TextView) activity.findViewById(R.id.total_final)).getText().toString());
        // Two withdraw requests are pending before any change.
        assertEquals("2", pending.getText().toString());

        // The same lock as the server's, so the status change is made in one step.
        synchronized (server.db) {
            server.db.getJSONArray("withdraw_requests").getJSONObject(0).put("status", "accepted");
        }
        // Advances the main looper's clock by two seconds, enough for the next poll to fetch the
        // count again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        await(() -> pending.getText().toString().equals("1"));

        // Every poll goes through the one request queue, so no dispatcher threads pile up.
        int threads = Thread.activeCount();
        for (int poll = 0; poll < 5; poll++) {
            // Each pass waits for a new call, so the loop covers five more polls.
            int calls = server.calls.get("withdrawcount");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            await(() -> server.calls.get("withdrawcount") > calls);
        }
        // Allows fewer than five new threads over five polls, so polls that each started threads
        // of their own would fail this.
        assertTrue(Thread.activeCount() < threads + 5);
    }

    @Test
    public void eachRoleSeesItsTiles() {
        Map<String, List<Integer>> visible = new LinkedHashMap<>();
        // null stands for every tile, all visible for super_admin.
        visible.put("super_admin", null);
        visible.put("moderator", Arrays.asList(R.id.freefire, R.id.freefire_cs, R.id.pubg_match, R.id.tdm_match,
                R.id.efootball, R.id.tournament, R.id.create_live, R.id.send_money, R.id.total_user,
                R.id.total_balance, R.id.total_winning, R.id.total_final));
        visible.put("staff", Arrays.asList(R.id.freefire, R.id.tournament, R.id.create_live));
        visible.put("ludo", Arrays.asList(R.id.efootball, R.id.create_live));
        visible.put("cs2v2", Arrays.asList(R.id.tdm_match, R.id.create_live));
        visible.put("cs4v4", Arrays.asList(R.id.freefire_cs, R.id.create_live));
        visible.put("lonewolf", Arrays.asList(R.id.pubg_match, R.id.create_live));
        for (Map.Entry<String, List<Integer>> role : visible.entrySet()) {
            MainActivity activity = open(role.getKey());
            for (int tile : TILES) {
                // A tile left off a role's list must be GONE, not merely invisible.
                boolean shown = role.getValue() == null || role.getValue().contains(tile);
                // The message names the role and the tile's resource name, so a failure says which
                // one.
                assertEquals(role.getKey() + " " + activity.getResources().getResourceEntryName(tile),
                        shown ? View.VISIBLE : View.GONE, activity.findViewById(tile).getVisibility());
            }
        }
        // Opening without a role is refused with a toast.
        open(null);
        assertEquals("Role not found. Restricted access.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void eachTileOpensItsScreen() {
        MainActivity activity = open("super_admin");
        Map<Integer, Class<?>> screens = new LinkedHashMap<>();
        screens.put(R.id.freefire, MatchActivity.class);
        screens.put(R.id.freefire_cs, MatchActivity.class);
        screens.put(R.id.pubg_match, MatchActivity.class);
        screens.put(R.id.tdm_match, MatchActivity.class);
        screens.put(R.id.efootball, MatchActivity.class);
        screens.put(R.id.tournament, MatchActivity.class);
        screens.put(R.id.create_live, LiveActivity.class);
        screens.put(R.id.send_money, SendRewardActivity.class);
        screens.put(R.id.users, UserRefund.class);
        screens.put(R.id.withdraw_request, WithdrawActivity.class);
        screens.put(R.id.notify, AddMoneyRequest.class);
        screens.put(R.id.walletreq, TranscationActivity.class);
        // The six game tiles come first in the map, in this order, so game indexes the type each
        // must carry.
        String[] types = {"freefire", "freefirecs", "pubg", "pubgtdm", "efootball", "tournament"};
        int game = 0;
        for (Map.Entry<Integer, Class<?>> screen : screens.entrySet()) {
            activity.findViewById(screen.getKey()).performClick();
            Intent next = shadowOf(activity).getNextStartedActivity();
            assertEquals(screen.getValue().getName(), next.getComponent().getClassName());
            // Only match tiles pass a type and a country; the other screens are checked by class
            // alone.
            if (screen.getValue() == MatchActivity.class) {
                assertEquals(types[game++], next.getStringExtra("type"));
                assertEquals("Bangladesh", next.getStringExtra("country"));
            }
        }
    }

    @Test
    public void notificationNeedsATitleAndReachesTheServer() throws Exception {
        MainActivity activity = open("super_admin");
        activity.findViewById(R.id.notificationsend).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText title = dialog.findViewById(R.id.title_notification);
        // Sent with an empty title: the field error appears and nothing reaches the server.
        dialog.findViewById(R.id.notification_send).performClick();
        assertEquals("Title is required", String.valueOf(title.getError()));
        assertEquals(0, server.db.getJSONArray("notifications").length());

        // With a title and a message filled in, the server should store one notification with that
        // title.
        title.setText("Tonight");
        ((EditText) dialog.findViewById(R.id.notification_message)).setText("Match at 8 PM");
        dialog.findViewById(R.id.notification_send).performClick();
        await(() -> "Notification sent successfully!".equals(ShadowToast.getTextOfLatestToast()));
        // Checked before the title is read, so an empty array fails here with a clear assertion.
        assertNotNull(server.db.getJSONArray("notifications").optJSONObject(0));
        assertEquals("Tonight", server.db.getJSONArray("notifications").getJSONObject(0).getString("title"));
    }
}
