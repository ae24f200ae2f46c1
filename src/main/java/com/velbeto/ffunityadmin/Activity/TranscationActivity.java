/*
 * Shows every add-money record the backend returns in a scrolling list. onCreate lays out the
 * screen, gives a TranscationAdapter the addMoneyClassList and then calls loadTransactions. That
 * method posts one JSON request through the app-wide Volley queue. On a successful reply, each
 * element of the requests array becomes an AddMoneyClass appended to that same list, and the
 * adapter is told to redraw. Failed or unsuccessful replies end in a toast.
 */
package com.velbeto.ffunityadmin.Activity;

import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.velbeto.encryptlib.StringEncryptionUtil;
import com.velbeto.ffunityadmin.Adapter.TranscationAdapter;
import com.velbeto.ffunityadmin.Model.AddMoneyClass;
import com.velbeto.ffunityadmin.Model.NativeUtils;
import com.velbeto.ffunityadmin.Model.VolleySingleton;
import com.velbeto.ffunityadmin.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Read-only list of wallet (add-money) transactions, loaded once as AddMoneyRequest's unfiltered
 * load does.
 */
public class TranscationActivity extends AppCompatActivity {
    /**
     * Computed once, when the class is first loaded: the site root from NativeUtils, passed
     * through StringEncryptionUtil.decrypt, with the script path appended.
     */
    private static final String API_URL = StringEncryptionUtil.decrypt(NativeUtils.getWebsiteURL()) + "/get_addmoney_request.php";
    /**
     * Also fixed at class load, and sent as the API-Key header of the request built below.
     */
    private static final String API_KEY = StringEncryptionUtil.decrypt(NativeUtils.getApiKey());
    /**
     * Handed to the adapter in onCreate; rows appear by appending here and then notifying the
     * adapter.
     */
    private final List<AddMoneyClass> addMoneyClassList = new ArrayList<>();
    private TranscationAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_transcation);
        // Pads the root view by the system bar insets, because EdgeToEdge lets content draw under
        // the status and navigation bars.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter must exist before loadTransactions runs, because the response callback calls
        // notifyDataSetChanged on it.
        adapter = new TranscationAdapter(addMoneyClassList);
        recyclerView.setAdapter(adapter);
        // Runs once per activity creation. The list starts empty and nothing here clears it, so
        // calling the load a second time would append the same records again.
        loadTransactions();
    }

    private void loadTransactions() {
        Map<String, String> params = new HashMap<>();
        // Passes null for txnid rather than a transaction ID, so no single record is asked for.
        params.put("txnid", null);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, API_URL, new JSONObject(params),
                response -> {
                    try {
                        // optBoolean yields false when success is missing or not a boolean, so
                        // such replies take the toast branch.
                        if (response.optBoolean("success")) {
                            JSONArray requestsArray = response.optJSONArray("requests");
                            // A successful reply without a requests array changes nothing and
                            // shows no message.
                            if (requestsArray != null) {
                                for (int i = 0; i < requestsArray.length(); i++) {
                                    // getJSONObject throws JSONException when an element is not an
                                    // object, which lands in the catch below; elements read before
                                    // it stay in the list.
                                    addMoneyClassList.add(AddMoneyClass.fromJson(requestsArray.getJSONObject(i)));
                                }
                                // Notified once, after every row of this reply has been appended.
                                adapter.notifyDataSetChanged();
                            }
                        } else {
                            // Uses the server's message when present, otherwise the fixed fallback
                            // text.
                            Toast.makeText(this, response.optString("message", "No records found"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(this, "Error parsing response", Toast.LENGTH_SHORT).show();
                    }
                },
                error -> {
                    // Network failures, timeouts and HTTP error statuses all arrive here as one
                    // VolleyError, and only its text is logged.
                    Log.e("TransactionError", "Network Error: " + error.toString());
                    Toast.makeText(this, "Failed to load transactions", Toast.LENGTH_SHORT).show();
                }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("API-Key", API_KEY);
                headers.put("Content-Type", "application/json");
                return headers;
            }
        };
        // getRequestQueue returns the application-wide queue, so this request shares its
        // dispatcher threads with the rest of the app.
        VolleySingleton.getRequestQueue(this).add(jsonObjectRequest);
    }
}
