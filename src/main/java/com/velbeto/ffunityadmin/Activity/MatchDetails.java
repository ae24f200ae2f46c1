/*
 * Shows one match to an admin: its details from intent extras, its registered participants, the
 * rules for its game type, and a dialog for setting the room id and password. onCreate fills the
 * text views from the extras and binds a ParticipantsAdapter to participantsList. It then starts
 * two independent POST requests through the shared Volley queue, each with the API key header:
 * participants by match number and rules by match type. Their callbacks fill participantsList and
 * the rules text, and reveal the hidden sections only when data arrives. The room dialog sends
 * matchno, room id and password to an update endpoint and, on success, shows the new values and
 * closes.
 */
package com.velbeto.ffunityadmin.Activity;

import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.material.textfield.TextInputEditText;
import com.velbeto.encryptlib.StringEncryptionUtil;
import com.velbeto.ffunityadmin.Adapter.Participants;
import com.velbeto.ffunityadmin.Adapter.ParticipantsAdapter;
import com.velbeto.ffunityadmin.Model.NativeUtils;
import com.velbeto.ffunityadmin.Model.VolleySingleton;
import com.velbeto.ffunityadmin.Model.Rule;
import com.velbeto.ffunityadmin.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MatchDetails extends AppCompatActivity {

    /**
     * Decrypted base address plus the update script path, computed once at class load.
     */
    private static final String UPDATE_MATCH_URL =StringEncryptionUtil.decrypt(NativeUtils.getWebsiteURL())+"/update_match_with_notifications.php";
    /**
     * Decrypted once for startupdating. fetchRules and fetchparticipnats decrypt the key again on
     * every request instead.
     */
    private static final String API_KEY =StringEncryptionUtil.decrypt(NativeUtils.getApiKey()) ;
    private String matchtitle, matchmap, version, matchtype, entrytype, roomid, time, role;
    /**
     * Integer extras fall back to -1 when missing. A missing entry fee then shows as "-1 TK", and
     * a missing matchno sends -1 to the server.
     */
    private int entryfee, perkill, matchno, winprize;

    private TextView htmlView, reg_part, ms_match_title, ms_type, ms_version, ms_map, ms_entryfee, ms_time_date, ms_winningprize, ms_perkill, roomid_password;
    RecyclerView participantsRecycler;
    private ParticipantsAdapter participantsAdapter;
    /**
     * Backing list shared with participantsAdapter. displayParticipants appends to it, and the
     * adapter shows the new rows once notified.
     */
    private List<Participants> participantsList = new ArrayList<>();
    Button create_roomid;
    LinearLayout informationtool,loadinglayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_match_details);
        // Edge-to-edge drawing lets content extend under the system bars. This listener pads the
        // root view by the bar sizes so nothing is covered.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });

        // Initialize views
        htmlView = findViewById(R.id.htmlView);
        informationtool = findViewById(R.id.informationtool);
        loadinglayout = findViewById(R.id.loading_layout);
        reg_part = findViewById(R.id.reg_part);
        ms_match_title = findViewById(R.id.ms_match_title);
        ms_type = findViewById(R.id.ms_type);
        ms_version = findViewById(R.id.ms_version);
        ms_map = findViewById(R.id.ms_map);
        ms_entryfee = findViewById(R.id.ms_entryfee);
        ms_time_date = findViewById(R.id.ms_time_date);
        ms_winningprize = findViewById(R.id.ms_winningprize);
        ms_perkill = findViewById(R.id.ms_perkill);
        create_roomid = findViewById(R.id.create_roomid);

        roomid_password=findViewById(R.id.roomid_password);

        // Retrieve intent data
        matchtitle = getIntent().getStringExtra("Title");
        matchmap = getIntent().getStringExtra("map");
        version = getIntent().getStringExtra("version");
        entryfee = getIntent().getIntExtra("entry", -1);
        perkill = getIntent().getIntExtra("perkill", -1);
        matchno = getIntent().getIntExtra("matchno", -1);
        matchtype = getIntent().getStringExtra("type");
        entrytype = getIntent().getStringExtra("entrytype");
        roomid = getIntent().getStringExtra("roomid");
        time = getIntent().getStringExtra("timeanddate");
        winprize = getIntent().getIntExtra("winprize", -1);
        role = getIntent().getStringExtra("role");

        // Set data to TextViews
        ms_match_title.setText(matchtitle);
        ms_type.setText(entrytype);

        // Room id and version replace a view's text only when non-empty; an empty extra leaves the
        // view as it was.
        if(!roomid.isEmpty()) {
            roomid_password.setText(roomid);
        }

        if (!version.isEmpty()) {
            ms_version.setText(version);
        }
        ms_map.setText(matchmap);
        // Amounts are shown as the integer followed by " TK". For example, an entry extra of 50
        // shows "50 TK".
        ms_entryfee.setText(String.valueOf(entryfee) + " TK");
        ms_time_date.setText(time);
        ms_winningprize.setText(String.valueOf(winprize) + " TK");
        ms_perkill.setText(String.valueOf(perkill) + " TK");

        participantsRecycler = findViewById(R.id.details_recyclerview);
        participantsRecycler.setLayoutManager(new LinearLayoutManager(this));
        // matchno and role are handed to the adapter so each row is tied to this match and the
        // admin's role.
        participantsAdapter = new ParticipantsAdapter(this, participantsList, matchno,role);
        participantsRecycler.setHasFixedSize(true);
        participantsRecycler.setAdapter(participantsAdapter);

        create_roomid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder dialogBuilder= new AlertDialog.Builder(MatchDetails.this);
                LayoutInflater inflater= MatchDetails.this.getLayoutInflater();
                // A fresh dialog view is inflated on every tap, so input from an earlier opening
                // is not kept.
                final View dialogview=inflater.inflate(R.layout.create_roomid_password,null);
                dialogBuilder.setView(dialogview);

                TextInputEditText roomid_input=dialogview.findViewById(R.id.edt_roomid);
                TextInputEditText password_input=dialogview.findViewById(R.id.edit_password);
                Button update_button=dialogview.findViewById(R.id.update_id);

                // The dialog is passed to startupdating so that only a successful update dismisses
                // it. Failures leave it open for another try.
                final AlertDialog alertDialog=dialogBuilder.create();

                update_button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Only the room id is required. An empty password is still sent as an
                        // empty string.
                        if (!roomid_input.getText().toString().isEmpty()){
                            startupdating(roomid_input.getText().toString(),password_input.getText().toString(),matchno,alertDialog);
                        }else {
                            Toast.makeText(MatchDetails.this, "Please Fill All Details", Toast.LENGTH_SHORT).show();
                        }
                    }
                });

                alertDialog.show();
            }
        });
        // Both fetches start here and may finish in either order. Each callback touches only its
        // own views, so the order does not matter.
        fetchparticipnats(matchno);

        fetchRules(matchtype);
    }

    /**
     * Posts matchno, room id and password to the update endpoint. On success it writes the pair
     * into roomid_password, for example id 1234 and password ab become "ROOM ID: 1234 PASSWORD:
     * ab", and then closes the dialog. Errors only toast.
     */
    private void startupdating(String id,String password,int matchno,AlertDialog alertDialog) {
        try {
            // Create JSON request body
            JSONObject requestBody = new JSONObject();
            requestBody.put("matchno", matchno);
            requestBody.put("roomid", id);
            requestBody.put("password", password);

            // Create a request with headers and parameters
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                    Request.Method.POST,
                    UPDATE_MATCH_URL,
                    requestBody,
                    response -> {
                        try {
                            // getBoolean throws when "success" is absent or not a boolean. That
                            // lands in the JSONException catch below, and the dialog stays open.
                            if (response.getBoolean("success")) {
                                Toast.makeText(this, "Match updated and notifications sent", Toast.LENGTH_SHORT).show();
                                roomid_password.setText("ROOM ID: "+id +" PASSWORD: "+password);
                                alertDialog.dismiss();
                            } else {
                                // optString supplies the fallback text when the server sends no
                                // "error" field.
                                String errorMessage = response.optString("error", "Unknown error occurred");
                                Toast.makeText(this, "Error: " + errorMessage, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(this, "Response parsing error:"+e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    },
                    error -> {
                        Log.e("UpdateMatchError", "Network Error: " + error.getMessage());
                        Toast.makeText(this, "Network error occurred. Please try again.", Toast.LENGTH_SHORT).show();
                    }
            ) {
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<>();
                    headers.put("Content-Type", "application/json");
                    headers.put("API-Key", API_KEY);
                    return headers;
                }
            };

            // Add the request to the queue
            RequestQueue queue = VolleySingleton.getRequestQueue(this);
            // Queued asynchronously. The dialog remains on screen until one of the callbacks above
            // runs.
            queue.add(jsonObjectRequest);
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(this, "Error creating request data", Toast.LENGTH_SHORT).show();
        }
    }


    // Fetch rules from the server
    private void fetchRules(String matchtype) {
        // The URL is decrypted and built on each call rather than cached in a constant.
        String url = StringEncryptionUtil.decrypt(NativeUtils.getWebsiteURL()) + "/get_rules.php";

        // Create the JSON object to send as the body of the POST request
        JSONObject requestBody = new JSONObject();
        try {
            requestBody.put("game_type", matchtype);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "Error creating request data", Toast.LENGTH_SHORT).show();
            return;
        }

        // Create the request
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.POST,  // Use POST to send the body
                url,
                requestBody,  // Pass the requestBody here
                response -> {
                    // optBoolean defaults to false, so a missing or non-boolean "success" is
                    // treated as a failure and shows the error toast.
                    if (response.optBoolean("success", false)) {
                        JSONArray rulesArray = response.optJSONArray("rules");
                        // A successful response without a "rules" array changes nothing: the
                        // loading layout stays visible and no toast appears.
                        if (rulesArray != null) {
                            // The loading layout is hidden only on this path. Network errors and
                            // failure responses leave it showing.
                            loadinglayout.setVisibility(View.GONE);
                            displayRules(rulesArray);
                        }
                    } else {
                        String message = response.optString("error", "Failed to fetch rules");
                        Toast.makeText(MatchDetails.this, "Error: " + message, Toast.LENGTH_LONG).show();
                    }
                },
                error -> {
                    Log.e("FetchRules", "Network Error: " + error.toString());
                    Toast.makeText(MatchDetails.this, "Failed to load rules. Check your connection.", Toast.LENGTH_SHORT).show();
                }
        ){
            @Override
            public Map<String, String> getHeaders() {
                // Adding headers including API Key
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json");
                // The key is decrypted each time Volley asks for the headers.
                headers.put("API-Key", StringEncryptionUtil.decrypt(NativeUtils.getApiKey()));
                return headers;
            }
        };

        // Add the request to the RequestQueue
        VolleySingleton.getRequestQueue(this).add(jsonObjectRequest);
    }

    // Display fetched rules
    private void displayRules(JSONArray rulesArray) {
        // Entries that are not JSON objects are skipped. Each remaining entry becomes a Rule whose
        // missing fields fall back to 0 or an empty string.
        List<Rule> rules = new ArrayList<>();
        for (int i = 0; i < rulesArray.length(); i++) {
            JSONObject ruleObject = rulesArray.optJSONObject(i);
            if (ruleObject != null) {
                // Create a new Rule object from the JSON object
                int id = ruleObject.optInt("id");
                String ruleText = ruleObject.optString("rule_text");
                String ruleCategory = ruleObject.optString("rule_category");
                String createdAt = ruleObject.optString("created_at");
                String updatedAt = ruleObject.optString("updated_at");
                // The information section appears once at least one rule object is read. An array
                // holding no objects leaves it hidden, but the text is still set to empty.
                informationtool.setVisibility(View.VISIBLE);

                // Create the Rule object
                Rule rule = new Rule(id, ruleText, ruleCategory, createdAt, updatedAt);

                // Add the rule to the list
                rules.add(rule);
            }
        }
        // Every rule is shown, one after another.
        StringBuilder html = new StringBuilder();
        for (Rule rule : rules) {
            // The break is added only when text already exists, so rules "A" and "B" give
            // "A<br>B". An empty rule text as the first entry produces no separator before the
            // next rule.
            html.append(html.length() > 0 ? "<br>" : "").append(rule.getRuleText());
        }
        // Rule text is parsed as HTML, so markup inside it renders. The flags overload of fromHtml
        // exists from API level 24.
        htmlView.setText(Html.fromHtml(html.toString(), Html.FROM_HTML_MODE_LEGACY));
    }
    /**
     * Posts the match number to the participants endpoint. On a successful response that has an
     * array, displayParticipants fills the list and the room-id button is shown.
     */
    private void fetchparticipnats(int matchno) {
        String url = StringEncryptionUtil.decrypt(NativeUtils.getWebsiteURL()) + "/get_participants.php";

        // Create the JSON object to send as the body of the POST request
        JSONObject requestBody = new JSONObject();
        try {
            requestBody.put("matchno", matchno);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "Error creating request data", Toast.LENGTH_SHORT).show();
            return;
        }

        // Create the request
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.POST,  // Use POST to send the body
                url,
                requestBody,  // Pass the requestBody here
                response -> {
                    // optBoolean defaults to false, so a missing "success" counts as a failure and
                    // shows the error message instead.
                    if (response.optBoolean("success", false)) {
                        JSONArray participantsArray = response.optJSONArray("participants");
                        if (participantsArray != null) {
                            displayParticipants(participantsArray);
                            // The room-id button appears only after a successful response
                            // containing an array, even an empty one. Failures keep it hidden.
                            create_roomid.setVisibility(View.VISIBLE);
                        }
                    } else {
                        String message = response.optString("error", "Failed to fetch participants");
                        Toast.makeText(MatchDetails.this, "Error: " + message, Toast.LENGTH_LONG).show();
                    }
                },
                error -> {
                    Log.e("FetchParticipants", "Network Error: " + error.toString());
                    Toast.makeText(MatchDetails.this, "Failed to load participants. Check your connection.", Toast.LENGTH_SHORT).show();
                }
        ){
            @Override
            public Map<String, String> getHeaders() {
                // Adding headers including API Key
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json");
                headers.put("API-Key", StringEncryptionUtil.decrypt(NativeUtils.getApiKey()));
                return headers;
            }
        };

        // Add the request to the RequestQueue
        VolleySingleton.getRequestQueue(this).add(jsonObjectRequest);
    }

    // Display fetched participants
    private void displayParticipants(JSONArray participantsArray) {
        // An empty array only sets this message, and the recycler keeps its initial visibility.
        if (participantsArray.length()==0){
            reg_part.setText("No Participants Registered");
        }else {
            for (int i = 0; i < participantsArray.length(); i++) {
                JSONObject participantObject = participantsArray.optJSONObject(i);
                if (participantObject != null) {
                    String playerName = participantObject.optString("player_name");
                    int id = participantObject.optInt("id");
                    int userId = participantObject.optInt("user_id");
                    String status = participantObject.optString("status");
                    int wonAmount = participantObject.optInt("wonamount");
                    int totalKill = participantObject.optInt("totalkill");



                    // The recycler is revealed for each participant object read. Arrays holding no
                    // objects leave it as it was.
                    participantsRecycler.setVisibility(View.VISIBLE);

                    // Create the Participants object
                    Participants participants = new Participants(id,userId,playerName,wonAmount, totalKill,status,0);

                    // Add the participant to the list
                    participantsList.add(participants);

                }

            }

        }

        // One full refresh after the loop covers every appended row, and runs in the empty case
        // too.
        participantsAdapter.notifyDataSetChanged();

    }


}
