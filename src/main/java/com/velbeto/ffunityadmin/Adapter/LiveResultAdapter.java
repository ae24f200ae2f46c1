/*
 * Lists the participants of one match and lets an admin enter each player's result. A row's save
 * button opens a dialog with a kill-count spinner and placement checkboxes. On "Yes",
 * calculateReward turns the checked placement into a prize, and kills times perkill are added to
 * it. The participant object is then updated in memory and redrawn, and sendResultToServer posts
 * the result to the update endpoint through the shared Volley queue. calculateReward also sets the
 * winner field that sendResultToServer reads, so these two calls must stay in that order.
 */
package com.velbeto.ffunityadmin.Adapter;

import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.velbeto.encryptlib.StringEncryptionUtil;
import com.velbeto.ffunityadmin.Model.NativeUtils;
import com.velbeto.ffunityadmin.Model.VolleySingleton;
import com.velbeto.ffunityadmin.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class LiveResultAdapter extends RecyclerView.Adapter<LiveResultAdapter.LiveResultViewHolder> {

    /**
     * Built once, at class load, from the base URL returned by NativeUtils plus the endpoint path.
     */
    private static final String UPDATE_URL = StringEncryptionUtil.decrypt(NativeUtils.getWebsiteURL()) + "/update_result.php";
    private List<ParticipantsClass> participantsClassList;
    private int matchId;
    private int first, second, third, fourth, fifth, perkill, entryfee;
    /**
     * Written by calculateReward and read by sendResultToServer. It is shared by all rows, so it
     * holds only the flag from the most recent confirmed dialog.
     */
    private int winner = 0;
    private String matchtype;
    private String role;

    /**
     * The five prize amounts are divided per player in calculateReward. perkill is paid per kill,
     * and entryfee is the amount returned on a refund.
     */
    public LiveResultAdapter(List<ParticipantsClass> participantsClassList,int matchno, String match_type, int first, int second, int third, int fourth, int fifth, int perkill, int entryfee, String adminRole) {
        this.participantsClassList = participantsClassList;
        matchId = matchno;
        matchtype = match_type;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
        this.fifth = fifth;
        this.perkill = perkill;
        this.entryfee = entryfee;
        role = adminRole;
    }

    @Override
    public LiveResultViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.live_result_update, parent, false);
        return new LiveResultViewHolder(view);
    }

    @Override
    public void onBindViewHolder(LiveResultViewHolder holder, int position) {
        ParticipantsClass participantsClass = participantsClassList.get(position);
        holder.pubgid.setText(participantsClass.playerName);
        // Shows the amounts last stored in the participant object, so a saved result appears right
        // after notifyDataSetChanged, even before the server answers.
        holder.total_prize_count.setText(String.valueOf(participantsClass.wonAmount) + " TK");
        holder.total_kill_count.setText(String.valueOf(participantsClass.totalKill) + " Kills");
        holder.winner_position.setText(String.valueOf(participantsClass.serial));
        holder.sl_no.setText(String.valueOf(position + 1));

        // A save in this adapter sets status to "progress", so done_ornot marks rows already
        // updated. status must not be null, or equals throws.
        if (participantsClass.status.equals("progress")) {
            holder.done_ornot.setVisibility(View.VISIBLE);
        }else{
            holder.done_ornot.setVisibility(View.GONE);
        }

        holder.live_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(view.getContext(),String.valueOf(perkill),Toast.LENGTH_SHORT).show();
                AlertDialog.Builder dialog = new AlertDialog.Builder(view.getContext());
                dialog.setTitle(participantsClass.playerName);

                LayoutInflater layoutInflater = LayoutInflater.from(view.getContext());
                View register_layout = layoutInflater.inflate(R.layout.update_result_view, null);

                Spinner kill_count = register_layout.findViewById(R.id.kill_spinner);
                // Entries come from R.array.kill. They are parsed as int when saving, so each
                // entry must be a plain integer string.
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(view.getContext(), android.R.layout.simple_spinner_item, view.getResources().getStringArray(R.array.kill));
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                kill_count.setAdapter(adapter);

                CheckBox winnercheckbox = register_layout.findViewById(R.id.winner_checkbox);
                EditText playerposition = register_layout.findViewById(R.id.position);
                CheckBox first_runner = register_layout.findViewById(R.id.first_runner_checkbox);
                CheckBox second_runner = register_layout.findViewById(R.id.second_runner_checkbox);
                CheckBox refund_checkbox = register_layout.findViewById(R.id.refund_checkbox);
                CheckBox third_checkbox = register_layout.findViewById(R.id.third_runner_checkbox);
                CheckBox fourth_checkbox = register_layout.findViewById(R.id.fourth_runner_checkbox);

                playerposition.setText(String.valueOf(participantsClass.serial));

                dialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The checkboxes can all be checked at once. calculateReward uses the
                        // first checked one, in this order: winner, first runner, second, third,
                        // fourth, refund.
                        int rewardAmount = calculateReward(matchtype, winnercheckbox.isChecked(), first_runner.isChecked(), second_runner.isChecked(), third_checkbox.isChecked(), fourth_checkbox.isChecked(), refund_checkbox.isChecked());
                        int killcount = Integer.parseInt(kill_count.getSelectedItem().toString());
                        // For example, a reward of 250 plus 3 kills at a perkill of 10 gives 250 +
                        // 30 = 280 as myfinalamount.
                        int mykill = killcount * perkill;
                        int myfinalamount = rewardAmount + mykill;
                        participantsClass.wonAmount = myfinalamount;
                        participantsClass.totalKill = killcount;
                        participantsClass.status = "progress";
                        // Redraws every row, including this one with its new amount, kill count
                        // and "progress" marker.
                        notifyDataSetChanged();
                        // Must run after calculateReward, so the winner field sent matches this
                        // dialog's choice.
                        sendResultToServer(participantsClass.userId, participantsClass.matchno,myfinalamount, killcount, participantsClass.playerName, view);
                    }
                });
                dialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                });
                dialog.setView(register_layout);
                dialog.show();
            }
        });
    }

    /**
     * Returns the prize for the first checked placement, split by team size. Integer division
     * drops any remainder. With nothing checked the reward is 0, so only kill money is paid.
     */
    private int calculateReward(String matchtype, boolean isWinner, boolean isFirstRunner, boolean isSecondRunner, boolean isThirdRunner, boolean isFourthRunner, boolean isRefund) {
        int reward = 0;
        int divisor = 1; // Default divisor

        // Match types are compared ignoring case. Any type other than duo or squad, including
        // null, keeps the divisor at 1.
        if ("duo".equalsIgnoreCase(matchtype)) {
            divisor = 2;
        } else if ("squad".equalsIgnoreCase(matchtype)) {
            divisor = 4;
        }

        // Only the winner box sets winner to 1; every other branch resets it to 0. For example,
        // first = 1000 in a squad gives 1000 / 4 = 250, and 1001 also gives 250.
        if (isWinner) {
            reward = first / divisor;
            winner = 1;
        } else if (isFirstRunner) {
            reward = second / divisor;
            winner = 0;
        } else if (isSecondRunner) {
            reward = third / divisor;
            winner = 0;
        } else if (isThirdRunner) {
            reward = fourth / divisor;
            winner = 0;
        } else if (isFourthRunner) {
            reward = fifth / divisor;
            winner = 0;
        } else if (isRefund) {
            reward = entryfee;
            winner = 0;
        } else {
            winner = 0;
        }
        return reward;
    }

    /**
     * Posts one participant's result. The winner flag comes from the shared field, not from a
     * parameter. Toasts use the clicked row view's context. If building the body throws, the catch
     * below only prints the trace and nothing is queued.
     */
    private void sendResultToServer(int userId, int matchno, int rewardAmount, int killcount, String playerName, View view) {
        try {
            JSONObject jsonBody = new JSONObject();
            jsonBody.put("user_id", userId);
            jsonBody.put("matchno", matchno);
            jsonBody.put("player_name", playerName);
            jsonBody.put("wonAmount", rewardAmount);
            jsonBody.put("totalKill", killcount);
            jsonBody.put("winner", winner);

            JsonObjectRequest request = new JsonObjectRequest(
                    Request.Method.POST,
                    UPDATE_URL,
                    jsonBody,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            // A response without "success" counts as failure. The server's "error"
                            // field is shown, or "Unknown error" if it is absent.
                            if (response.optBoolean("success", false)) {
                                Toast.makeText(view.getContext(), "Record updated successfully", Toast.LENGTH_SHORT).show();
                            } else {
                                String errorMessage = response.optString("error", "Unknown error");
                                Toast.makeText(view.getContext(), "Error: " + errorMessage, Toast.LENGTH_LONG).show();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Toast.makeText(view.getContext(), "Network error: " + error.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
            ) {
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<>();
                    headers.put("Content-Type", "application/json");
                    // Unlike the URL, the API key is decrypted again each time the headers are
                    // built.
                    headers.put("API-Key", StringEncryptionUtil.decrypt(NativeUtils.getApiKey()));
                    return headers;
                }
            };
            VolleySingleton.getRequestQueue(view.getContext()).add(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return participantsClassList.size();
    }

    /**
     * A non-static inner class, so each holder keeps a reference to its adapter.
     */
    public class LiveResultViewHolder extends RecyclerView.ViewHolder {
        private TextView pubgid, total_kill_count, total_prize_count, winner_position, done_ornot, sl_no;
        private Button live_save;

        public LiveResultViewHolder(View itemView) {
            super(itemView);
            pubgid = itemView.findViewById(R.id.pubgid);
            total_kill_count = itemView.findViewById(R.id.total_kill_count);
            total_prize_count = itemView.findViewById(R.id.total_prizemoney);
            live_save = itemView.findViewById(R.id.live_save);
            winner_position = itemView.findViewById(R.id.winner_position);
            done_ornot = itemView.findViewById(R.id.done_ornot);
            sl_no = itemView.findViewById(R.id.sl_no);
        }
    }
}
