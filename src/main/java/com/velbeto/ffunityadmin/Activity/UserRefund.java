/*
 * An admin screen that looks up one user by numeric ID or username, shows their contact details
 * and wallet amounts, and lets the operator toggle a ban, edit both wallet amounts, and page
 * through that user's transaction history by type. A successful search stores the found id in
 * user_id_main, which the ban switch and every history request send from then on. History loads
 * only after the "my all" button attaches the chip and scroll listeners: a chip change restarts at
 * page 1, and scrolling to the last row asks for the next page. isLoading, currentpage and
 * historyRequest together keep at most one history page in flight.
 */
package com.velbeto.ffunityadmin.Activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.textfield.TextInputEditText;
import com.velbeto.encryptlib.StringEncryptionUtil;
import com.velbeto.ffunityadmin.Adapter.MyHistoryAdapter;
import com.velbeto.ffunityadmin.Model.MyHistoryClass;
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

public class UserRefund extends AppCompatActivity {
    /**
     * The three endpoint URLs and the key are built once, when the class is first loaded, by
     * decrypting the values NativeUtils returns and appending a script path. fetchHistory decrypts
     * its own URL and key on each call instead.
     */
    private static final String SEARCH_USER_API_URL =StringEncryptionUtil.decrypt(NativeUtils.getWebsiteURL())+"/search_user.php";
    private static final String BAN_UNBAN_API_URL =StringEncryptionUtil.decrypt(NativeUtils.getWebsiteURL())+"/ban_unban_user.php";
    private static final String UPDATE_WALLET_API_URL = StringEncryptionUtil.decrypt(NativeUtils.getWebsiteURL())+"/edit_balance.php";
    private static final String API_KEY = StringEncryptionUtil.decrypt(NativeUtils.getApiKey());
    TextView amount_dep;
    TextView nomatchesfound;
    Switch ban_n;
    Button myall,searchbutton;
    LinearLayout myall_transactions,loading_layout;
    RecyclerView myhistoryrecyclerview;
    MyHistoryAdapter myHistoryAdapter;
    List<MyHistoryClass> history=new ArrayList<>();
    TextView winning_user_amount;
    private ProgressDialog progressDialog;

    /**
     * Id of the user from the last successful search. It stays 0 until then, and it is what the
     * ban switch and history requests send.
     */
    int user_id_main;
    /**
     * True from the moment fetchHistory queues a request until its response or error arrives.
     * While set, both fetchHistory and the scroll trigger do nothing.
     */
    private boolean isLoading = false;
    /** The history page request in flight, cancelled when the type or the user changes. */
    private JsonObjectRequest historyRequest;
    /** Sends a ban or unban for the user found; detached while a search sets the switch. */
    private CompoundButton.OnCheckedChangeListener banListener;
    CardView details_cardview;
    ChipGroup mygroup;
    /**
     * 1-based number of the history page last asked for. It goes back to 1 whenever the type or
     * the user changes.
     */
    private int currentpage=1;
    /**
     * History category sent to the server and stamped on each row. While empty, no history fetch
     * starts from a chip change or a new search.
     */
    String type="";
    TextInputEditText user_uid_for;
    ImageButton edit_amount_button;

