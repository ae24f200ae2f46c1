/*
 * Lists matches as cards that an admin can open or move on. Each bind fills the card from a Match,
 * hides the player-count views and relabels the join button "Move to Match". Confirming that
 * button calls moveToResult, which posts isLive 0 for the match number and, when a response
 * arrives, removes that match from resultList. Tapping the card itself opens LiveSingleActivity
 * with the match's fields and the adapter's role as extras.
 */
package com.velbeto.ffunityadmin.Adapter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.material.button.MaterialButton;
import com.velbeto.encryptlib.StringEncryptionUtil;
import com.velbeto.ffunityadmin.Activity.LiveSingleActivity;
import com.velbeto.ffunityadmin.Model.NativeUtils;
import com.velbeto.ffunityadmin.Model.VolleySingleton;
import com.velbeto.ffunityadmin.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ResultAdapter extends RecyclerView.Adapter<ResultAdapter.ResultViewHolder> {
    /**
     * The caller's list, kept by reference; moveToResult removes matches from it.
     */
    private List<Match> resultList;
    /**
     * Not used when binding; it is only passed on to LiveSingleActivity as the "role" extra.
     */
    private String role;

    public ResultAdapter(List<Match> matchList, String role) {
        this.resultList = matchList;
        this.role = role;
    }

    @NonNull
    @Override
    public ResultViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.match_item, parent, false);
        return new ResultViewHolder(view);
    }

    @SuppressLint({"RecyclerView", "SetTextI18n"})
    @Override
    public void onBindViewHolder(@NonNull ResultViewHolder holder, @SuppressLint("RecyclerView") int position) {
        Match match = resultList.get(position);

        holder.title.setText(match.matchTitle);
        holder.timeanddate.setText(match.date + " at " + match.time);
        holder.matchmap.setText(match.map);
        holder.entryfee.setText(String.valueOf(match.matchEntryFee));
        holder.perkill.setText(String.valueOf(match.perKill));
        // These views belong to the shared match_item layout and are hidden on every bind, so the
        // card shows no player count or spots.
        holder.playerprogress.setVisibility(View.GONE);
        holder.spotsleft.setVisibility(View.GONE);
        holder.playerjoined.setVisibility(View.GONE);
        holder.joinbutton.setText("Move to Match");
        holder.entrytype.setText(match.matchType);
        // Only the exact string "Bangladesh" gets the TK suffix. Any other value, including one in
        // different case, gets INR, so a winPrize of 500 shows as "500 TK" or "500 INR".
        if (match.country.equals("Bangladesh")) {
            holder.winprize.setText(String.valueOf(match.winPrize) + " TK");
        } else {
            holder.winprize.setText(String.valueOf(match.winPrize) + " INR");
        }
        // The match number is shown with a leading hash, so 42 becomes "#42".
        holder.matchno.setText("#" + String.valueOf(match.matchno));

        holder.joinbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The confirmation cannot be dismissed by tapping outside it. Only "Yes" starts
                // the request; "No" just closes it.
                AlertDialog.Builder alertomove = new AlertDialog.Builder(view.getContext());
                alertomove.setMessage("Are you sure ?");
                alertomove.setCancelable(false);
                alertomove.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The match's row is looked up and removed once the server responds.
                        moveToResult(match.matchno, match, view);
                    }
                });
                alertomove.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
                alertomove.show();

            }
        });

        // gametype values 0 to 5 each pick one game icon. For any other value this bind does not
        // set the image at all.
        if (match.gametype == 0) {
            holder.imagematch.setImageDrawable(ContextCompat.getDrawable(holder.itemView.getContext(),
                    R.drawable.freefire));
        } else if (match.gametype == 1) {
            holder.imagematch.setImageDrawable(ContextCompat.getDrawable(holder.itemView.getContext(),
                    R.drawable.pubg_ic));
        } else if (match.gametype == 2) {
            holder.imagematch.setImageDrawable(ContextCompat.getDrawable(holder.itemView.getContext(), R.drawable.clashsquad));
        } else if (match.gametype == 3) {
            holder.imagematch.setImageDrawable(ContextCompat.getDrawable(holder.itemView.getContext(), R.drawable.pubg_tdm));
        } else if (match.gametype == 4) {
            holder.imagematch.setImageDrawable(ContextCompat.getDrawable(holder.itemView.getContext(), R.drawable.efootlbal));
        } else if (match.gametype == 5) {
            holder.imagematch.setImageDrawable(ContextCompat.getDrawable(holder.itemView.getContext(), R.drawable.tournamenticon));
        }

        // Tapping anywhere on the card's layout, rather than on the button, opens the match
        // screen.
        holder.match_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each value the next screen reads travels as an extra under these keys; the match
                // number goes under "id".
                Intent updatetoresult = new Intent(view.getContext(), LiveSingleActivity.class);
                updatetoresult.putExtra("id", match.matchno);
                updatetoresult.putExtra("entryfee", match.matchEntryFee);
                updatetoresult.putExtra("perkill", match.perKill);
                updatetoresult.putExtra("first", match.first);
                updatetoresult.putExtra("second", match.second);
                updatetoresult.putExtra("third", match.third);
                updatetoresult.putExtra("fourth", match.fourth);
                updatetoresult.putExtra("fifth", match.fifth);
                updatetoresult.putExtra("matchtype", match.matchType);
                updatetoresult.putExtra("matchtitle", match.matchTitle);
                updatetoresult.putExtra("time", match.time);
                updatetoresult.putExtra("date", match.date);
                updatetoresult.putExtra("winprize", match.winPrize);
                updatetoresult.putExtra("role", role);
                view.getContext().startActivity(updatetoresult);
            }
        });


    }

    /**
     * Posts "matchno" and an "isLive" of 0 as JSON to update_live_status.php with an API key and a
     * JSON content-type header. On a Volley error the list is left untouched. The clicked view
     * serves only as the context for the queue and the toasts.
     */
    private void moveToResult(int matchno, Match match, View view) {
        String url = StringEncryptionUtil.decrypt(NativeUtils.getWebsiteURL()) + "/update_live_status.php";

        JSONObject requestBody = new JSONObject();
        try {
            requestBody.put("matchno", matchno);
            requestBody.put("isLive", 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.POST,
                url,
                requestBody,
                response -> {
                    // Any response that reaches this listener removes the row; the body is not
                    // checked for a success flag. The row is looked up now: an earlier move may
                    // have removed a row above it since the confirmation.
                    int position = resultList.indexOf(match);
                    // A negative index means the match is already gone from the list, so nothing
                    // is removed, but the toast still shows.
                    if (position >= 0) {
                        resultList.remove(position);
                        notifyItemRemoved(position);
                        // Rebinds the rows after the removed one. For example, removing index 1 of
                        // 4 rebinds the rows now at indexes 1 and 2.
                        notifyItemRangeChanged(position, resultList.size());
                    }
                    Toast.makeText(view.getContext(), "Match moved to live", Toast.LENGTH_SHORT).show();
                },
                error -> {
                    // A failure leaves the row in place, so the user can tap Move to Match again.
                    Toast.makeText(view.getContext(), "Failed to move match to live", Toast.LENGTH_SHORT).show();
                    error.printStackTrace();
                }) {
            @Override
            public Map<String, String> getHeaders() {
                // A new header map is built for each send, and decrypt is called for the key each
                // time instead of caching it.
                Map<String, String> headers = new HashMap<>();
                headers.put("API-Key", StringEncryptionUtil.decrypt(NativeUtils.getApiKey()));
                headers.put("Content-Type", "application/json");
                return headers;
            }
        };

        // The move goes through the app's one request queue.
        RequestQueue requestQueue = VolleySingleton.getRequestQueue(view.getContext());
        requestQueue.add(jsonObjectRequest);
    }

    @Override
    public int getItemCount() {
        return resultList.size();
    }

    /**
     * This is a non-static inner class, so each holder keeps a reference to its adapter. The
     * constructor looks up the card views that onBindViewHolder sets.
     */
    public class ResultViewHolder extends RecyclerView.ViewHolder {
        private TextView title, timeanddate, winprize, entrytype, entryfee, perkill,
                matchmap, spotsleft, playerjoined, timer_id, starting_text,matchno;
        private ProgressBar playerprogress;
        private ImageView imagematch;
        private MaterialButton joinbutton;
        private LinearLayout match_layout;
        private CountDownTimer countDownTimer;

        public ResultViewHolder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.match_title);
            timeanddate = itemView.findViewById(R.id.match_time);
            winprize = itemView.findViewById(R.id.win_prize);
            entrytype = itemView.findViewById(R.id.board_type);
            entryfee = itemView.findViewById(R.id.entry_fee);
            perkill = itemView.findViewById(R.id.perkill);
            matchmap = itemView.findViewById(R.id.map_type);
            spotsleft = itemView.findViewById(R.id.spots);
            playerjoined = itemView.findViewById(R.id.playercount);
            playerprogress = itemView.findViewById(R.id.playerprogress);
            imagematch = itemView.findViewById(R.id.imagematch);
            joinbutton = itemView.findViewById(R.id.join_button);
            match_layout = itemView.findViewById(R.id.match_layout);
            matchno=itemView.findViewById(R.id.match_no);

        }
    }


}
