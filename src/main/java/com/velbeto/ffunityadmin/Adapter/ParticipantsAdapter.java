/*
 * Shows a match's registered participants as a numbered list and lets the user rename or remove an
 * entry through the server. onBindViewHolder fills each row and, for some roles, hides the delete
 * button. A row tap opens a rename dialog that calls changePlayerProcess, and a confirmed delete
 * calls deleteParticipant. Both send a JSON POST with an API key header through the shared Volley
 * queue, and only a response whose "success" is true changes participantsList and notifies the
 * adapter. The list given to the constructor is the one edited in place, so the caller sees
 * removals and renamed players.
 */
package com.velbeto.ffunityadmin.Adapter;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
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

import org.json.JSONException;
import org.json.JSONObject;

public class ParticipantsAdapter extends RecyclerView.Adapter<ParticipantsAdapter.ParticipantsViewHolder> {

    /**
     * Used for every toast in the response listeners, for the progress dialog and to reach the
     * request queue.
     */
    private final Context context;
    /**
     * The same list the caller passed in: deletes remove from it and renames change its elements.
     */
    private final List<Participants> participantsList;
    /**
     * Sent as "match_no" in every delete request; renames do not use it.
     */
    private final int matchno;
    /**
     * Compared against a fixed set of role names in onBindViewHolder to decide whether the delete
     * button is hidden.
     */
    private String role;

    // API Constants
    private static final String DELETE_PARTICIPANT_URL = StringEncryptionUtil.decrypt(NativeUtils.getWebsiteURL()) + "/registration_delete.php";
    /**
     * Both constants are computed once, when the class is first initialized; the rename path calls
     * decrypt again for the URL and the key on each request instead.
     */
    private static final String API_KEY = StringEncryptionUtil.decrypt(NativeUtils.getApiKey());

    public ParticipantsAdapter(Context context, List<Participants> participantsList, int matchno,String role) {
        this.context = context;
        this.participantsList = participantsList;
        this.matchno = matchno;
        this.role = role;
    }