    /**
     * Sent as the "limit" of each history request.
     */
    private final int ITEMS_PER_PAGE = 10;
    TextView user_name,user_email,user_mobile;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_user_refund);
        // Once edge-to-edge drawing is on, this padding keeps the content out from under the
        // status and navigation bars.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });
        nomatchesfound = findViewById(R.id.nomatchesfound);
        myhistoryrecyclerview = findViewById(R.id.recyclerView);
        mygroup = findViewById(R.id.historychipgroup);
        myhistoryrecyclerview.setLayoutManager(new LinearLayoutManager(UserRefund.this));
        myHistoryAdapter = new MyHistoryAdapter(history);
        myhistoryrecyclerview.setAdapter(myHistoryAdapter);
        loading_layout = findViewById(R.id.loading_layout);
        details_cardview = findViewById(R.id.details_cardview);
        user_uid_for = findViewById(R.id.user_uid_for_details);
        searchbutton = findViewById(R.id.search_useruid);
        user_name = findViewById(R.id.user_name);
        user_email = findViewById(R.id.user_email);
        user_mobile = findViewById(R.id.user_mobile);
        amount_dep = findViewById(R.id.amount_dep);
        winning_user_amount = findViewById(R.id.winning_user_amount);
        edit_amount_button = findViewById(R.id.edit_amount_button);
        myall = findViewById(R.id.my_all);
        myall_transactions = findViewById(R.id.myall_transactions);
        ban_n = findViewById(R.id.ban_n);
        // One non-cancellable dialog serves every search. startSearching dismisses it in its
        // response, error and request-building paths.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Fetching user details...");
        progressDialog.setCancelable(false);
        // The chip and scroll listeners are attached only here, so no history is fetched until
        // this button has been pressed.
        myall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myall_transactions.setVisibility(View.VISIBLE);
                setupChipGroupListener();  // Set up the ChipGroup listener
                setupRecyclerViewScrollListener(); // Set up the scroll listener
            }
        });
        searchbutton.setOnClickListener(v -> {
            // Emptiness is tested on the raw text, but the trimmed text is what gets searched.
            // startSearching decides from its content whether it is an id or a username.
            if(!user_uid_for.getText().toString().isEmpty()){
                progressDialog.show();
                startSearching(user_uid_for.getText().toString().trim());
            }else{
                Toast.makeText(UserRefund.this, "Enter a username or user ID", Toast.LENGTH_SHORT).show();
            }
        });
        // Every toggle sends a request for the user shown, user_id_main, whatever the search
        // field holds by then.
        ban_n.setOnCheckedChangeListener(banListener = (buttonView, isChecked) -> {
            if (isChecked) {
                banUser(String.valueOf(user_id_main));
            } else {
                unbanUser(String.valueOf(user_id_main));
            }
        });

    }
    /**
     * Each chip change starts the list over: the pending page is cancelled, the rows cleared,
     * isLoading and currentpage reset, and page 1 of the type fetched. A checkedId matching none
     * of the three chips leaves type unchanged, so a type chosen earlier is fetched again without
     * showing the loading view.
     */
    private void setupChipGroupListener() {
        mygroup.setOnCheckedChangeListener((group, checkedId) -> {
            if (historyRequest != null) historyRequest.cancel(); // its page belongs to the old type
            history.clear();
            myHistoryAdapter.notifyDataSetChanged(); // Update UI
            // A cancelled Volley request delivers neither its response nor its error. Without this
            // reset, isLoading would stay true and fetchHistory would refuse every later call.
            isLoading = false; // Reset loading state for new data
            currentpage = 1; // Reset pagination for new type

            if (checkedId == R.id.addmoney_history) {
                loading_layout.setVisibility(View.VISIBLE);
                nomatchesfound.setVisibility(View.GONE);
                type = "AddMoney";
            } else if (checkedId == R.id.match_history) {
                loading_layout.setVisibility(View.VISIBLE);
                nomatchesfound.setVisibility(View.GONE);
                type = "MatchEntry";
            } else if (checkedId == R.id.withdrawhistory) {
                loading_layout.setVisibility(View.VISIBLE);
                nomatchesfound.setVisibility(View.GONE);
                type = "Withdraw";
            }

            if (!type.isEmpty()) {
                fetchHistory(currentpage, ITEMS_PER_PAGE, type); // Fetch data after changing type
            }
        });
    }

    /**
     * Fires on each scroll callback and asks for the next page once the last loaded row is fully
     * visible. Example: with 10 rows loaded, the fetch starts when position 9 comes fully into
     * view and nothing is pending.
     */
    private void setupRecyclerViewScrollListener() {
        myhistoryrecyclerview.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // An empty later page adds no rows and leaves currentpage advanced, so each
                // further scroll to the end asks for the page after it.
                if (layoutManager != null &&
                        layoutManager.findLastCompletelyVisibleItemPosition() == history.size() - 1 &&
                        !isLoading) {
                    // The page is advanced before the request goes out, and moved back if the
                    // request fails, so the next scroll asks for it again.
                    currentpage++;
                    fetchHistory(currentpage, ITEMS_PER_PAGE, type); // Fetch more data
                }
            }
        });
    }

    /**
     * The user sent is always user_id_main, not a parameter, so it is whichever user the last
     * successful search found. Rows from a non-empty page are appended. An empty first page shows
     * the no-matches view, and an empty later page changes nothing on screen.
     */
    private void fetchHistory(int page, int itemsPerPage, String type) {
        // A second call while a page is pending returns without queuing anything.
        if (isLoading) return;
        isLoading = true;

        String url = StringEncryptionUtil.decrypt(NativeUtils.getWebsiteURL())+"/get_myhistory.php";
        JSONObject requestBody = new JSONObject();
        try {
            requestBody.put("user_id", user_id_main);
            requestBody.put("type", type);
            requestBody.put("limit", itemsPerPage);
            requestBody.put("page", page);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "Error creating request data", Toast.LENGTH_SHORT).show();
            isLoading = false;
            return;
        }

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, requestBody,
                response -> {
                    isLoading = false;
                    // A missing "success" field counts as failure. On that path the loading view
                    // stays as it was, and currentpage is not stepped back as it is on a network
                    // error.
                    if (response.optBoolean("success", false)) {
                        Log.d("OKBRO", response.toString());
                        JSONArray historyArray = response.optJSONArray("history");
                        if (historyArray != null && historyArray.length() > 0) {
                            loading_layout.setVisibility(View.GONE);
                            myhistoryrecyclerview.setVisibility(View.VISIBLE);
                            nomatchesfound.setVisibility(View.GONE);
                            addHistoryData(historyArray);
                        } else if (page == 1) {
                            loading_layout.setVisibility(View.GONE);
                            Toast.makeText(this, "No History Found", Toast.LENGTH_SHORT).show();
                            nomatchesfound.setVisibility(View.VISIBLE);
                            myhistoryrecyclerview.setVisibility(View.GONE);
                        }
                    } else {
                        Toast.makeText(this, "Failed to load history", Toast.LENGTH_SHORT).show();
                    }
                },
                error -> {
                    isLoading = false;
                    // Example: a failed page 3 leaves currentpage at 2, so the next scroll to the
                    // end asks for page 3 again.
                    currentpage = page - 1;
                    Log.e("TransactionHistory", "Network Error: " + error.toString());
                    Toast.makeText(this, "Error loading history. Please check your network.", Toast.LENGTH_SHORT).show();
                }
        ) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("API-Key", StringEncryptionUtil.decrypt(NativeUtils.getApiKey()));
                headers.put("Content-Type", "application/json");
                return headers;
            }
        };

        // Kept so that a chip change or a new user can cancel this page before it lands in a list
        // that no longer matches it.
        historyRequest = jsonObjectRequest;
        VolleySingleton.getRequestQueue(this).add(jsonObjectRequest);
    }
    /**
     * Appends to history rather than replacing it, so pages accumulate in order. Entries that are
     * not JSON objects are skipped, and missing fields become "" or 0 through the opt defaults.
     * Each row is stamped with the current type field, then the whole adapter is refreshed.
     */
    private void addHistoryData(JSONArray historyArray) {
        for (int i = 0; i < historyArray.length(); i++) {
            JSONObject historyObject = historyArray.optJSONObject(i);
            if (historyObject != null) {
                String txnid = historyObject.optString("txnid");
                int amount = historyObject.optInt("amount");
                String status = historyObject.optString("status");
                String timeAndDate = historyObject.optString("timeanddate");
                String method = historyObject.optString("method");
                String mobilenumber = historyObject.optString("mobilenumber");
                Log.d("HI",mobilenumber);
                MyHistoryClass item = new MyHistoryClass(
                        amount,
                        timeAndDate,
                        status,
                        method,
                        txnid,
                        type,
                        mobilenumber
                );
                history.add(item);
            }
        }
        myHistoryAdapter.notifyDataSetChanged();
    }

    /**
     * Input made only of digits is sent as an integer user_id, anything else as username. For
     * example "1234" becomes {"user_id":1234} and "ab12" becomes {"username":"ab12"}. A digit
     * string too long for an int makes parseInt throw, and the outer catch then dismisses the
     * dialog and shows a toast.
     */
    private void startSearching(String userInput) {
        try {
            JSONObject requestBody = new JSONObject();
            if (userInput.matches("\\d+")) {
                requestBody.put("user_id", Integer.parseInt(userInput));
            } else {
                requestBody.put("username", userInput);
            }

            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, SEARCH_USER_API_URL, requestBody,
                    response -> {
                        progressDialog.dismiss();
                        Log.d("SearchUser", "Response: " + response.toString());
                        if (response.optBoolean("success", false)) {
                            JSONObject user = response.optJSONObject("user");
                            JSONObject wallet = response.optJSONObject("wallet");
                            boolean deviceban = response.optBoolean("deviceban",false);

                            // If either object is missing, the dialog closes but nothing on screen
                            // changes.
                            if (user != null && wallet != null) {
                                String username = user.optString("username", "N/A");
                                String email = user.optString("email", "N/A");
                                String phone = user.optString("phone", "N/A");
                                int balance = wallet.optInt("balance", 0);
                                int userid = user.optInt("id");
                                // The comparison is made before user_id_main is overwritten. The
                                // first search compares against 0, and a repeated search for the
                                // same user keeps the list as it is.
                                boolean otherUser = userid != user_id_main;
                                user_id_main = userid;
                                // Another user's rows are dropped, and the chosen type is loaded
                                // again for this one.
                                if (otherUser && !type.isEmpty()) {
                                    if (historyRequest != null) historyRequest.cancel();
                                    history.clear();
                                    myHistoryAdapter.notifyDataSetChanged();
                                    isLoading = false;
                                    currentpage = 1;
                                    fetchHistory(currentpage, ITEMS_PER_PAGE, type);
                                }
                                // Shown on screen as "Winning" and passed to the edit dialog.
                                int withdrawable = wallet.optInt("withdrawableamount", 0);
                                // Display user details
                                user_name.setText("Username: " + username);
                                user_email.setText("Email: " + email);
                                user_mobile.setText("Phone: " + phone);
                                amount_dep.setText("Deposit: " + balance);
                                winning_user_amount.setText("Winning: " + withdrawable);
                                // The switch shows the ban state without sending a request.
                                ban_n.setOnCheckedChangeListener(null);
                                ban_n.setChecked(deviceban);
                                // The listener saved in banListener is put back, so later taps by
                                // the operator still send ban or unban requests.
                                ban_n.setOnCheckedChangeListener(banListener);
                                // The click listener is replaced on each search. It captures this
                                // search's username, phone and amounts as the dialog's starting
                                // values.
                                edit_amount_button.setOnClickListener(view -> {
                                        showEditAmountDialog(username, phone, balance, withdrawable);
                                });

                            }
                        } else {
                            // The server's "error" text is shown when present, and the screen
                            // keeps whatever user it showed before.
                            String errorMessage = response.optString("error", "Unknown error");
                            Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show();
                        }
                    },
                    error -> {
                        progressDialog.dismiss();
                        Log.e("SearchUser", "Error: " + error.toString());
                        Toast.makeText(this, "Network error. Please try again.", Toast.LENGTH_SHORT).show();
                    }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<>();
                    headers.put("Content-Type", "application/json");
                    headers.put("API-Key", API_KEY);
                    return headers;
                }
            };

            VolleySingleton.getRequestQueue(this).add(jsonObjectRequest);
        } catch (Exception e) {
            progressDialog.dismiss();
            e.printStackTrace();
            Toast.makeText(this, "Error creating request data", Toast.LENGTH_SHORT).show();
        }
    }

    // Handle ban logic
    private void banUser(String userInput) {
        // The reason is fixed text, and unbanUser sends no reason at all.
        sendBanUnbanRequest(userInput, "ban", "Violating rules");
    }

    // Handle unban logic
    private void unbanUser(String userInput) {
        sendBanUnbanRequest(userInput, "unban", null);
    }

    // Generalized method for ban/unban request
    private void sendBanUnbanRequest(String userInput, String action, String reason) {
        try {
            JSONObject requestBody = new JSONObject();

            if (userInput.matches("\\d+")) {
                requestBody.put("user_id", Integer.parseInt(userInput));
            } else {
                requestBody.put("username", userInput);
            }

            requestBody.put("action", action);

            if (reason != null) {
                requestBody.put("reason", reason);
            }

            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, BAN_UNBAN_API_URL, requestBody,
                    response -> {
                        if (response.optBoolean("success")) {
                            // The toast is built by appending "ned" to the action: "ban" gives
                            // "banned" and "unban" gives "unbanned".
                            Toast.makeText(this, "User " + action + "ned successfully", Toast.LENGTH_SHORT).show();
                        } else {
                            String errorMessage = response.optString("error", "Unknown error occurred");
                            Toast.makeText(this, "Error: " + errorMessage, Toast.LENGTH_SHORT).show();
                        }
                    },
                    error -> {
                        Log.e("BanUnbanError", "Network Error: " + error.getMessage());
                        Toast.makeText(this, "Network error occurred. Please try again.", Toast.LENGTH_SHORT).show();
                    }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<>();
                    headers.put("Content-Type", "application/json");
                    headers.put("API-Key", API_KEY);
                    return headers;
                }
            };

            VolleySingleton.getRequestQueue(this).add(jsonObjectRequest);
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(this, "Error creating request data", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * The dialog opens prefilled with the amounts from the last search. It stays open while either
     * field is empty, and closes as soon as the update is queued, before any response arrives.
     */
    private void showEditAmountDialog(String username, String phone, int currentBalance, int currentWithdrawable) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.edit_amount_layout, null);
        dialogBuilder.setView(dialogView);

        TextInputEditText depo_amount = dialogView.findViewById(R.id.editWinPrize);
        TextInputEditText winning_amount = dialogView.findViewById(R.id.withdrable);
        Button update_button = dialogView.findViewById(R.id.update_amount);

        depo_amount.setText(String.valueOf(currentBalance));
        winning_amount.setText(String.valueOf(currentWithdrawable));

        AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.show();

        update_button.setOnClickListener(view -> {
            String newDepo = depo_amount.getText().toString().trim();
            String newWinning = winning_amount.getText().toString().trim();
            if (!newDepo.isEmpty() && !newWinning.isEmpty()) {
                updatewallet(newDepo,newWinning,username,phone);
                alertDialog.dismiss();
            } else {
                Toast.makeText(UserRefund.this, "Fields can't be empty", Toast.LENGTH_SHORT).show();
            }
        });
    }
    /**
     * The user is identified by the username and mobile from the search, not by id. Non-numeric
     * input makes parseInt throw NumberFormatException, which the catch below turns into a toast,
     * and no request is sent. After a success, startSearching reloads the amounts by username; it
     * finds the same id, so the history list is not reloaded.
     */
    private void updatewallet(String newDepo,String newWinning,String username,String phone) {
        try {
            JSONObject requestBody = new JSONObject();
            requestBody.put("username", username);
            requestBody.put("mobile", phone);
            requestBody.put("balance", Integer.parseInt(newDepo));
            requestBody.put("withdrawableamount", Integer.parseInt(newWinning));

            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, UPDATE_WALLET_API_URL, requestBody,
                    response -> {
                        if (response.optBoolean("success")) {
                            Toast.makeText(this, "Wallet updated successfully", Toast.LENGTH_SHORT).show();
                            // Refresh user details after updating the wallet
                            startSearching(username);
                        } else {
                            String errorMessage = response.optString("error", "Unknown error occurred");
                            Toast.makeText(this, "Error: " + errorMessage, Toast.LENGTH_SHORT).show();
                        }
                    },
                    error -> {
                        Log.e("UpdateWalletError", "Network Error: " + error.getMessage());
                        Toast.makeText(this, "Network error. Please try again.", Toast.LENGTH_SHORT).show();
                    }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<>();
                    headers.put("Content-Type", "application/json");
                    headers.put("API-Key", API_KEY);
                    return headers;
                }
            };

            VolleySingleton.getRequestQueue(this).add(jsonObjectRequest);
        } catch (JSONException | NumberFormatException e) {
            e.printStackTrace();
            Toast.makeText(this, "Error creating request data", Toast.LENGTH_SHORT).show();
        }
    }


}
