/*
 * Fetches the reward candidates of one match by POSTing its number, then lists them through
 * SendMoneyAdapter, which also receives that match number. The fetch runs only when the intent
 * carries a positive matchno. The candidate list is cleared and refilled in place, then the
 * adapter is notified. The loading layout is hidden and the list shown only after a successful
 * response; the error paths show a toast instead.
 */
package com.velbeto.ffunityadmin.Activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.velbeto.encryptlib.StringEncryptionUtil;
import com.velbeto.ffunityadmin.Adapter.Participants;
import com.velbeto.ffunityadmin.Adapter.SendMoneyAdapter;
import com.velbeto.ffunityadmin.Model.NativeUtils;
import com.velbeto.ffunityadmin.Model.VolleySingleton;
import com.velbeto.ffunityadmin.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SendRewardSingleActivity extends AppCompatActivity {
    /**
     * Built once, when the class is first loaded, from the decoded site address.
     */
    private static final String GET_REWARD_URL = StringEncryptionUtil.decrypt(NativeUtils.getWebsiteURL()) + "/get_reward_candidates.php";
    int matchno;
    private RecyclerView sendreward_recyclerview;
    private SendMoneyAdapter rewardAdapter;
    private List<Participants> rewardCandidateList = new ArrayList<>();
    LinearLayout loading_layout;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_send_reward_single);
        // A missing extra reads as -1, which the check below treats as no match.
        matchno = getIntent().getIntExtra("matchno", -1);
        sendreward_recyclerview = findViewById(R.id.sendreward_recyclerview);
        sendreward_recyclerview.setLayoutManager(new LinearLayoutManager(this));
        // The adapter gets the shared list and the match number, so the list must be refilled in
        // place rather than replaced.
        rewardAdapter = new SendMoneyAdapter(rewardCandidateList, matchno);
        sendreward_recyclerview.setAdapter(rewardAdapter);
        loading_layout = findViewById(R.id.loading_layout);

        // For zero or a negative number no request is made, and the loading layout stays as the
        // layout file defines it.
        if (matchno > 0) {
            fetchRewardCandidates(matchno);
        }
    }

    private void fetchRewardCandidates(final int matchno) {
        try {
            JSONObject jsonBody = new JSONObject();
            jsonBody.put("matchno", matchno);

            JsonObjectRequest request = new JsonObjectRequest(
                    Request.Method.POST,
                    GET_REWARD_URL,
                    jsonBody,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                // A missing or non-boolean "success" counts as a failure and shows
                                // the server's "error" text, or "Unknown error" if there is none.
                                if (response.optBoolean("success", false)) {
                                    JSONArray rewardCandidatesArray = response.getJSONArray("rewardCandidates");
                                    // Cleared only after "rewardCandidates" has been read, so a
                                    // missing array leaves the previous rows in place.
                                    rewardCandidateList.clear();

                                    for (int i = 0; i < rewardCandidatesArray.length(); i++) {
                                        JSONObject candidate = rewardCandidatesArray.getJSONObject(i);
                                        // Unlike the other result lists, the first argument comes
                                        // from the candidate's "id". The last argument is fixed at
                                        // 1 for every candidate.
                                        rewardCandidateList.add(new Participants(
                                                candidate.getInt("id"),
                                                candidate.getInt("user_id"),
                                                candidate.getString("player_name"),
                                                candidate.getInt("wonamount"),
                                                candidate.getInt("totalkill"),
                                                candidate.getString("status"),
                                                1
                                        ));
                                    }
                                    // Reached only on success. On the error paths the loading
                                    // layout stays visible and the list keeps its previous
                                    // visibility.
                                    loading_layout.setVisibility(View.GONE);
                                    sendreward_recyclerview.setVisibility(View.VISIBLE);
                                    rewardAdapter.notifyDataSetChanged();
                                } else {
                                    String errorMessage = response.optString("error", "Unknown error");
                                    Toast.makeText(SendRewardSingleActivity.this, errorMessage, Toast.LENGTH_LONG).show();
                                }
                            } catch (Exception e) {
                                // Any missing or mistyped candidate field lands here, and the list
                                // may already be partly refilled without the adapter being
                                // notified.
                                Toast.makeText(SendRewardSingleActivity.this, "Error parsing data", Toast.LENGTH_SHORT).show();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Toast.makeText(SendRewardSingleActivity.this, "Network error: " + error.getMessage(), Toast.LENGTH_LONG).show();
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
            requestQueue.add(request);
        } catch (Exception e) {
            // Only a failure while building the JSON body or the request reaches this catch.
            e.printStackTrace();
            Toast.makeText(this, "Error creating JSON data", Toast.LENGTH_SHORT).show();
        }
    }

}
