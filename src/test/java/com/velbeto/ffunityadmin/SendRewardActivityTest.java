/*
 * Robolectric tests for the result matches screen and the per-match reward screen. openResults
 * starts the results screen with super_admin extras, picks the free fire chip and waits until the
 * seed's two result matches are listed. Tapping a result opens the reward screen through its
 * recorded Intent. The tests check moving a match to live and deleting it, that each chip lists
 * only its own matches, that recycled rows keep the right paid state, and that a reward is paid
 * only once. Every check is made against the server's tables.
 */
package com.velbeto.ffunityadmin;

import static com.velbeto.ffunityadmin.TestBackend.await;
import static com.velbeto.ffunityadmin.TestBackend.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import backend.BackendServer;

import com.velbeto.ffunityadmin.Activity.SendRewardActivity;
import com.velbeto.ffunityadmin.Activity.SendRewardSingleActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 16 and 17: result matches and paying their rewards. */
@RunWith(RobolectricTestRunner.class)
public class SendRewardActivityTest {
    /**
     * Set again for each test by setUp.
     */
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.fresh();
    }

    /** The dashboard's send_money screen with the free fire chip chosen and its two result matches listed. */
    private SendRewardActivity openResults() throws Exception {
        Intent intent = new Intent().putExtra("role", "super_admin").putExtra("country", "Bangladesh");
        SendRewardActivity activity = Robolectric.buildActivity(SendRewardActivity.class, intent).setup().get();
        // The chip picks the free fire results; no results are listed until a chip is tapped.
        activity.findViewById(R.id.fullmapResult).performClick();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // Waits both for the count and for the views, because the tests read views of row 0 right
        // away.
        await(() -> list.getAdapter().getItemCount() == 2 && list.getChildCount() > 0);
        return activity;
    }

    @Test
    public void resultMatchesAreListedAndMovedToLiveOrDeleted() throws Exception {
        RecyclerView list = openResults().findViewById(R.id.recyclerView);
        // The first of the two seeded results.
        assertEquals("#1021", ((TextView) list.getChildAt(0).findViewById(R.id.match_no)).getText().toString());

        list.getChildAt(0).findViewById(R.id.join_button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> ShadowToast.showedToast("Match moved to live"));
        // The row is now live and no longer a result on the server.
        assertEquals(1, row("matches", "matchno", 1021).getInt("isLive"));
        assertEquals(0, row("matches", "matchno", 1021).getInt("isResult"));

        // The view of row 0, which is rebound to the next result once the moved match leaves the
        // list.
        TextView next = list.getChildAt(0).findViewById(R.id.match_no);
        await(() -> next.getText().toString().equals("#1022"));
        list.getChildAt(0).findViewById(R.id.deletematch).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> ShadowToast.showedToast("Match deleted"));
        // The deleted match was the last result, so the list is empty.
        assertEquals(0, list.getAdapter().getItemCount());
        // Deleting removes the row from the server's table, not just a flag.
        assertNull(row("matches", "matchno", 1022));
    }

    @Test
    public void aChipListsOnlyItsOwnMatchesAndAFailureEndsTheLoading() throws Exception {
        Intent intent = new Intent().putExtra("role", "super_admin").putExtra("country", "Bangladesh");
        SendRewardActivity activity = Robolectric.buildActivity(SendRewardActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // Clash Squad has no results: the free fire page still on its way is not listed under it.
        activity.findViewById(R.id.fullmapResult).performClick();
        // Tapped straight after the free fire chip, while that page is still on its way.
        activity.findViewById(R.id.clashResult).performClick();
        await(() -> ShadowToast.showedToast("No Matches to load"));
        // Leaves time for the late free fire answer to arrive, so the check below would see it if
        // it were listed.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, list.getAdapter().getItemCount());

        // A string in place of the table makes the server fail the request.
        server.db.put("matches", "unavailable");
        activity.findViewById(R.id.fullmapResult).performClick();
        await(() -> ShadowToast.showedToast("Login failed. Please check your network or try again."));
        // The loading layout is hidden even though the request failed.
        assertEquals(View.GONE, activity.findViewById(R.id.loading_layout).getVisibility());
    }

    @Test
    public void aScrolledRowShowsItsOwnPaidState() throws Exception {
        // After the seed's two candidates, twenty paid ones, then twenty unpaid.
        JSONArray participants = server.db.getJSONArray("participants");
        // Forty copies of participant 22 with ids 100 to 139. The first twenty are paid and the
        // rest pending, so the list holds 42 rows.
        for (int i = 0; i < 40; i++) {
            participants.put(new JSONObject(row("participants", "id", 22).toString()).put("id", 100 + i)
                    .put("status", i < 20 ? "success" : "pending"));
        }
        // Opens the reward screen for match 1021 directly, as the results list would.
        SendRewardSingleActivity activity = Robolectric.buildActivity(SendRewardSingleActivity.class,
                new Intent().putExtra("matchno", 1021)).setup().get();
        RecyclerView list = activity.findViewById(R.id.sendreward_recyclerview);
        await(() -> list.getChildCount() > 0);
        // Scrolled row by row, so the rows leaving the top are reused at the bottom.
        for (int step = 0; step < 100 && list.canScrollVertically(1); step++) list.scrollBy(0, 40);
        // Position 41 is the last of the 42 rows, so the scroll reached the end.
        assertNotNull(list.findViewHolderForAdapterPosition(41));
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Rows 22 to 41 are the twenty pending copies, so every row still on screen is one of
            // them.
            assertTrue(list.getChildAdapterPosition(row) >= 22);
            // A view reused from a paid row must not keep its success icon.
            assertNull(((ImageView) row.findViewById(R.id.icon_set_success)).getDrawable());
        }
    }

    @Test
    public void payingARewardMarksTheRowDoneAndCreditsTheWalletOnce() throws Exception {
        SendRewardActivity results = openResults();
        ((RecyclerView) results.findViewById(R.id.recyclerView)).getChildAt(0).performClick();
        // The Intent started by tapping the first result, carrying that match to the reward
        // screen.
        Intent next = shadowOf(results).getNextStartedActivity();
        SendRewardSingleActivity activity = Robolectric.buildActivity(SendRewardSingleActivity.class, next).setup().get();
        RecyclerView list = activity.findViewById(R.id.sendreward_recyclerview);
        // The seeded match has two reward candidates.
        await(() -> list.getChildCount() == 2);
        View rahim = list.getChildAt(0);
        // The unpaid reward for this candidate is 90.
        assertEquals("TK 90", ((TextView) rahim.findViewById(R.id.send_unpaid)).getText().toString());
        // Not paid yet, so no success icon.
        assertNull(((ImageView) rahim.findViewById(R.id.icon_set_success)).getDrawable());
        // SumonFF's reward was paid before.
        assertNotNull(((ImageView) list.getChildAt(1).findViewById(R.id.icon_set_success)).getDrawable());

        // Tapping the row opens the confirmation for paying it.
        rahim.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> ShadowToast.showedToast("Reward transferred successfully for player: RahimFF"));
        assertNotNull(((ImageView) list.getChildAt(0).findViewById(R.id.icon_set_success)).getDrawable());
        // The seeded withdrawable balance of 200 plus the reward of 90 gives 290.
        assertEquals(200 + 90, row("users", "id", 1).getJSONObject("wallet").getInt("withdrawableamount"));
        assertEquals("success", row("participants", "id", 22).getString("status"));

        // A second payment of the same row is refused by the server.
        list.getChildAt(0).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> ShadowToast.showedToast("Error: Reward already paid"));
        // The balance is still 290, so the wallet was credited only once.
        assertEquals(200 + 90, row("users", "id", 1).getJSONObject("wallet").getInt("withdrawableamount"));
    }
}
