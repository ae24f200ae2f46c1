/*
 * Shows match records as cards and lets an admin open or close a match's registration, move a
 * match to live, or open its details screen. onBindViewHolder fills each card from a Match and
 * attaches three click handlers. The registration and live handlers first ask for confirmation in
 * a dialog, then call startclosingmethod or moveToLive. Those methods POST a small JSON body
 * through the shared Volley queue with an API-Key header, and on a response they change matchList
 * in place and notify the adapter. setupCountdown cancels a holder's earlier timer before it
 * starts a new one, so each holder runs at most one timer.
 */
package com.velbeto.ffunityadmin.Adapter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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
import com.velbeto.ffunityadmin.Activity.MatchActivity;
import com.velbeto.ffunityadmin.Activity.MatchDetails;
import com.velbeto.ffunityadmin.Model.NativeUtils;
import com.velbeto.ffunityadmin.Model.VolleySingleton;
import com.velbeto.ffunityadmin.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MatchAdapter extends RecyclerView.Adapter<MatchAdapter.MatchViewHolder> {

    /**
     * The caller's list itself, not a copy, since the constructor stores the reference.
     * startclosingmethod flips registration flags in it, moveToLive removes entries from it, and
     * getItemCount reads its size, so the caller sees every one of these changes.
     */
    private List<Match> matchList;
    private final MatchActivity matchActivity;
    /**
     * type and role are only forwarded, unchanged, as extras in the MatchDetails intent.
     */
    private String type;
    private String role;
    /**
     * Parses the string that setupCountdown builds as date + " " + time, so date must look like
     * yyyy-MM-dd and time like HH:mm:ss. A time without seconds throws ParseException and the row
     * shows Invalid Time.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

    public MatchAdapter(List<Match> matchList, MatchActivity matchActivity, String type,String role) {
        this.matchList = matchList;
        this.matchActivity = matchActivity;
        this.type = type;
        this.role = role;
    }

    @NonNull
    @Override
    public MatchViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is passed
        // only so the layout params resolve.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.match_item, parent, false);
        return new MatchViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MatchViewHolder holder, int position) {
        Match match = matchList.get(position);
        holder.title.setText(match.matchTitle);
        holder.winprize.setText(String.valueOf(match.winPrize)+" TK");
        holder.timeanddate.setText(match.date+ " at "+match.time);
        holder.matchmap.setText(match.map);
        holder.entryfee.setText(match.matchEntryFee+" TK");
        holder.perkill.setText(String.valueOf(match.perKill)+" TK");
        holder.entrytype.setText(match.matchType);

        // For example, limitPlayers 48 and joined 45 give "Only 3 spots are left", "45/48", and a
        // bar at 45 of a maximum of 48.
        int availableslots = match.limitPlayers - match.joined;
        holder.spotsleft.setText("Only "+availableslots+" spots are left");
        holder.playerjoined.setText(match.joined+"/"+match.limitPlayers);
        holder.playerprogress.setMax(match.limitPlayers);
        holder.playerprogress.setProgress(match.joined);

        holder.match_no.setText("#"+String.valueOf(match.matchno));

        // Set on every bind because holders are reused, so a recycled row can't keep an earlier
        // visibility.
        holder.closeregistration.setVisibility(View.VISIBLE);

        setMatchImage(holder, match.gametype);

        // The label names the action, not the state: an open match offers Close Registration.
        if (match.registration){
            holder.closeregistration.setText("Close Registration");
        } else {
            holder.closeregistration.setText("Open Registration");
        }

        holder.closeregistration.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Built from the clicked view's context, so the dialog belongs to the activity
                // that hosts the list.
                AlertDialog.Builder alertclose = new AlertDialog.Builder(view.getContext());

                alertclose.setMessage("Are you sure ?");
                alertclose.setCancelable(false);
                alertclose.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Toggle registration status
                        if (match.registration) {
                            // 0 asks the server to close registration and 1 to open it. The label
                            // flips right away, before the server answers. On success or failure
                            // the whole list is rebound from match.registration.
                            startclosingmethod(match.matchno, 0, view);
                            dialogInterface.dismiss();
                            holder.closeregistration.setText("Open Registration");
                        } else {
                            startclosingmethod(match.matchno, 1, view);
                            dialogInterface.dismiss();
                            holder.closeregistration.setText("Close Registration");
                        }

                    }
                });
                alertclose.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
                alertclose.show();
            }
        });

        // The join button is the move-to-live action here. The Yes handler doesn't call dismiss
        // because an AlertDialog closes itself when one of its buttons is pressed.
        holder.joinbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder alertomove = new AlertDialog.Builder(view.getContext());
                alertomove.setMessage("Are you sure ?");
                alertomove.setCancelable(false);
                alertomove.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        moveToLive(match.matchno, match, view);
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

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String message = "";
                // message stays empty unless both roomId and password are set, and it is passed on
                // as the roomid extra either way.
                if (match.roomId != null && match.password != null) {
                    // Log the room ID
                    Log.d("MatchAdapter", "Showing Room ID: " + match.roomId);

                    // Show the room ID and password in a toast
                    message = "Room ID: " + match.roomId + "Password: " + match.password;
                    Toast.makeText(view.getContext(), message, Toast.LENGTH_LONG).show();
                }
                // The extra keys below must match what MatchDetails reads; renaming one here
                // breaks that screen without any error at compile time.
                Intent intenttomatchdetails = new Intent(view.getContext(), MatchDetails.class);

                intenttomatchdetails.putExtra("Title",match.matchTitle);
                intenttomatchdetails.putExtra("entry",match.matchEntryFee);
                intenttomatchdetails.putExtra("perkill",match.perKill);
                intenttomatchdetails.putExtra("map",match.map);
                intenttomatchdetails.putExtra("matchno",match.matchno);
                intenttomatchdetails.putExtra("type",type);
                intenttomatchdetails.putExtra("version",match.version);
                intenttomatchdetails.putExtra("winprize",match.winPrize);
                intenttomatchdetails.putExtra("entrytype",match.matchType);
                intenttomatchdetails.putExtra("roomid",message);
                intenttomatchdetails.putExtra("timeanddate",match.date+"at "+match.time);
                intenttomatchdetails.putExtra("role",role);

                view.getContext().startActivity(intenttomatchdetails);


            }
        });




    }

    /**
     * Asks the server to set registration to 0 (closed) or 1 (open) for matchno. On success it
     * updates the first list entry with that matchno and rebinds every row, so every label follows
     * match.registration again. On failure it changes nothing and still rebinds, which undoes the
     * label that the dialog flipped early.
     */
    private void startclosingmethod(int matchno,int registration,View view){
        // The base address comes from NativeUtils and is decrypted on each call; only the endpoint
        // path is fixed here.
        String url = StringEncryptionUtil.decrypt(NativeUtils.getWebsiteURL())+"/registration_update.php";

        JSONObject requestBody = new JSONObject();
        try {
            requestBody.put("matchno", matchno);
            requestBody.put("registration", registration); // 0 for closing, 1 for opening
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, requestBody,
                response -> {
                    // Update the registration status in the match list and refresh the UI
                    for (Match match : matchList) {
                        // matchno is treated as unique: the loop stops at the first hit, and if no
                        // entry matches, no flag changes but the list is still rebound.
                        if (match.matchno == matchno) {
                            match.registration = registration == 1; // Update status
                            break;
                        }
                    }
                    notifyDataSetChanged(); // Refresh RecyclerView
                    Toast.makeText(view.getContext(), registration == 1 ? "Registration opened successfully" : "Registration closed successfully", Toast.LENGTH_SHORT).show();
                },
                error -> {
                    // On error, show a message to the user, and the unchanged state again
                    notifyDataSetChanged();
                    Toast.makeText(view.getContext(), "Failed to update registration status", Toast.LENGTH_SHORT).show();
                    error.printStackTrace();
                }) {
            // Volley calls this each time it sends the request, so the key is decrypted again for
            // each request rather than stored.
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("API-Key", StringEncryptionUtil.decrypt(NativeUtils.getApiKey()));
                headers.put("Content-Type", "application/json");
                return headers;
            }
        };

        // The queue is shared through VolleySingleton. Volley delivers the callbacks above on the
        // main thread, which is why they may touch the adapter and show toasts directly.
        RequestQueue requestQueue = VolleySingleton.getRequestQueue(view.getContext());
        requestQueue.add(jsonObjectRequest);
    }
    /**
     * Sends isLive=1 for the match. On success the match's row is removed from this list, and
     * the rows after it are rebound.
     */
    private void moveToLive(int matchno,Match match,View view){
        // Same base address and header scheme as startclosingmethod, with a different endpoint
        // path.
        String url = StringEncryptionUtil.decrypt(NativeUtils.getWebsiteURL())+"/update_live_status.php";

        // JSON data to send
        JSONObject requestBody = new JSONObject();
        try {
            requestBody.put("matchno", matchno);          // Match ID
            requestBody.put("isLive", 1);                 // isLive set to 1 (live)
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Prepare JSON request with headers
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, requestBody,
                response -> {
                    // On success. The row is looked up now: an earlier move may have removed a
                    // row above it since the confirmation.
                    int position = matchList.indexOf(match);
                    // indexOf finds the entry by Match.equals and returns -1 if it is already
                    // gone, for example after a repeated success for the same match; the list is
                    // then left unchanged.
                    if (position >= 0) {
                        matchList.remove(position);
                        notifyItemRemoved(position);
                        // Rebinds the rows from the removed slot onward, which now hold the
                        // entries that were shifted up.
                        notifyItemRangeChanged(position, matchList.size());
                    }

                    // Show a success message
                    Toast.makeText(view.getContext(), "Match moved to live", Toast.LENGTH_SHORT).show();

                },
                error -> {
                    // The list is left unchanged on failure, so the row stays where it was.
                    Toast.makeText(view.getContext(), "Failed to move match to live", Toast.LENGTH_SHORT).show();
                    error.printStackTrace();
                }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("API-Key", StringEncryptionUtil.decrypt(NativeUtils.getApiKey()));
                headers.put("Content-Type", "application/json");
                return headers;
            }
        };

        // Add request to the RequestQueue
        RequestQueue requestQueue = VolleySingleton.getRequestQueue(view.getContext());
        requestQueue.add(jsonObjectRequest);
    }



    @Override
    public int getItemCount() {
        return matchList.size();
    }

    /**
     * Looks up the row's views once per holder, so each bind only sets values.
     */
    public class MatchViewHolder extends RecyclerView.ViewHolder {
        private TextView title, timeanddate, winprize, entrytype, entryfee, perkill, matchmap, spotsleft, playerjoined,match_no;
        private ProgressBar playerprogress;
        private ImageView imagematch;
        private LinearLayout total_prize_layout, room_details_newbutton, total_prize_details, timer_layout;
        private MaterialButton joinbutton;
        private TextView timer_id, starting_text;
        private Button closeregistration;
        /**
         * Kept per holder so that a later setupCountdown on the same recycled row can cancel the
         * earlier timer.
         */
        private CountDownTimer countDownTimer;

        public MatchViewHolder(@NonNull View itemView) {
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
            match_no = itemView.findViewById(R.id.match_no);
            closeregistration = itemView.findViewById(R.id.close_registration);

        }
    }

    /**
     * gametype 0 to 5 each pick their own icon. Any other value falls back to the same icon as 0.
     */
    private void setMatchImage(MatchViewHolder holder, int gametype) {
        switch (gametype) {
            case 0:
                holder.imagematch.setImageDrawable(ContextCompat.getDrawable(holder.itemView.getContext(), R.drawable.freefire));
                break;
            case 1:
                holder.imagematch.setImageDrawable(ContextCompat.getDrawable(holder.itemView.getContext(), R.drawable.pubg_ic));
                break;
            case 2:
                holder.imagematch.setImageDrawable(ContextCompat.getDrawable(holder.itemView.getContext(), R.drawable.clashsquad));
                break;
            case 3:
                holder.imagematch.setImageDrawable(ContextCompat.getDrawable(holder.itemView.getContext(), R.drawable.pubg_tdm));
                break;
            case 4:
                holder.imagematch.setImageDrawable(ContextCompat.getDrawable(holder.itemView.getContext(), R.drawable.efootlbal));
                break;
            case 5:
                holder.imagematch.setImageDrawable(ContextCompat.getDrawable(holder.itemView.getContext(), R.drawable.tournamenticon));
                break;
            default:
                holder.imagematch.setImageDrawable(ContextCompat.getDrawable(holder.itemView.getContext(), R.drawable.freefire));
                break;
        }
    }

    /**
     * Shows a live countdown to the match start in timer_id. The timer ticks every second from the
     * time left now, and its last tick is followed by onFinish.
     */
    private void setupCountdown(MatchViewHolder holder, Match match) {
        if (holder.countDownTimer != null) {
            holder.countDownTimer.cancel();
        }

        try {
            Date matchStartTime = dateFormat.parse(match.date + " " + match.time);
            long startTimeInMillis = matchStartTime.getTime();
            long currentTimeInMillis = System.currentTimeMillis();
            // Positive only when the parsed start lies in the future by the device clock.
            long timeRemaining = startTimeInMillis - currentTimeInMillis;

            // Zero or a negative remainder means the start has already passed, so no timer is
            // created.
            if (timeRemaining > 0) {
                holder.countDownTimer = new CountDownTimer(timeRemaining, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // For example, 90,061,000 ms left gives 1 day, 1 hour, 1 minute and 1
                        // second, shown as "01d 01h:01m:01s". With 125,000 ms left it shows only
                        // "02m:05s".
                        long days = millisUntilFinished / (24 * 60 * 60 * 1000);
                        long hours = (millisUntilFinished / (60 * 60 * 1000)) % 24;
                        long minutes = (millisUntilFinished / (60 * 1000)) % 60;
                        long seconds = (millisUntilFinished / 1000) % 60;

                        StringBuilder countdownText = new StringBuilder();

                        if (days > 0) {
                            countdownText.append(String.format(Locale.getDefault(), "%02dd ", days));
                        }
                        // Hours still appear when days > 0 even if hours is 0, so "01d 00h:..."
                        // keeps a fixed shape.
                        if (days > 0 || hours > 0) {
                            countdownText.append(String.format(Locale.getDefault(), "%02dh:", hours));
                        }
                        countdownText.append(String.format(Locale.getDefault(), "%02dm:%02ds", minutes, seconds));

                        holder.timer_id.setText(countdownText.toString());
                    }

                    @Override
                    public void onFinish() {
                        holder.timer_id.setText("Match Started");
                    }
                }.start();
            } else {
                holder.timer_id.setText("Match Started");
            }
        } catch (ParseException e) {
            e.printStackTrace();
            holder.timer_id.setText("Invalid Time");
        }
    }
}
