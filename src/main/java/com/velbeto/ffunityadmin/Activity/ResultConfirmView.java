/*
 * Shows one match's summary from the intent extras, loads its winners and all participants from
 * the server, and lets the admin confirm the result. onCreate fills the header, binds two adapters
 * to winnerList and allParticipantsList, wires the button to submitresult and then calls
 * fetchResult. fetchResult refills those two lists in place and notifies the adapters, so the
 * lists and adapters must already be linked when the response arrives. submitresult sends only the
 * match number; on success the screen is replaced by MainActivity.
 */
package com.velbeto.ffunityadmin.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.velbeto.encryptlib.StringEncryptionUtil;
import com.velbeto.ffunityadmin.Adapter.Participants;
import com.velbeto.ffunityadmin.Adapter.ResultConfirmAdapter;
import com.velbeto.ffunityadmin.MainActivity;
import com.velbeto.ffunityadmin.Model.NativeUtils;
import com.velbeto.ffunityadmin.Model.VolleySingleton;
import com.velbeto.ffunityadmin.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ResultConfirmView extends AppCompatActivity {
    TextView result_title, result_time, result_winprize, result_perkill, result_entryfee;
    public int winprize, perkill, entryfee, matchno;
    public String matchtitle, time, date, role;
    RecyclerView winner_recyclerview, result_Recycler;
    private List<Participants> winnerList = new ArrayList<>();
    private List<Participants> allParticipantsList = new ArrayList<>();
    /**
     * Built once, when the class is first loaded. fetchResult appends the match number, so match
     * 42 gives ".../show_result.php?matchno=42".
     */
    private static final String GET_RESULT_URL = StringEncryptionUtil.decrypt(NativeUtils.getWebsiteURL()) + "/show_result.php?matchno=";
    private ResultConfirmAdapter winneradapter, allparticipantsadapter;

    public Button update_result_button;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_result_confirm_view);
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });
        // A missing int extra reads as -1. It is then shown as "-1 TK" and still sent to the
        // server, because nothing here checks it.
        winprize = getIntent().getIntExtra("winprize", -1);
        perkill = getIntent().getIntExtra("perkill", -1);
        entryfee = getIntent().getIntExtra("entryfee", -1);
        matchno = getIntent().getIntExtra("matchno", -1);
        matchtitle = getIntent().getStringExtra("matchtitle");
        time = getIntent().getStringExtra("time");
        date = getIntent().getStringExtra("date");
        role = getIntent().getStringExtra("role");
        result_title = findViewById(R.id.result_title);
        result_time = findViewById(R.id.result_time);
        result_winprize = findViewById(R.id.result_winprize);
        result_perkill = findViewById(R.id.result_perkill);
        result_entryfee = findViewById(R.id.result_entryfee);

        result_title.setText(matchtitle);
        // String concatenation turns a missing date or time extra into the text "null".
        result_time.setText("Organised on " + date + " at " + time);
        result_winprize.setText(String.valueOf(winprize) + " TK");
        result_perkill.setText(String.valueOf(perkill) + " TK");
        result_entryfee.setText(String.valueOf(entryfee) + " TK");
        update_result_button = findViewById(R.id.update_result_button);
        winner_recyclerview = findViewById(R.id.winner_Recycler);
        result_Recycler = findViewById(R.id.result_Recycler);
        winner_recyclerview.setLayoutManager(new LinearLayoutManager(this));
        result_Recycler.setLayoutManager(new LinearLayoutManager(this));
        // Each adapter keeps the list it is given here, and fetchResult only clears and refills
        // these same instances. Assigning a new list to either field would leave its adapter
        // showing stale rows.
        winneradapter = new ResultConfirmAdapter(winnerList);
        allparticipantsadapter = new ResultConfirmAdapter(allParticipantsList);
        winner_recyclerview.setAdapter(winneradapter);
        result_Recycler.setAdapter(allparticipantsadapter);
        update_result_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the matchno field read from the intent, not anything taken from the server
                // response.
                submitresult(matchno);
            }
        });
        // Called last, after both adapters are attached, so the notify calls in the response land
        // on bound RecyclerViews.
        fetchResult(matchno);
    }

    /**
     * Posts {"matchno": n}. On a true "success" it returns to MainActivity, passing role and the
     * signed-in country (from the login preferences) on, and
     * clears the task so Back cannot reopen this screen. Otherwise it shows the server's "error"
     * text.
     */
    private void submitresult(final int matchno) {
        // The URL is decoded and built fresh on each click.
        String url = StringEncryptionUtil.decrypt(NativeUtils.getWebsiteURL()) + "/confirm_result_submission.php";
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("matchno", matchno);
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, jsonObject,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            // optBoolean with a false default means a missing or non-boolean
                            // "success" is handled as a failure.
                            if (response.optBoolean("success", false)) {
                                Toast.makeText(ResultConfirmView.this, "Result Submitted Successfully", Toast.LENGTH_SHORT).show();
                                Intent mainact = new Intent(ResultConfirmView.this, MainActivity.class);
                                mainact.putExtra("role", role);
                                // If the login preferences hold no "country", null is passed on as
                                // the extra.
                                mainact.putExtra("country", getSharedPreferences("AdminAppPrefs", MODE_PRIVATE).getString("country", null));
                                mainact.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(mainact);
                                finish();
                            } else {
                                String errorMessage = response.optString("error", "Unknown error");
                                Toast.makeText(ResultConfirmView.this, "Error" + errorMessage, Toast.LENGTH_SHORT).show();
                            }

                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // getMessage can be null, which shows as "Network error: null".
                    Toast.makeText(ResultConfirmView.this, "Network error: " + error.getMessage(), Toast.LENGTH_LONG).show();
                }
            }) {
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<>();
                    headers.put("Content-Type", "application/json");
                    headers.put("API-Key", StringEncryptionUtil.decrypt(NativeUtils.getApiKey()));
                    return headers;
                }
            };
            RequestQueue requestQueue = VolleySingleton.getRequestQueue(this);
            requestQueue.add(jsonObjectRequest);
        } catch (Exception e) {
            // Only a failure while building the JSON body lands here. It is logged and the user
            // gets no message.
            e.printStackTrace();
        }
    }

    private void fetchResult(final int matchno) {
        // The match number goes straight into the query string with no encoding.
        String url = GET_RESULT_URL + matchno;

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // getJSONArray throws if "winners" is missing or not an array. The
                            // catch below then shows "Error parsing data" and both lists keep
                            // their old contents.
                            JSONArray winnerarray = response.getJSONArray("winners");

                            // Cleared before refilling so that a repeated fetch replaces the rows
                            // rather than appending duplicates.
                            winnerList.clear();

                            for (int i = 0; i < winnerarray.length(); i++) {
                                JSONObject winner = winnerarray.getJSONObject(i);
                                // The first argument is always 0 here. The last argument is fixed
                                // at 1 for every winner, while the all-participants loop reads it
                                // from the "winner" field.
                                winnerList.add(new Participants(
                                        0,
                                        winner.getInt("user_id"),
                                        winner.getString("player_name"),
                                        winner.getInt("wonamount"),
                                        winner.getInt("totalkill"),
                                        winner.getString("status"),
                                        1
                                ));
                            }

                            // Notified before the second array is parsed. If "allParticipants"
                            // then fails, the winners still show and the other list is left as it
                            // was.
                            winneradapter.notifyDataSetChanged();

                            JSONArray allParticipantsArray = response.getJSONArray("allParticipants");

                            allParticipantsList.clear();

                            for (int i = 0; i < allParticipantsArray.length(); i++) {
                                JSONObject participant = allParticipantsArray.getJSONObject(i);
                                // getInt throws on a missing or non-numeric field. A bad entry
                                // halfway through leaves this list partly refilled, and the
                                // adapter is not notified.
                                allParticipantsList.add(new Participants(
                                        0,
                                        participant.getInt("user_id"),
                                        participant.getString("player_name"),
                                        participant.getInt("wonamount"),
                                        participant.getInt("totalkill"),
                                        participant.getString("status"),
                                        participant.getInt("winner")
                                ));
                            }

                            allparticipantsadapter.notifyDataSetChanged();

                        } catch (Exception e) {
                            // Catches every parse failure from either array, including missing
                            // keys and wrong value types.
                            Toast.makeText(ResultConfirmView.this, "Error parsing data", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(ResultConfirmView.this, "Error fetching results", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json");
                // The same two headers as the confirm request: a JSON content type and the decoded
                // API key.
                headers.put("API-Key", StringEncryptionUtil.decrypt(NativeUtils.getApiKey()));
                return headers;
            }
        };

        RequestQueue requestQueue = VolleySingleton.getRequestQueue(this);
        requestQueue.add(jsonObjectRequest);
    }

}
