package com.velbeto.ffunityadmin.Activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.velbeto.encryptlib.StringEncryptionUtil;
import com.velbeto.ffunityadmin.Adapter.AddMoneyAdapter;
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

public class AddMoneyRequest extends AppCompatActivity {
    /**
     * Both values are decrypted once, when the class is first loaded, and every request from this
     * screen reuses them.
     */
    private final static String API_URL = StringEncryptionUtil.decrypt(NativeUtils.getWebsiteURL()) + "/get_addmoney_request.php";
    private final static String API_KEY = StringEncryptionUtil.decrypt(NativeUtils.getApiKey());
    private ProgressDialog progressDialog;
    private AddMoneyAdapter adapter;
    RecyclerView addRecycler;
    FloatingActionButton fab;
    Button loadRequest, clearrequest;
    private final List<AddMoneyClass> addMoneyClassList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_add_money_request);
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });

        addRecycler = findViewById(R.id.add_recycler);
        addRecycler.setLayoutManager(new LinearLayoutManager(this));
        adapter = new AddMoneyAdapter(this, addMoneyClassList);
        addRecycler.setAdapter(adapter);

        // Load Requests Button
        loadRequest = findViewById(R.id.load_req_btn);
        loadRequest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // null means no TXN ID filter, so the server is asked for every request.
                fetchRequestsByTxnId(null); // Fetch all requests when clicked
            }
        });

        // Initialize ProgressDialog
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading...");

        // FloatingActionButton for Search
        fab = findViewById(R.id.search);
        fab.setOnClickListener(v -> showSearchDialog()); // Show search dialog when FAB is clicked
    }

    // Method to show search dialog for entering TXN ID
    private void showSearchDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_search_txnid, null); // Inflate custom dialog layout
        dialogBuilder.setView(dialogView); // Set the dialog layout

        EditText inputTxnId = dialogView.findViewById(R.id.input_txn_id); // Get input field from dialog
        Button btnSearch = dialogView.findViewById(R.id.btn_search); // Get search button from dialog

        AlertDialog alertDialog = dialogBuilder.create(); // Create the dialog
        alertDialog.show(); // Show the dialog

        // The search button belongs to the custom layout, not to the dialog's own buttons, so the
        // dialog stays open until it is dismissed here. Blank input only shows a toast.
        btnSearch.setOnClickListener(v -> {
            String txnId = inputTxnId.getText().toString().trim(); // Get TXN ID from user input
            if (!txnId.isEmpty()) {
                alertDialog.dismiss();  // Close the dialog after search
                fetchRequestsByTxnId(txnId); // Fetch requests matching TXN ID
            } else {
                Toast.makeText(this, "Enter a Transaction ID", Toast.LENGTH_SHORT).show();
            }
        });
    }

    // Fetch requests from API with optional TXN ID filter
    private void fetchRequestsByTxnId(String txnId) {
        // The list is emptied before sending, so results of an earlier search never mix with the
        // new ones. The adapter learns of it at once, so a failed fetch leaves no stale rows.
        addMoneyClassList.clear(); // Clear the existing list
        adapter.notifyDataSetChanged();
        progressDialog.show(); // Show progress dialog

        // If no TXN ID is passed, fetch all the data (initial fetch)
        Map<String, String> params = new HashMap<>();
        // txnId is null for the unfiltered load, and the key is always present in the body.
        params.put("txnid", txnId); // Add transaction ID to the request body

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, API_URL, new JSONObject(params),
                response -> {
                    progressDialog.dismiss();
                    try {
                        // optBoolean gives false when "success" is missing or not a boolean, so
                        // such a response goes to the message branch.
                        if (response.optBoolean("success")) {
                            JSONArray requestsArray = response.optJSONArray("requests");
                            if (requestsArray != null) {
                                for (int i = 0; i < requestsArray.length(); i++) {
                                    JSONObject requestObj = requestsArray.getJSONObject(i);
                                    // getInt and getString throw JSONException on a missing or
                                    // mistyped field. That ends the loop and lands in the catch
                                    // below.
                                    addMoneyClassList.add(AddMoneyClass.fromJson(requestObj));
                                }
                                adapter.notifyDataSetChanged(); // Notify the adapter that data has changed
                            }
                        } else {
                            // Shows the server's message when present, otherwise the fixed text.
                            Toast.makeText(this, response.optString("message", "No records found"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(this, "Error parsing response", Toast.LENGTH_SHORT).show();
                    }
                },
                error -> {
                    progressDialog.dismiss();
                    Log.e("AdminLoginError", "Network Error: " + error.toString());
                    // When the server answered with an error status, its body is shown first. The
                    // generic toast follows in every error case.
                    if (error.networkResponse != null) {
                        String errorMessage = new String(error.networkResponse.data);
                        Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show();
                    }
                    Toast.makeText(this, "Login failed. Please check your network or try again.", Toast.LENGTH_SHORT).show();
                }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("API-Key", API_KEY);
                headers.put("Content-Type", "application/json");
                return headers;
            }
        };

        // Every fetch goes through the app's one request queue.
        VolleySingleton.getRequestQueue(this).add(jsonObjectRequest); // Add the request to Volley
    }
}
