/*
 * Lists the reward candidates of one match and lets the admin pay each one. Each row shows a
 * 1-based serial, the player name and the won amount in TK, plus a done icon once the candidate's
 * status is "success". Tapping a row asks for confirmation, then startSendingReward posts the
 * candidate's id, user id, amount, player name and this adapter's match number to
 * transfer_reward.php through the shared Volley queue. A true "success" flag in the reply marks
 * the candidate paid and redraws the list, while any other reply or a network error only shows a
 * toast.
 */
package com.velbeto.ffunityadmin.Adapter;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.velbeto.encryptlib.StringEncryptionUtil;
import com.velbeto.ffunityadmin.Model.NativeUtils;
import com.velbeto.ffunityadmin.Model.VolleySingleton;
import com.velbeto.ffunityadmin.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class SendMoneyAdapter extends RecyclerView.Adapter<SendMoneyAdapter.SendMoneyViewHolder> {
    /**
     * Held by reference, not copied: a successful transfer sets the status on these same candidate
     * objects, so the caller's list sees the change.
     */
    List<Participants> rewardCandidateList;
    /**
     * Sent as "matchno" with every transfer made from this adapter.
     */
    int matchno;
    /**
     * Replaced by each call to startSendingReward and dismissed by whichever response callback
     * runs for that request.
     */
    ProgressDialog progressDialog;

    public SendMoneyAdapter(List<Participants> rewardCandidateList, int matchno) {
        this.rewardCandidateList = rewardCandidateList;
        this.matchno = matchno;
    }

    @NonNull
    @Override
    public SendMoneyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sendmoney_layout, parent, false);
        return new SendMoneyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SendMoneyViewHolder holder, int position) {
        // The click lambda below captures this candidate, so the dialog pays the object bound to
        // this row at bind time.
        Participants candidate = rewardCandidateList.get(position);
        holder.send_playername.setText(candidate.getPlayerName());
        // A won amount of 150, for example, shows as "TK 150".
        holder.send_unpaid.setText("TK " + candidate.getWonAmount());
        holder.slno.setText(String.valueOf(position + 1));
        // Check if status is success and set icon
        if ("success".equals(candidate.getStatus())) {
            // Status is compared against the literal, so a null status counts as unpaid instead of
            // throwing.
            holder.icon_set_success.setImageResource(R.drawable.icon_select_done);
        } else {
            // A recycled row that showed a paid candidate loses the icon.
            holder.icon_set_success.setImageDrawable(null);
        }

        // Set click listener for sending reward
        holder.itemView.setOnClickListener(v -> {
            // Only "Yes" starts a transfer, and "No" just closes the dialog with nothing sent.
            AlertDialog.Builder confirmamountsend = new AlertDialog.Builder(v.getContext());
            confirmamountsend.setMessage("Are you sure Bro ?");
            confirmamountsend.setPositiveButton("Yes", (dialogInterface, i) -> {
                // The request runs asynchronously, so the confirmation closes right away while the
                // progress dialog stays up until a reply arrives.
                startSendingReward(candidate, v);
                dialogInterface.dismiss();
            });
            confirmamountsend.setNegativeButton("No", (dialogInterface, i) -> {
                dialogInterface.dismiss();
            });
            confirmamountsend.show();

        });
    }

    /**
     * Shows a blocking progress dialog, builds the JSON body and queues the POST; the success and
     * error callbacks close the dialog, and only a true "success" flag changes the candidate.
     */
    private void startSendingReward(Participants candidate, View v) {
        progressDialog = new ProgressDialog(v.getContext());
        progressDialog.setMessage("Sending Reward....");
        // Neither back nor an outside touch closes it, so only a response callback can take it
        // down.
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        // Show progress dialog while sending reward
        progressDialog.show();
        // Send POST request to the server to transfer the reward
        String url = StringEncryptionUtil.decrypt(NativeUtils.getWebsiteURL()) + "/transfer_reward.php";
        // Create JSON object for the request body
        JSONObject jsonBody;
        // Any exception while building the body or the request lands in the catch below with a
        // toast, and no request is queued.
        try {
            jsonBody = new JSONObject();
            jsonBody.put("id", candidate.getId());
            jsonBody.put("user_id", candidate.getUserId());
            jsonBody.put("wonamount", candidate.getWonAmount());
            jsonBody.put("matchno", matchno);
            jsonBody.put("player_name", candidate.getPlayerName());
            // Send POST request using Volley
            JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, jsonBody,
                    response -> {
                        // Handle success response from the server
                        boolean success = response.optBoolean("success", false);
                        // optBoolean falls back to false, so a reply with no "success" key is
                        // handled as a failure.
                        if (success) {
                            // Handle success (e.g., update UI accordingly)
                            Toast.makeText(v.getContext(), "Reward transferred successfully for player: " + candidate.getPlayerName(), Toast.LENGTH_SHORT).show();
                            // Update status in the Participants object to "success"
                            candidate.setStatus("success");
                            // Update UI based on the new status
                            notifyDataSetChanged(); // Not the most efficient way, but it works
                            // The dialog closes only after the status change and redraw have been
                            // requested.
                            progressDialog.dismiss();
                        } else {
                            // Handle error (e.g., display error message)
                            String errorMessage = response.optString("error", "Unknown error");
                            Toast.makeText(v.getContext(), "Error: " + errorMessage, Toast.LENGTH_LONG).show();
                            progressDialog.dismiss();
                        }
                    },
                    error -> {
                        // On a timeout or HTTP failure the candidate is left unchanged, so the row
                        // can be tapped again.
                        progressDialog.dismiss();
                        // Handle error from the server
                        Toast.makeText(v.getContext(), "Network error: " + error.getMessage(), Toast.LENGTH_LONG).show();
                    }) {
                @Override
                public Map<String, String> getHeaders() {
                    // Volley calls this when it sends the request, so the API key is decrypted
                    // afresh for each transfer.
                    Map<String, String> headers = new HashMap<>();
                    headers.put("Content-Type", "application/json");
                    headers.put("API-Key", StringEncryptionUtil.decrypt(NativeUtils.getApiKey()));
                    return headers;
                }
            };

            // Every transfer goes through the app's one request queue.
            RequestQueue queue = VolleySingleton.getRequestQueue(v.getContext());
            queue.add(request);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(v.getContext(), "Error creating JSON Data", Toast.LENGTH_SHORT).show();

        }
    }

    @Override
    public int getItemCount() {
        // The row count follows the shared list's current size.
        return rewardCandidateList.size();
    }

    /**
     * Looks up the row's views once so that binding only sets text and the icon.
     */
    public class SendMoneyViewHolder extends RecyclerView.ViewHolder {
        private TextView send_playername, send_unpaid, slno;
        private ImageView icon_set_success;

        public SendMoneyViewHolder(@NonNull View itemView) {
            super(itemView);
            send_playername = itemView.findViewById(R.id.send_playername);
            send_unpaid = itemView.findViewById(R.id.send_unpaid);
            slno = itemView.findViewById(R.id.send_sno);
            icon_set_success = itemView.findViewById(R.id.icon_set_success);
        }
    }
}
