/*
 * Loads the pending list of withdrawal requests once, when the screen opens, and shows them in a
 * RecyclerView. fetchWithdrawRequest sends one GET with the API key header and turns each object
 * in the response's "data" array into a WithdrawClass row. Each row is appended to
 * withdrawClassList, the same list the adapter was built on, and then the adapter is told to
 * redraw.
 */
package com.velbeto.ffunityadmin.Activity;

import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.velbeto.encryptlib.StringEncryptionUtil;
import com.velbeto.ffunityadmin.Adapter.WithdrawAdapter;
import com.velbeto.ffunityadmin.Model.NativeUtils;
import com.velbeto.ffunityadmin.Model.VolleySingleton;
import com.velbeto.ffunityadmin.Model.WithdrawClass;
import com.velbeto.ffunityadmin.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class WithdrawActivity extends AppCompatActivity {
    /**
     * Both values are decrypted once, at class load, from what NativeUtils returns.
     */
    private static final String API_URL = StringEncryptionUtil.decrypt(NativeUtils.getWebsiteURL())+"/check_withdraw_request.php";
    private static final String API_KEY = StringEncryptionUtil.decrypt(NativeUtils.getApiKey());
    RecyclerView withdraw_recyclerview;
    private WithdrawAdapter withdrawAdapter;
    /**
     * Shared with the adapter, which is built on this list, so adding here and then notifying is
     * enough to update the screen.
     */
    private List<WithdrawClass> withdrawClassList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_withdraw);

        // Initialize the RecyclerView
        withdraw_recyclerview = findViewById(R.id.withdraw_recyclerview);
        withdraw_recyclerview.setLayoutManager(new LinearLayoutManager(this));
        withdrawAdapter = new WithdrawAdapter(withdrawClassList);
        withdraw_recyclerview.setAdapter(withdrawAdapter);

        // Fetch data from API
        fetchWithdrawRequest();
    }
    /**
     * Rows are appended without clearing the list, and onCreate is the only caller. Entries that
     * are not objects are skipped, and missing fields fall back to 0 or "".
     */
    private void fetchWithdrawRequest() {
        JsonObjectRequest request = new JsonObjectRequest(
                Request.Method.GET,
                API_URL,
                null,
                response -> {
                    if (response.optBoolean("success")) {
                        JSONArray dataArray = response.optJSONArray("data");
                        // A response with no "data" array leaves the list empty and shows no
                        // message.
                        if (dataArray != null) {
                            for (int i = 0; i < dataArray.length(); i++) {
                                JSONObject dataObject = dataArray.optJSONObject(i);
                                if (dataObject != null) {
                                    int userId = dataObject.optInt("user_id");
                                    String username = dataObject.optString("username");
                                    int amount = dataObject.optInt("amount");
                                    String method = dataObject.optString("method");
                                    String mobilenumber = dataObject.optString("mobilenumber");
                                    String status = dataObject.optString("status");
                                    String txnid = dataObject.optString("txnid");
                                    String requestDate = dataObject.optString("request_date");

                                    // Create a WithdrawClass object and add to the list
                                    WithdrawClass requestItem = new WithdrawClass(
                                            userId,
                                            amount,
                                            username,
                                            method,
                                            mobilenumber,
                                            status,
                                            txnid,
                                            requestDate
                                    );
                                    withdrawClassList.add(requestItem);
                                }
                            }
                            withdrawAdapter.notifyDataSetChanged();
                        }
                    } else {
                        // The text shown comes from the response's "message" field, with a fixed
                        // fallback.
                        Toast.makeText(this, response.optString("message", "Failed to load data"), Toast.LENGTH_SHORT).show();
                    }
                },
                error -> {
                    // A network error is only logged, and the screen stays empty.
                    Log.e("WithdrawRequest", "Error: " + error.getMessage());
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

        VolleySingleton.getRequestQueue(this).add(request);
    }
}
