/*
 * Robolectric tests that drive the match list screen against the in-process backend, which
 * TestBackend.fresh resets to its seed before each test. open starts the screen with the
 * dashboard's extras and waits until the first rows are bound. scrollUntil pages further through
 * the list. The tests change server.db to shape or break what the server returns, and read
 * server.calls to check which endpoints were hit. TestBackend.await runs the paused main looper
 * until the expected answer has been delivered. The h900dp qualifier gives every test a 900dp-high
 * screen for its layouts.
 */
package com.velbeto.ffunityadmin;

import static com.velbeto.ffunityadmin.TestBackend.await;
import static com.velbeto.ffunityadmin.TestBackend.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import backend.BackendServer;

import com.velbeto.ffunityadmin.Activity.MatchActivity;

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

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h900dp")
public class MatchActivityTest {
    /**
     * Set again by setUp for each test, so its db and call counts always belong to the current
     * test.
     */
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        // Puts the seed tables back and clears the call counts, so no test sees another test's
        // matches or endpoint hits.
        server = TestBackend.fresh();
    }

    /**
     * The extras the screen reads: the game type chooses which matches are fetched, and country
     * and role go with its requests.
     */
    private static Intent intent(String type) {
        return new Intent().putExtra("type", type).putExtra("country", "Bangladesh").putExtra("role", "super_admin");
    }

    /** Opens a game tile's screen as the dashboard does and waits for its first page. */
    static RecyclerView open(String type) throws Exception {
        // setup() takes the activity through create, start and resume, so its first page request
        // has already started when this returns.
        MatchActivity activity = Robolectric.buildActivity(MatchActivity.class, intent(type)).setup().get();
        RecyclerView list = activity.findViewById(R.id.my_matches_recyclerview);
        // The answer reaches the adapter only through the main looper, which await keeps running
        // until a row is laid out.
        await(() -> list.getChildCount() > 0);
        return list;
    }

    /**
     * findViewHolderForAdapterPosition gives null for a row that is not laid out, so callers must
     * scroll the row on screen first.
     */
    private static String text(RecyclerView list, int row, int id) {
        return ((TextView) list.findViewHolderForAdapterPosition(row).itemView.findViewById(id)).getText().toString();
    }

    private static void confirm() {
        // Acts on the most recently shown alert dialog, so call it straight after the tap that
        // opens the confirmation.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void listsTheUpcomingMatchesOfItsType() throws Exception {
        // The seed holds a single upcoming freefire match, so the list has exactly one row.
        RecyclerView list = open("freefire");
        TextView title = list.getRootView().findViewById(R.id.type_matches_tolbar);
        assertEquals("FreeFire FullMap Matches", title.getText().toString());
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Free Fire Solo Evening", text(list, 0, R.id.match_title));
        assertEquals("#1001", text(list, 0, R.id.match_no));
        // Shows joined players over total slots, from the seeded match row.
        assertEquals("2/48", text(list, 0, R.id.playercount));
    }

    /** Scrolls to the list's top and end, each time past the screen's 500 ms fetch delay, until it holds rows rows. */
    private static void scrollUntil(RecyclerView list, int rows) throws Exception {
        // At most four rounds; the assertion after the loop fails the test if the expected count
        // is never reached.
        for (int scroll = 0; scroll < 4 && list.getAdapter().getItemCount() < rows; scroll++) {
            // Waits past the 500 ms delay so that the next scroll is not ignored.
            Thread.sleep(600);
            list.scrollToPosition(0);
            shadowOf(Looper.getMainLooper()).idle();
            // Reaching the last row is what asks for the next page; scrolling to the top first
            // makes this a real move even when already at the end.
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            shadowOf(Looper.getMainLooper()).idle();
            // Gives the answer time to arrive before the looper delivers it to the adapter.
            Thread.sleep(200);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(rows, list.getAdapter().getItemCount());
    }

    /** Twenty more upcoming FreeFire matches give the list a second page; returns the server's matches. */
    private JSONArray addTwentyMatches() throws Exception {
        // The server's live array, so rows put here are served on the next request.
        JSONArray matches = server.db.getJSONArray("matches");
        for (int i = 1; i <= 20; i++) {
            // The toString round trip makes each copy independent of row 1. The copies get ids 101
            // to 120 and match numbers 1101 to 1120, so together with the seed's match the list
            // has 21 rows.
            matches.put(new JSONObject(row("matches", "id", 1).toString()).put("id", 100 + i).put("matchno", 1100 + i));
        }
        return matches;
    }

    @Test
    public void createsAMatchFromThePresetAndReloadsTheList() throws Exception {
        // Both pages are loaded first, so the reload checked below has to start again from page 1.
        JSONArray matches = addTwentyMatches();
        RecyclerView list = open("freefire");
        scrollUntil(list, 21);
        list.getRootView().findViewById(R.id.add_match).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Team size and entry fee are chosen, but no date or time yet.
        dialog.findViewById(R.id.rd_solo).performClick();
        dialog.findViewById(R.id.ten_entry).performClick();
        dialog.findViewById(R.id.btnSaveMatch).performClick();
        assertEquals("Fill all the fields", ShadowToast.getTextOfLatestToast());
        // No reload was asked for, because the save was refused before any request.
        assertNull(server.calls.get("admin_get_matches"));

        dialog.findViewById(R.id.textDate).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The date picker's month is zero-based, so 11 becomes the 12 in the stored date checked
        // below.
        date.updateDate(2026, 11, 24);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        dialog.findViewById(R.id.textTime).performClick();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // A 24-hour time of 20:30, which the dialog stores in 12-hour form as "08:30 PM".
        time.updateTime(20, 30);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        dialog.findViewById(R.id.btnSaveMatch).performClick();
        await(() -> "Match created successfully!".equals(ShadowToast.getTextOfLatestToast()));

        // The created match is appended, so it is the last element of the server's array.
        JSONObject created = matches.getJSONObject(matches.length() - 1);
        assertEquals(0, created.getInt("gametype"));
        assertEquals("Solo Time | Mobile | Regular", created.getString("matchtitle"));
        assertEquals("Solo", created.getString("matchtype"));
        assertEquals("2026-12-24", created.getString("date"));
        assertEquals("08:30 PM", created.getString("time"));
        assertEquals(405, created.getInt("winprize"));
        assertEquals("Bermuda", created.getString("map"));
        // The reload starts again from page 1, so scrolling on reaches page 2 and the new match.
        scrollUntil(list, 22);
        // Position 21 is the new 22nd row; text() needs its view holder, which exists only once
        // the row is laid out.
        list.scrollToPosition(21);
        await(() -> list.findViewHolderForAdapterPosition(21) != null);
        assertEquals("Solo Time | Mobile | Regular", text(list, 21, R.id.match_title));

        // A new dialog asks again for the date, time and team size of the last one.
        list.getRootView().findViewById(R.id.add_match).performClick();
        // Title and link are filled in, but date, time and team size are not carried over, so the
        // save is refused again.
        Dialog next = ShadowDialog.getLatestDialog();
        ((TextView) next.findViewById(R.id.editTitle)).setText("Second match");
        ((TextView) next.findViewById(R.id.edt_whatsapplink)).setText("https://t.me/example_channel");
        next.findViewById(R.id.ten_entry).performClick();
        next.findViewById(R.id.btnSaveMatch).performClick();
        assertEquals("Fill all the fields", ShadowToast.getTextOfLatestToast());
        // Still one reload, the one from the first successful save.
        assertEquals(1, (int) server.calls.get("admin_get_matches"));
    }

    @Test
    public void aFailedPageIsAskedForAgainWithoutNewThreads() throws Exception {
        // Twenty-one matches, so a second page exists to fail.
        JSONArray matches = addTwentyMatches();
        RecyclerView list = open("freefire");
        // The count after the first page, taken as the baseline for the thread check.
        int threads = Thread.activeCount();
        // The server fails page 2 (HTTP 400), then serves it again.
        server.db.put("matches", "unavailable");
        // Past the screen's 500 ms fetch delay, so the scroll to the end asks for page 2.
        Thread.sleep(600);
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        // String.valueOf turns a missing toast into "null", so the check does not throw while no
        // toast has been shown yet.
        await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Network error"));
        // Puts back the same array, so the retried page 2 succeeds.
        server.db.put("matches", matches);
        scrollUntil(list, 21);
        // The retries must not add a new thread for each attempt; a little room is left for
        // threads started elsewhere.
        assertTrue(Thread.activeCount() < threads + 5);
    }

    @Test
    public void togglesRegistration() throws Exception {
        RecyclerView list = open("freefire");
        // The seeded match is open for registration, so its button offers to close it.
        Button toggle = list.getChildAt(0).findViewById(R.id.close_registration);
        assertEquals("Close Registration", toggle.getText().toString());
        toggle.performClick();
        confirm();
        await(() -> ShadowToast.showedToast("Registration closed successfully"));
        // The server's row has changed, not just the label.
        assertEquals(0, row("matches", "matchno", 1001).getInt("registration"));
        // Read again from row 0, since the row may be rebound after the answer.
        assertEquals("Open Registration", ((Button) list.getChildAt(0).findViewById(R.id.close_registration)).getText().toString());
    }

    @Test
    public void movingToLiveRemovesTheMatchFromTheList() throws Exception {
        // A copy of the seeded match with id 101 and number 1101 gives the list a second row.
        server.db.getJSONArray("matches").put(new JSONObject(row("matches", "id", 1).toString()).put("id", 101).put("matchno", 1101));
        RecyclerView list = open("freefire");
        synchronized (server.db) { // the server holds the first move until the Yes has been handled
            list.getChildAt(0).findViewById(R.id.join_button).performClick();
            confirm();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The second row is moved while the first answer still waits, so its row still says position 1.
        TestBackend.called("update_live_status", 1);
        // The first answer has not been delivered yet, so the first match's view is still the row
        // at index 1.
        list.getChildAt(1).findViewById(R.id.join_button).performClick();
        confirm();
        // Both moves are done only when the list is empty and the server has had both calls.
        await(() -> list.getAdapter().getItemCount() == 0 && server.calls.get("update_live_status") == 2);
        // Both matches are live on the server, so the second move acted on its own match and not
        // on a shifted position.
        assertEquals(1, row("matches", "matchno", 1001).getInt("isLive"));
        assertEquals(1, row("matches", "matchno", 1101).getInt("isLive"));

        MatchActivity reopened = Robolectric.buildActivity(MatchActivity.class, intent("freefire")).setup().get();
        // The list is expected to stay empty, so the wait is for the loading layout to go away
        // rather than for rows.
        await(() -> reopened.findViewById(R.id.loading_layout).getVisibility() == View.GONE);
        assertEquals(0, ((RecyclerView) reopened.findViewById(R.id.my_matches_recyclerview)).getAdapter().getItemCount());
    }
}
