/*
 * Exercises the live-match screens against a test backend that is recreated before each test. The
 * tests cover listing live matches per game chip, moving matches back out of the list, saving
 * per-player results with the computed reward, and confirming a result. The helpers chain the
 * screens as a user would. openLive opens the list under the fullmapResult chip. openSingle taps
 * that list's one row and builds the screen the tap started. save fills the result dialog for the
 * first participant and returns the stored participant row. Every step waits for the backend's
 * reply before asserting.
 */
package com.velbeto.ffunityadmin;

import static com.velbeto.ffunityadmin.TestBackend.await;
import static com.velbeto.ffunityadmin.TestBackend.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import backend.BackendServer;

import com.velbeto.ffunityadmin.Activity.LiveActivity;
import com.velbeto.ffunityadmin.Activity.LiveSingleActivity;
import com.velbeto.ffunityadmin.Activity.ResultConfirmView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 12 to 15: live matches, entering results, confirming them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h900dp")
public class LiveActivityTest {
    /**
     * Replaced in setUp by TestBackend.fresh, so no test sees another test's saves or call counts.
     */
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.fresh();
    }

    /** The dashboard's create_live screen with the free fire chip chosen and its live match listed. */
    private LiveActivity openLive(String role) throws Exception {
        // The role decides which chips are visible, as the chip test checks.
        Intent intent = new Intent().putExtra("role", role).putExtra("country", "Bangladesh");
        LiveActivity activity = Robolectric.buildActivity(LiveActivity.class, intent).setup().get();
        // Selects the chip whose list holds the single live match that the helpers expect.
        activity.findViewById(R.id.fullmapResult).performClick();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // Exactly one row must appear; the test that adds a second match waits for its own count
        // instead.
        await(() -> list.getChildCount() == 1);
        return activity;
    }

    /** Taps the live match's row and opens the screen it starts, as a Squad match or as another type. */
    private LiveSingleActivity openSingle(String matchtype) throws Exception {
        // Always opens as super_admin; the role matters only to the chip test.
        LiveActivity live = openLive("super_admin");
        ((RecyclerView) live.findViewById(R.id.recyclerView)).getChildAt(0).performClick();
        // Robolectric records the Intent instead of launching the screen, so the test takes the
        // Intent and builds the screen itself.
        Intent next = shadowOf(live).getNextStartedActivity();
        assertEquals(LiveSingleActivity.class.getName(), next.getComponent().getClassName());
        // A null matchtype keeps whatever the row put in the Intent, which the reward test then
        // treats as Squad.
        if (matchtype != null) next.putExtra("matchtype", matchtype);
        LiveSingleActivity activity = Robolectric.buildActivity(LiveSingleActivity.class, next).setup().get();
        RecyclerView list = activity.findViewById(R.id.live_particpantsRecycler);
        // Both participants of the live match must be listed before any save.
        await(() -> list.getChildCount() == 2);
        return activity;
    }

    /** Saves row 0's result with the kills and boxes given, then returns the player's server row. */
    private JSONObject save(LiveSingleActivity activity, int kills, int... boxes) throws Exception {
        RecyclerView list = activity.findViewById(R.id.live_particpantsRecycler);
        // Row 0 is the participant whose server row has id 20, the row returned at the end.
        list.getChildAt(0).findViewById(R.id.live_save).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((Spinner) dialog.findViewById(R.id.kill_spinner)).setSelection(kills);
        // Boxes are checked in the order given, which the first-box-wins case in rewardRules
        // depends on.
        for (int box : boxes) ((CheckBox) dialog.findViewById(box)).setChecked(true);
        // Counting toasts, rather than reading the latest text, lets the wait work even when the
        // previous save left the same message.
        int toasts = ShadowToast.shownToastCount();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> ShadowToast.shownToastCount() > toasts);
        assertEquals("Record updated successfully", ShadowToast.getTextOfLatestToast());
        // Read from the server's data, so callers check what was stored, not what the row shows.
        return row("participants", "id", 20);
    }

    @Test
    public void chipListsTheGamesLiveMatchesAndRoleHidesOtherChips() throws Exception {
        // staff is a restricted role; the assertions below show which chips it keeps.
        LiveActivity activity = openLive("staff");
        int[] hidden = {R.id.clashResult, R.id.pubgresult, R.id.tdmresult, R.id.e_footbal_result};
        for (int chip : hidden) assertEquals(View.GONE, activity.findViewById(chip).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fullmapResult).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tournament_result).getVisibility());
        View row = ((RecyclerView) activity.findViewById(R.id.recyclerView)).getChildAt(0);
        assertEquals("Free Fire Squad Live", ((TextView) row.findViewById(R.id.match_title)).getText().toString());
        assertEquals("#1020", ((TextView) row.findViewById(R.id.match_no)).getText().toString());
    }

    @Test
    public void liveMatchMovedBackLeavesTheListAndIsUpcoming() throws Exception {
        // The copy goes through the JSON text, so changing id and matchno leaves the seeded live
        // match untouched and two rows are listed.
        server.db.getJSONArray("matches").put(new JSONObject(row("matches", "id", 20).toString()).put("id", 120).put("matchno", 1120));
        Intent intent = new Intent().putExtra("role", "super_admin").putExtra("country", "Bangladesh");
        LiveActivity activity = Robolectric.buildActivity(LiveActivity.class, intent).setup().get();
        activity.findViewById(R.id.fullmapResult).performClick();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        await(() -> list.getChildCount() == 2);
        synchronized (server.db) { // the server holds the first move until the Yes has been handled
            list.getChildAt(0).findViewById(R.id.join_button).performClick();
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Idling the main looper inside the lock lets the Yes click's work finish while the
            // server still holds its reply.
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The second row is moved while the first answer still waits, so its row still says position 1.
        TestBackend.called("update_live_status", 1);
        list.getChildAt(1).findViewById(R.id.join_button).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The test passes only if both matches leave the list and exactly two status calls were
        // made, so the second move must not be lost or applied to the wrong row.
        await(() -> list.getAdapter().getItemCount() == 0 && server.calls.get("update_live_status") == 2);
        for (int matchno : new int[]{1020, 1120}) {
            JSONObject match = row("matches", "matchno", matchno);
            // Both matches end with isLive and isResult cleared, which is the upcoming state this
            // test expects.
            assertEquals(0, match.getInt("isLive"));
            assertEquals(0, match.getInt("isResult"));
        }
    }

    @Test
    public void savedResultPostsTheComputedReward() throws Exception {
        LiveSingleActivity activity = openSingle(null);
        // Squad: second place 200 / 4 + 3 kills x 10.
        JSONObject player = save(activity, 3, R.id.first_runner_checkbox);
        assertEquals(80, player.getInt("wonamount"));
        assertEquals(3, player.getInt("totalkill"));
        assertEquals(0, player.getInt("winner"));
        View row = ((RecyclerView) activity.findViewById(R.id.live_particpantsRecycler)).getChildAt(0);
        // The row shows the same stored amount with a TK suffix and marks the participant done.
        assertEquals("80 TK", ((TextView) row.findViewById(R.id.total_prizemoney)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.done_ornot).getVisibility());
    }

    @Test
    public void rewardRules() throws Exception {
        LiveSingleActivity duo = openSingle("Duo");
        // Counted after the first screen is up, so only threads started by the saves below show
        // up.
        int threads = Thread.activeCount();
        // The first checked box wins: winner over refund, 400 / 2 + 2 x 10, and only it sets winner.
        JSONObject player = save(duo, 2, R.id.refund_checkbox, R.id.winner_checkbox);
        // Winner for Duo: 400 / 2 = 200, plus 2 kills x 10 = 220.
        assertEquals(220, player.getInt("wonamount"));
        assertEquals(1, player.getInt("winner"));
        // The fourth runner-up gets the fifth prize, 40 / 2.
        player = save(duo, 0, R.id.fourth_runner_checkbox);
        assertEquals(20, player.getInt("wonamount"));
        assertEquals(0, player.getInt("winner"));
        // A refund is the whole entry fee, never divided.
        assertEquals(20 + 10, save(duo, 1, R.id.refund_checkbox).getInt("wonamount"));
        // The saves share the app's request queue: no dispatcher threads pile up.
        assertTrue(Thread.activeCount() < threads + 5);
        // Any other match type keeps the whole prize: third runner-up gets the fourth prize.
        assertEquals(60, save(openSingle("Solo"), 0, R.id.third_runner_checkbox).getInt("wonamount"));
    }

    @Test
    public void confirmListsWinnersAndParticipantsThenReturnsToTheDashboard() throws Exception {
        LiveSingleActivity single = openSingle(null);
        // The update button starts the confirm screen, whose Intent is built by hand as in
        // openSingle.
        single.findViewById(R.id.update_button).performClick();
        Intent next = shadowOf(single).getNextStartedActivity();
        ResultConfirmView activity = Robolectric.buildActivity(ResultConfirmView.class, next).setup().get();
        RecyclerView winners = activity.findViewById(R.id.winner_Recycler);
        RecyclerView all = activity.findViewById(R.id.result_Recycler);
        // The seeded match has one winner among its two participants.
        await(() -> winners.getChildCount() == 1 && all.getChildCount() == 2);
        assertEquals("Free Fire Squad Live", ((TextView) activity.findViewById(R.id.result_title)).getText().toString());
        // The header shows the match's winning prize, separate from each player's winnings listed
        // below.
        assertEquals("800 TK", ((TextView) activity.findViewById(R.id.result_winprize)).getText().toString());
        View winner = winners.getChildAt(0);
        assertEquals("KarimFF", ((TextView) winner.findViewById(R.id.result_playername)).getText().toString());
        assertEquals("110", ((TextView) winner.findViewById(R.id.result_winning)).getText().toString());
        assertEquals("RahimFF", ((TextView) all.getChildAt(0).findViewById(R.id.result_playername)).getText().toString());

        // Stores the country that the dashboard Intent is then expected to carry.
        activity.getSharedPreferences("AdminAppPrefs", Context.MODE_PRIVATE).edit().putString("country", "Bangladesh").commit();
        // Confirming finishes this screen, opens the dashboard and moves the match from live to
        // result.
        activity.findViewById(R.id.update_result_button).performClick();
        await(activity::isFinishing);
        Intent main = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("super_admin", main.getStringExtra("role"));
        assertEquals("Bangladesh", main.getStringExtra("country"));
        JSONObject match = row("matches", "matchno", 1020);
        assertEquals(0, match.getInt("isLive"));
        assertEquals(1, match.getInt("isResult"));
    }
}
