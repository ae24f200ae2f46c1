/*
 * Admin dashboard screen that shows role-filtered tiles, fetches summary figures from the server
 * and starts the other admin activities. onCreate binds the tiles and text views, starts two
 * asynchronous GET requests (user and money totals, pending withdrawal count), then hides or shows
 * tiles according to the "role" intent extra. Each tile opens another activity and forwards the
 * role and, for some tiles, the "country" extra. A notification tile opens a dialog that POSTs a
 * title and message with the API key. While the screen is resumed, a Handler re-fetches the
 * withdrawal count every REFRESH_INTERVAL milliseconds, and onPause stops that loop.
 */
package com.velbeto.ffunityadmin;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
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

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.material.textfield.TextInputEditText;
import com.velbeto.encryptlib.StringEncryptionUtil;
import com.velbeto.ffunityadmin.Activity.AddMoneyRequest;
import com.velbeto.ffunityadmin.Activity.LiveActivity;
import com.velbeto.ffunityadmin.Activity.MatchActivity;
import com.velbeto.ffunityadmin.Activity.SendRewardActivity;
import com.velbeto.ffunityadmin.Activity.TranscationActivity;
import com.velbeto.ffunityadmin.Activity.UserRefund;
import com.velbeto.ffunityadmin.Activity.WithdrawActivity;
import com.velbeto.ffunityadmin.Model.NativeUtils;
import com.velbeto.ffunityadmin.Model.VolleySingleton;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {
    /**
     * Clickable dashboard tiles whose visibility the role switch in onCreate controls; create_live
     * is bound separately, just before its click listener is set.
     */
    LinearLayout  freefire,freefire_cs,pubg_match,tdm_match,efootball,tournament,send_money,create_live,notify,users,withdraw_request,notificationsend,
            walletreq;
    private static final String TAG = "SendNotification";
    /**
     * Summary labels written by the loadAllUsers and loadWithdrwcount response callbacks.
     */
    TextView withdraw_count,total_user,total_balance,total_winning,total_amount;
    /**
     * Endpoint strings are computed once at class initialization, so every instance shares them;
     * each one appends its script path to the decrypted value of NativeUtils.getWebsiteURL().
     */
    private static final String API_URL = StringEncryptionUtil.decrypt(NativeUtils.getWebsiteURL()) + "/send_notification.php";
    /**
     * Decrypted once and sent in two ways: as the "api_key" JSON field of the notification POST
     * and as the API-Key header of the two GET requests.
     */
    private static final String API_KEY = StringEncryptionUtil.decrypt(NativeUtils.getApiKey());
    private static final String USER_URL = StringEncryptionUtil.decrypt(NativeUtils.getWebsiteURL()) + "/all_user.php";
    private static final String WITHRAW_COUNT = StringEncryptionUtil.decrypt(NativeUtils.getWebsiteURL()) + "/withdrawcount.php";
    /**
     * Milliseconds between withdraw-count polls, and also the delay before the first poll after
     * each resume.
     */
    private final int REFRESH_INTERVAL = 2000; // 2 seconds
    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, which is
     * the main thread, so posted runnables may update views directly.
     */
    private final Handler handler = new Handler();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_main);
        // Edge-to-edge drawing puts content behind the system bars, so the root is padded by their
        // insets; returning the insets unconsumed lets child views still receive them.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.admin_layout), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });
         // Views must be bound before loadAllUsers and loadWithdrwcount run, because their
         // response callbacks write into these fields.
         withdraw_count = findViewById(R.id.withdraw_count);
         freefire = findViewById(R.id.freefire);
        freefire_cs = findViewById(R.id.freefire_cs);
        pubg_match = findViewById(R.id.pubg_match);
        tdm_match = findViewById(R.id.tdm_match);
        efootball = findViewById(R.id.efootball);
        tournament = findViewById(R.id.tournament);
        send_money = findViewById(R.id.send_money);
        notify = findViewById(R.id.notify);
        users = findViewById(R.id.users);
        withdraw_request = findViewById(R.id.withdraw_request);
        notificationsend  = findViewById(R.id.notificationsend);
        total_user = findViewById(R.id.total_user);
        total_balance = findViewById(R.id.total_balance);
        total_winning = findViewById(R.id.total_winning);
        total_amount = findViewById(R.id.total_final);
        walletreq  = findViewById(R.id.walletreq);
        // Both calls only queue requests and return at once; results arrive later on the main
        // thread through the Volley callbacks.
        loadAllUsers();
        loadWithdrwcount();
        withdraw_request.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent mywithdraw = new Intent(MainActivity.this, WithdrawActivity.class);
                startActivity(mywithdraw);
            }
        });
        // Either extra may be null; both are captured by the click listeners below and forwarded
        // unchanged to the activities they start.
        String role = getIntent().getStringExtra("role");
        String country = getIntent().getStringExtra("country");

        // super_admin only forces three tiles visible, and each other recognized role hides a
        // fixed set; a non-null role that matches no branch changes nothing, so the layout
        // defaults stay in effect. Example: "ludo" hides every listed tile except efootball,
        // leaving create_live and walletreq as the layout defines them.
        if (role != null) {
            if (role.equals("super_admin")) {
                withdraw_request.setVisibility(View.VISIBLE);
                notify.setVisibility(View.VISIBLE);
                walletreq.setVisibility(View.VISIBLE);
            } else if(role.equals("moderator")) {
                withdraw_request.setVisibility(View.GONE);
                notificationsend.setVisibility(View.GONE);
                users.setVisibility(View.GONE);
                notify.setVisibility(View.GONE);
                withdraw_request.setVisibility(View.GONE);
            } else if(role.equals("staff")) {
                withdraw_request.setVisibility(View.GONE);
                notificationsend.setVisibility(View.GONE);
                freefire_cs.setVisibility(View.GONE);
                pubg_match.setVisibility(View.GONE);
                tdm_match.setVisibility(View.GONE);
                efootball.setVisibility(View.GONE);
                send_money.setVisibility(View.GONE);
                notify.setVisibility(View.GONE);
                users.setVisibility(View.GONE);
                withdraw_request.setVisibility(View.GONE);
                total_balance.setVisibility(View.GONE);
                total_winning.setVisibility(View.GONE);
                total_amount.setVisibility(View.GONE);
                total_user.setVisibility(View.GONE);
            } else if(role.equals("ludo")) {
                withdraw_request.setVisibility(View.GONE);
                notificationsend.setVisibility(View.GONE);
                freefire.setVisibility(View.GONE);
                freefire_cs.setVisibility(View.GONE);
                pubg_match.setVisibility(View.GONE);
                tdm_match.setVisibility(View.GONE);
                efootball.setVisibility(View.VISIBLE);
                tournament.setVisibility(View.GONE);
                send_money.setVisibility(View.GONE);
                notify.setVisibility(View.GONE);
                users.setVisibility(View.GONE);
                withdraw_request.setVisibility(View.GONE);
                total_balance.setVisibility(View.GONE);
                total_winning.setVisibility(View.GONE);
                total_amount.setVisibility(View.GONE);
                total_user.setVisibility(View.GONE);
            } else if(role.equals("cs2v2")) {
                freefire.setVisibility(View.GONE);
                withdraw_request.setVisibility(View.GONE);
                notificationsend.setVisibility(View.GONE);
                freefire_cs.setVisibility(View.GONE);
                pubg_match.setVisibility(View.GONE);
                tdm_match.setVisibility(View.VISIBLE);
                efootball.setVisibility(View.GONE);
                tournament.setVisibility(View.GONE);
                send_money.setVisibility(View.GONE);
                notify.setVisibility(View.GONE);
                users.setVisibility(View.GONE);
                withdraw_request.setVisibility(View.GONE);
                total_balance.setVisibility(View.GONE);
                total_winning.setVisibility(View.GONE);
                total_amount.setVisibility(View.GONE);
                total_user.setVisibility(View.GONE);
            } else if(role.equals("cs4v4")) {
                freefire.setVisibility(View.GONE);
                withdraw_request.setVisibility(View.GONE);
                notificationsend.setVisibility(View.GONE);
                freefire_cs.setVisibility(View.VISIBLE);
                pubg_match.setVisibility(View.GONE);
                tdm_match.setVisibility(View.GONE);
                efootball.setVisibility(View.GONE);
                tournament.setVisibility(View.GONE);
                send_money.setVisibility(View.GONE);
                notify.setVisibility(View.GONE);
                users.setVisibility(View.GONE);
                withdraw_request.setVisibility(View.GONE);
                total_balance.setVisibility(View.GONE);
                total_winning.setVisibility(View.GONE);
                total_amount.setVisibility(View.GONE);
                total_user.setVisibility(View.GONE);
            } else if(role.equals("lonewolf")) {
                freefire.setVisibility(View.GONE);
                withdraw_request.setVisibility(View.GONE);
                notificationsend.setVisibility(View.GONE);
                freefire_cs.setVisibility(View.GONE);
                pubg_match.setVisibility(View.VISIBLE);
                tdm_match.setVisibility(View.GONE);
                efootball.setVisibility(View.GONE);
                tournament.setVisibility(View.GONE);
                send_money.setVisibility(View.GONE);
                notify.setVisibility(View.GONE);
                users.setVisibility(View.GONE);
                withdraw_request.setVisibility(View.GONE);
                total_balance.setVisibility(View.GONE);
                total_winning.setVisibility(View.GONE);
                total_amount.setVisibility(View.GONE);
                total_user.setVisibility(View.GONE);
            }
        } else {
            Toast.makeText(MainActivity.this, "Role not found. Restricted access.", Toast.LENGTH_SHORT).show();
        }

        // A new dialog and view tree are built on every click, so fields start empty each time the
        // dialog opens.
        notificationsend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(MainActivity.this);
                LayoutInflater inflater = getLayoutInflater();
                // Inflated with a null parent because AlertDialog supplies its own container once
                // setView is applied.
                View dialogView = inflater.inflate(R.layout.notification_layout, null);
                dialogBuilder.setView(dialogView);

                TextInputEditText title_notification = dialogView.findViewById(R.id.title_notification);
                TextInputEditText title_message = dialogView.findViewById(R.id.notification_message);
                Button sendbutton =dialogView.findViewById(R.id.notification_send);
                Button cancelbutton= dialogView.findViewById(R.id.cancel_notification);

                // The dialog is created before the button listeners so they can dismiss this same
                // instance.
                AlertDialog alertDialog = dialogBuilder.create();

                sendbutton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Trimmed first, so input made only of whitespace counts as empty and
                        // fails the checks below.
                        String title = title_notification.getText().toString().trim();
                        String message = title_message.getText().toString().trim();

                        // Validation stops at the first empty field and leaves the dialog open
                        // with an inline error.
                        if (title.isEmpty()) {
                            title_notification.setError("Title is required");
                            title_notification.requestFocus();
                            return;
                        }

                        if (message.isEmpty()) {
                            title_message.setError("Message is required");
                            title_message.requestFocus();
                            return;
                        }

                        // The progress dialog is not cancelable, which blocks repeat taps until a
                        // callback dismisses it; success, server error and the preparation catch
                        // each dismiss it.
                        ProgressDialog progressDialog = new ProgressDialog(MainActivity.this);
                        progressDialog.setMessage("Sending Notification...");
                        progressDialog.setCancelable(false);
                        progressDialog.show();

                        try {
                            JSONObject jsonBody = new JSONObject();
                            jsonBody.put("api_key", API_KEY);
                            jsonBody.put("title", title);
                            jsonBody.put("message", message);

                            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                                    Request.Method.POST,
                                    API_URL,
                                    jsonBody,
                                    response -> {
                                        progressDialog.dismiss();
                                        try {
                                            // Success requires "success" to be present and true;
                                            // otherwise the "error" field, or "Unknown error", is
                                            // shown. The input dialog closes only on success, so
                                            // the user can edit and retry.
                                            if (response.has("success") && response.getBoolean("success")) {
                                                Toast.makeText(MainActivity.this,
                                                        "Notification sent successfully!", Toast.LENGTH_SHORT).show();
                                                alertDialog.dismiss();
                                            } else {
                                                String error = response.optString("error", "Unknown error");
                                                Toast.makeText(MainActivity.this,
                                                        "Failed to send notification: " + error, Toast.LENGTH_SHORT).show();
                                            }
                                            Log.d(TAG, "Response: " + response.toString());
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            Toast.makeText(MainActivity.this, "Error parsing response", Toast.LENGTH_SHORT).show();
                                        }
                                    },
                                    error -> {
                                        progressDialog.dismiss();
                                        Log.e("NotificationError", "Network Error: " + error.toString());

                                        // networkResponse is set when the server answered with an
                                        // HTTP error status; its body is decoded with the platform
                                        // default charset and logged.
                                        if (error.networkResponse != null) {
                                            String errorMessage = new String(error.networkResponse.data);
                                            Log.e("NotificationError", "Error Response: " + errorMessage);
                                        }
                                        Toast.makeText(MainActivity.this, "Error sending notification", Toast.LENGTH_SHORT).show();
                                    }
                            );

                            // Queued on the shared queue from VolleySingleton; the lambdas above
                            // run later on the main thread.
                            VolleySingleton.getRequestQueue(MainActivity.this).add(jsonObjectRequest);

                        } catch (Exception e) {
                            progressDialog.dismiss();
                            e.printStackTrace();
                            Toast.makeText(MainActivity.this, "Error preparing request", Toast.LENGTH_SHORT).show();
                        }
                    }
                });


                cancelbutton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Closes the dialog without sending anything.
                        alertDialog.dismiss();
                    }
                });
                alertDialog.show();
            }
        });
        // Forwards the role so the opened screen receives the same value this screen used.
        users.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent user_s = new Intent(MainActivity.this, UserRefund.class);
                user_s.putExtra("role", role);
                startActivity(user_s);
            }
        });
        notify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent wallet_amount_add = new Intent(MainActivity.this, AddMoneyRequest.class);
                wallet_amount_add.putExtra("role", role);
                startActivity(wallet_amount_add);
            }
        });
        // Every match tile opens MatchActivity and differs only by the "type" extra: freefire,
        // freefirecs, pubg, pubgtdm, efootball or tournament.
        freefire.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent ffregular = new Intent(MainActivity.this, MatchActivity.class);
                ffregular.putExtra("type", "freefire");
                ffregular.putExtra("country", country);
                ffregular.putExtra("role", role);
                startActivity(ffregular);
            }
        });
        freefire_cs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent ffregular = new Intent(MainActivity.this, MatchActivity.class);
                ffregular.putExtra("type", "freefirecs");
                ffregular.putExtra("country", country);
                ffregular.putExtra("role", role);
                startActivity(ffregular);
            }
        });
        pubg_match.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent ffregular = new Intent(MainActivity.this, MatchActivity.class);
                ffregular.putExtra("type", "pubg");
                ffregular.putExtra("country", country);
                ffregular.putExtra("role", role);
                startActivity(ffregular);
            }
        });
        tdm_match.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent ffregular = new Intent(MainActivity.this, MatchActivity.class);
                ffregular.putExtra("type", "pubgtdm");
                ffregular.putExtra("country", country);
                ffregular.putExtra("role", role);
                startActivity(ffregular);
            }
        });
        efootball.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent ffregular = new Intent(MainActivity.this, MatchActivity.class);
                ffregular.putExtra("type", "efootball");
                ffregular.putExtra("country", country);
                ffregular.putExtra("role", role);
                startActivity(ffregular);
            }
        });
        tournament.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent ffregular = new Intent(MainActivity.this, MatchActivity.class);
                ffregular.putExtra("type", "tournament");
                ffregular.putExtra("country", country);
                ffregular.putExtra("role", role);
                startActivity(ffregular);
            }
        });
        // Bound here rather than with the other tiles; the role switch above never changes its
        // visibility.
        create_live = findViewById(R.id.create_live);
        create_live.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent liveamount = new Intent(MainActivity.this, LiveActivity.class);
                liveamount.putExtra("role", role);
                liveamount.putExtra("country", country);
                startActivity(liveamount);
            }
        });
        send_money.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent sendreward = new Intent(MainActivity.this, SendRewardActivity.class);
                sendreward.putExtra("role", role);
                sendreward.putExtra("country", country);
                startActivity(sendreward);
            }
        });
        // Opens TranscationActivity with only the role forwarded, not the country.
        walletreq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent mytranaction = new Intent(MainActivity.this, TranscationActivity.class);
                mytranaction.putExtra("role", role);
                startActivity(mytranaction);
            }
        });
    }
    /**
     * GETs the pending-withdrawal count with an API-Key header and writes it into withdraw_count.
     * Runs once from onCreate and again on each tick of matchCountUpdater; if the key is missing,
     * the JSONException is logged and the label keeps its previous text.
     */
    private void loadWithdrwcount() {
        RequestQueue queue = VolleySingleton.getRequestQueue(this);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, WITHRAW_COUNT, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // org.json getInt also accepts numeric strings. Example:
                            // {"pending_withdrawals": 3} or {"pending_withdrawals": "3"} both
                            // display "3".
                            int pendingCount = response.getInt("pending_withdrawals");
                            withdraw_count.setText(String.valueOf(pendingCount));
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.e("MatchCount", "JSON Parsing Error: " + e.getMessage());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // This also runs for every failed poll, so while the server is unreachable
                        // a toast appears about once per REFRESH_INTERVAL.
                        Log.e("VolleyError", "Error: " + error.getMessage());
                        Toast.makeText(MainActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("API-Key", API_KEY);
                return headers;
            }
        };

        queue.add(jsonObjectRequest);
    }
    /**
     * GETs overall user and money totals and fills the four summary labels; runs once from
     * onCreate and is never polled.
     */
    private void loadAllUsers() {
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.GET,
                USER_URL,
                null,
                response -> {
                    try {
                        // Labels update only when "success" is true; a response with neither
                        // success nor "error" shows nothing.
                        if (response.has("success") && response.getBoolean("success")) {
                            int totalUsers = response.getInt("total_users");
                            // org.json getInt truncates fractional numbers, so a balance of 150.75
                            // is displayed as 150.
                            int totalbalance = response.getInt("total_balance");
                           int totalwinning = response.getInt("total_withdrawable");
                           // Example: total_balance 500 and total_withdrawable 120 give "Total
                           // Amount : 620 TK".
                           int total = totalbalance+totalwinning;
                            total_user.setText("Welcome - Total Users:  " + totalUsers);
                            total_balance.setText("Deposit: "+totalbalance+" TK");
                            total_winning.setText("Winning: "+totalwinning+" TK");
                            total_amount.setText("Total Amount : "+total+" TK");
                        } else if (response.has("error")) {
                            String errorMessage = response.getString("error");
                            // Inside these lambdas "this" is the activity itself, which serves as
                            // the Toast context.
                            Toast.makeText(this, "Error: " + errorMessage, Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        Log.e("FetchTotalUsers", "Error parsing response", e);
                        Toast.makeText(this, "Failed to parse response", Toast.LENGTH_SHORT).show();
                    }
                },
                error -> {
                    Log.e("AdminLoginError", "Network Error: " + error.toString());

                    // The server's error body is logged only when an HTTP response exists;
                    // timeouts and connection failures have none.
                    if (error.networkResponse != null) {
                        String errorMessage = new String(error.networkResponse.data);
                        Log.e("AdminLoginError", "Error Response: " + errorMessage);
                    }
                    Toast.makeText(this, "Login failed. Please check your network or try again.", Toast.LENGTH_SHORT).show();
                }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json");
                headers.put("API-Key", API_KEY);
                return headers;
            }
        };
        VolleySingleton.getRequestQueue(this).add(jsonObjectRequest);
    }
    /**
     * Each run queues one count request and then reposts itself, forming a loop that lasts until
     * onPause removes it.
     */
    private final Runnable matchCountUpdater = new Runnable() {
        @Override
        public void run() {
            loadWithdrwcount();
            handler.postDelayed(this, REFRESH_INTERVAL);
        }
    };
    @Override
    public void onPause() {
        super.onPause();
        // Removes any pending post of the runnable so polling stops while the screen is not in
        // front; a request already queued still completes and updates the label.
        handler.removeCallbacks(matchCountUpdater);
    }
    @Override
    public void onResume() {
        super.onResume();
        // Starts the loop after one interval, since onCreate already loaded the count once. Every
        // resume after the first follows an onPause that removed the earlier post, so only one
        // polling chain runs at a time.
        handler.postDelayed(matchCountUpdater, REFRESH_INTERVAL);
    }
}
