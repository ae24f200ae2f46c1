/*
 * Robolectric tests for the match details screen. Each one reaches the screen the way the app
 * does: it taps the first row of the freefire match list and builds the details activity from the
 * Intent that tap started. The tests check the shown match, its participants and the rules, then
 * the room id dialog, renaming a participant and cancelling a registration, each against the
 * server's tables.
 */
package com.velbeto.ffunityadmin;

import static com.velbeto.ffunityadmin.TestBackend.await;
import static com.velbeto.ffunityadmin.TestBackend.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import backend.BackendServer;

import com.velbeto.ffunityadmin.Activity.MatchDetails;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MatchDetailsTest {
    private BackendServer server;
    /**
     * The details activity built by setUp from the list's Intent.
     */
    private MatchDetails details;
    /**
     * The participant list of that activity; it holds the two seeded participants once setUp
     * returns.
     */
    private RecyclerView participants;

    /** Taps the seeded freefire match in its list, opens the details it starts and waits for the participants. */
    @Before
    public void setUp() throws Exception {
        server = TestBackend.fresh();
        // Reuses the list test's helper, which waits until the seeded match's row is bound.
        RecyclerView list = MatchActivityTest.open("freefire");
        list.getChildAt(0).performClick();
        // Robolectric records the Intent the tap started instead of launching it, so the details
        // get exactly the extras the list passes.
        Intent next = shadowOf((Activity) list.getContext()).getNextStartedActivity();
        details = Robolectric.buildActivity(MatchDetails.class, next).setup().get();
        participants = details.findViewById(R.id.details_recyclerview);
        // The seeded match has two participants, and both rows must be laid out before any test
        // starts.
        await(() -> participants.getChildCount() == 2);
    }

    private String text(int id) {
        return ((TextView) details.findViewById(id)).getText().toString();
    }

    private String name(int row) {
        return ((TextView) participants.getChildAt(row).findViewById(R.id.pubgid)).getText().toString();
    }

    @Test
    public void showsTheMatchItsParticipantsAndTheRules() throws Exception {
        assertEquals("Free Fire Solo Evening", text(R.id.ms_match_title));
        assertEquals("Solo", text(R.id.ms_type));
        assertEquals("Bermuda", text(R.id.ms_map));
        assertEquals("10 TK", text(R.id.ms_entryfee));
        assertEquals("RahimFF", name(0));
        assertEquals("KarimFF", name(1));
        // The rules come from a separate request, so the test waits for text before comparing.
        await(() -> text(R.id.htmlView).length() > 0);
        // Each rule text goes on its own line.
        assertEquals("Full map rules\nNo hacks or emulators.", text(R.id.htmlView));

        // Every rule of the game type is shown, not only the last.
        server.db.getJSONArray("rules").put(new JSONObject(row("rules", "id", 1).toString()).put("id", 7).put("rule_text", "Be on time."));
        // A new screen started with the same Intent fetches the rules again, this time with three
        // entries.
        MatchDetails again = Robolectric.buildActivity(MatchDetails.class, details.getIntent()).setup().get();
        TextView rules = again.findViewById(R.id.htmlView);
        await(() -> rules.getText().length() > 0);
        assertEquals("Full map rules\nNo hacks or emulators.\nBe on time.", rules.getText().toString());
    }

    @Test
    public void savesTheRoomIdAndRefusesAnEmptyOne() throws Exception {
        details.findViewById(R.id.create_roomid).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Both fields are still empty.
        dialog.findViewById(R.id.update_id).performClick();
        assertEquals("Please Fill All Details", ShadowToast.getTextOfLatestToast());
        // The empty input is refused before any request is sent.
        assertNull(server.calls.get("update_match_with_notifications"));

        ((EditText) dialog.findViewById(R.id.edt_roomid)).setText("778899");
        ((EditText) dialog.findViewById(R.id.edit_password)).setText("ff123");
        dialog.findViewById(R.id.update_id).performClick();
        // The dialog closes only after a successful answer.
        await(() -> !dialog.isShowing());
        // The screen shows the saved values in one line.
        assertEquals("ROOM ID: 778899 PASSWORD: ff123", text(R.id.roomid_password));
        assertEquals("778899", row("matches", "matchno", 1001).getString("roomid"));
        assertEquals("ff123", row("matches", "matchno", 1001).getString("password"));
    }

    @Test
    public void renamesAParticipantAndRefusesABlankName() throws Exception {
        // Tapping a participant opens the rename dialog with the current name filled in.
        participants.getChildAt(0).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText name = dialog.findViewById(R.id.player_name);
        assertEquals("RahimFF", name.getText().toString());
        // A name made only of spaces counts as blank, so it is refused like an empty one.
        name.setText("   ");
        dialog.findViewById(R.id.id_change_player).performClick();
        assertEquals("Khali Rakha Jabena", ShadowToast.getTextOfLatestToast());
        assertNull(server.calls.get("player_name_change"));

        name.setText("RahimPro");
        dialog.findViewById(R.id.id_change_player).performClick();
        await(() -> !dialog.isShowing());
        assertEquals("RahimPro", row("participants", "id", 1).getString("player_name"));
        // The row is rebound with the new name once the list reloads.
        await(() -> name(0).equals("RahimPro"));
    }

    @Test
    public void cancellingARegistrationRemovesTheRowAndFreesTheSpot() throws Exception {
        // Deletes the second participant and keeps the first.
        participants.getChildAt(1).findViewById(R.id.delte_participants).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> ShadowToast.showedToast("Participant removed successfully"));
        await(() -> participants.getChildCount() == 1);
        assertEquals("RahimFF", name(0));
        assertNull(row("participants", "id", 2));
        // The joined count drops from the seed's 2 to 1 as the spot is freed.
        assertEquals(1, row("matches", "matchno", 1001).getInt("joined"));
        // The confirmation dialog does not stay open after the removal.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
