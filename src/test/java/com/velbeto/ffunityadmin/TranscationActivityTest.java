/*
 * Robolectric test that opens the transaction screen as super_admin and checks that the three
 * seeded add-money transactions are listed with their fields, and that each row's accept button is
 * hidden.
 */
package com.velbeto.ffunityadmin;

import static com.velbeto.ffunityadmin.TestBackend.await;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velbeto.ffunityadmin.Activity.TranscationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h900dp")
public class TranscationActivityTest {
    @Test
    public void listsTheAddMoneyTransactions() throws Exception {
        // Resets the seed; the returned server is not needed here.
        TestBackend.fresh();
        TranscationActivity activity = Robolectric.buildActivity(TranscationActivity.class,
                new Intent().putExtra("role", "super_admin")).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // Waits until all three seeded transactions are laid out.
        await(() -> list.getChildCount() == 3);
        String[] shown = {"A2000 bkash 1 510 verified", "A2001 bkash 1 200 pending", "A2002 nagad 2 100 pending"};
        for (int i = 0; i < shown.length; i++) {
            View row = list.getChildAt(i);
            String text = "";
            // Joins the five fields with spaces; the trim removes the leading space, so the first
            // row gives the first string in shown.
            for (int id : new int[]{R.id.txnid, R.id.txnmethod, R.id.user_uid, R.id.bkash_amount, R.id.bkash_status}) {
                text += " " + ((TextView) row.findViewById(id)).getText();
            }
            assertEquals(shown[i], text.trim());
            // Every listed row has its accept button hidden, including the pending ones.
            assertEquals(View.GONE, row.findViewById(R.id.accept_id).getVisibility());
        }
    }
}