    @NonNull
    @Override
    public ParticipantsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.participantslayout, parent, false);
        return new ParticipantsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ParticipantsViewHolder holder, @SuppressLint("RecyclerView") int position) {
        Participants participants = participantsList.get(position);
        // Serial numbers are one-based, so the row at position 0 shows "1" and position 4 shows
        // "5".
        holder.slno.setText(String.valueOf(position + 1));
        holder.participnatname.setText(participants.getPlayerName());

        // For any of these five roles the delete button is hidden, so deleting cannot be reached
        // from that row; for any other role the button's visibility is left as it is.
        if(role.equals("staff") ||
           role.equals("ludo") ||
           role.equals("cs2v2") ||
           role.equals("cs4v4") ||
           role.equals("lonewolf")){

            holder.delte_participants.setVisibility(View.GONE);

            holder.itemView.setClickable(false);
            holder.itemView.setEnabled(false);
            holder.itemView.setOnClickListener(null);
        }

        // The delete request runs only after the user confirms. "No" just dismisses the dialog,
        // and setCancelable(false) stops it from being closed any other way.
        holder.delte_participants.setOnClickListener(view -> {
            AlertDialog.Builder alerconfirm = new AlertDialog.Builder(view.getContext());
            alerconfirm.setMessage("Are you sure you want to cancel registration?");
            alerconfirm.setCancelable(false);
            // The position, participant id and user id are captured at bind time and passed
            // unchanged to deleteParticipant.
            alerconfirm.setPositiveButton("Yes", (dialogInterface, i) -> deleteParticipant(position, participants.getId(), participants.getUserId()));
            alerconfirm.setNegativeButton("No", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            });
            alerconfirm.show();
        });

        // Tapping the row opens a custom dialog with an editable player name and a read-only user
        // id.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(view.getContext());
                LayoutInflater inflater = LayoutInflater.from(view.getContext());
                View dialogView = inflater.inflate(R.layout.participantname, null);
                dialogBuilder.setView(dialogView);

                EditText player_name = dialogView.findViewById(R.id.player_name);
                TextView user_name = dialogView.findViewById(R.id.user_name);
                Button changeplayer = dialogView.findViewById(R.id.id_change_player);
                Button close_player = dialogView.findViewById(R.id.ic_close_player);

                player_name.setText(participants.getPlayerName());

                // The dialog is created before the buttons are wired, so the save and close
                // handlers can dismiss this same instance.
                AlertDialog alertDialog = dialogBuilder.create();
                alertDialog.show();

                user_name.setText(String.valueOf(participants.getUserId()));

                changeplayer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Whitespace-only input is rejected with a toast and nothing is sent.
                        // Input that passes is sent untrimmed, so " abc " reaches the server with
                        // its spaces.
                        if(!player_name.getText().toString().trim().isEmpty()){
                                changePlayerProcess(participants.getId(),player_name.getText().toString(),participants,alertDialog);
                        }else {
                            Toast.makeText(view.getContext(), "Khali Rakha Jabena", Toast.LENGTH_SHORT).show();
                        }

                    }
                });
                close_player.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                     alertDialog.dismiss();
                    }
                });

            }
        });

    }
    /**
     * Posts "id" and "player_name" to player_name_change.php under the same base URL as deletes.
     * On a true "success" it writes the new name into the participant, rebinds every row and
     * closes the rename dialog. Otherwise it toasts the server's "message" and leaves the dialog
     * open for another try. A response that has neither key throws JSONException, which is only
     * printed.
     */
    private void changePlayerProcess(int id, String playerName, Participants participants, AlertDialog alertDialog) {
        String url= StringEncryptionUtil.decrypt(NativeUtils.getWebsiteURL())+"/player_name_change.php";
        JSONObject requestBody = new JSONObject();
        try {
            requestBody.put("id", id);
            requestBody.put("player_name", playerName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest jsonObjectRequest=new JsonObjectRequest(Request.Method.POST, url,requestBody,response -> {
            try {
                if (response.has("success") && response.getBoolean("success")) {
                    Toast.makeText(context, "Player name updated!", Toast.LENGTH_SHORT).show();
                    participants.setPlayerName(playerName);
                    // notifyDataSetChanged rebinds all rows, because only this element's name
                    // changed in place and its position is not known here.
                    notifyDataSetChanged();
                    alertDialog.dismiss();
                } else {
                    Toast.makeText(context, response.getString("message"), Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        },error -> {
            // Network or HTTP failures only show a toast; the dialog stays open and the model is
            // unchanged.
            Toast.makeText(context, "Error: " + error.getMessage(), Toast.LENGTH_SHORT).show();
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("API-Key",  StringEncryptionUtil.decrypt(NativeUtils.getApiKey()));
                return headers;
            }
        };
        // Every rename goes through the app's one request queue.
        VolleySingleton.getRequestQueue(context).add(jsonObjectRequest);

    }

    @Override
    public int getItemCount() {
        return participantsList.size();
    }

    /**
     * Looks up the serial-number, name and delete views once per inflated row, so each bind only
     * sets text and listeners.
     */
    public static class ParticipantsViewHolder extends RecyclerView.ViewHolder {
        private final TextView slno;
        private final TextView participnatname;
        private final ImageButton delte_participants;

        public ParticipantsViewHolder(View itemView) {
            super(itemView);
            slno = itemView.findViewById(R.id.sl_no);
            participnatname = itemView.findViewById(R.id.pubgid);
            delte_participants= itemView.findViewById(R.id.delte_participants);
        }
    }

    /**
     * Posts participant_id, match_no and user_id to DELETE_PARTICIPANT_URL while a non-cancelable
     * progress dialog covers the screen. Every exit path dismisses that dialog: the success
     * listener, the error listener and the catch around request building. On a true "success" the
     * row at the bound position is removed from the list and the adapter is told. A failed
     * response shows the server's "error" text if there is one and otherwise shows nothing.
     */
    private void deleteParticipant(int position, int participantId, int userId) {
        // Show a ProgressDialog while the API call is in progress
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Processing...");
        progressDialog.setCancelable(false);
        progressDialog.show();

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("participant_id", participantId);
            jsonObject.put("match_no", this.matchno);
            jsonObject.put("user_id", userId);

            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                    Request.Method.POST,
                    DELETE_PARTICIPANT_URL,
                    jsonObject,
                    response -> {
                        progressDialog.dismiss();
                        try {
                            if (response.has("success") && response.getBoolean("success")) {
                                Toast.makeText(context, "Participant removed successfully", Toast.LENGTH_SHORT).show();
                                // The list is changed before notifying so RecyclerView reads the
                                // new size. notifyItemRangeChanged then rebinds the rows from that
                                // position onward so their serial numbers shift down: after
                                // removing position 1, the row that showed "3" now shows "2".
                                participantsList.remove(position);
                                notifyItemRemoved(position);
                                notifyItemRangeChanged(position, participantsList.size());
                            } else {
                                if (response.has("error")) {
                                    String errorMessage = response.getString("error");
                                    Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show();
                                }
                            }
                        } catch (Exception e) {
                            // Any exception thrown while reading the body or updating the list
                            // ends here with a generic toast.
                            e.printStackTrace();
                            Toast.makeText(context, "Error processing response", Toast.LENGTH_SHORT).show();
                        }
                    },
                    error -> {
                        progressDialog.dismiss();
                        // The Volley error is logged under the DeleteParticipant tag before the
                        // user sees a generic message.
                        Log.e("DeleteParticipant", "Error: " + error.toString());
                        Toast.makeText(context, "Failed to remove participant. Please try again.", Toast.LENGTH_SHORT).show();
                    }
            ) {
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<>();
                    headers.put("Content-Type", "application/json");
                    headers.put("Api-Key", API_KEY);
                    return headers;
                }
            };

            // Add the request to the Volley request queue
            RequestQueue requestQueue = VolleySingleton.getRequestQueue(context);
            requestQueue.add(jsonObjectRequest);

        } catch (Exception e) {
            // Reached only if building the body or the request throws before it is queued; no
            // listener will run then, so the progress dialog has to be dismissed here.
            progressDialog.dismiss();
            e.printStackTrace();
            Toast.makeText(context, "Error preparing request", Toast.LENGTH_SHORT).show();
        }
    }
}
