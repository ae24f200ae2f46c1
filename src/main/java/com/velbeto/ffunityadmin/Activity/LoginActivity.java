/*
 * Signs an admin in against a server endpoint and then opens the main screen. On creation it sets
 * up push notifications, reads the device's push subscription id, and wires the login button to
 * adminLogin. adminLogin sends the username, password and that id as a JSON POST, with an API key
 * header, through the shared Volley queue. A response whose "message" equals the exact granted
 * text stores the token, role and country in the "AdminAppPrefs" preferences, passes role and
 * country to MainActivity and closes this screen. Any other outcome only shows a toast.
 */
package com.velbeto.ffunityadmin.Activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.material.textfield.TextInputEditText;
import com.velbeto.encryptlib.StringEncryptionUtil;
import com.velbeto.ffunityadmin.MainActivity;
import com.velbeto.ffunityadmin.Model.NativeUtils;
import com.velbeto.ffunityadmin.Model.VolleySingleton;
import com.velbeto.ffunityadmin.R;
import com.onesignal.Continue;
import com.onesignal.OneSignal;
import com.onesignal.debug.LogLevel;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {

    /**
     * OneSignal app id passed to initWithContext in onCreate.
     */
    private static final String ONESIGNAL_APP_ID = "YOUR_ONESIGNAL_APP_ID";
    /**
     * Built once when the class loads: the decrypted base address from NativeUtils with the login
     * script path appended, so every login POST goes to the same endpoint.
     */
    private static final String ADMIN_LOGIN_URL = StringEncryptionUtil.decrypt(NativeUtils.getWebsiteURL())+"/admin_login.php";
    /**
     * Decrypted once at class load and sent as the API-Key header of each login request.
     */
    private static final String API_KEY =StringEncryptionUtil.decrypt(NativeUtils.getApiKey());

    TextInputEditText username, password;
    SharedPreferences sharedPreferences;
    Button loginButton;
    /**
     * Push subscription id read once in onCreate, before any login click, so every request carries
     * the id that existed at that moment.
     */
    String notificationToken;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);


        // Enable verbose OneSignal logging to debug issues if needed.
        OneSignal.getDebug().setLogLevel(LogLevel.VERBOSE);

        // OneSignal Initialization
        OneSignal.initWithContext(this, ONESIGNAL_APP_ID);

        // requestPermission will show the native Android notification permission prompt.
        OneSignal.getNotifications().requestPermission(false, Continue.none());

        // OneSignal must already be initialized, as it is two statements above, before the user's
        // subscription can be read. The id is read right after the permission request, without
        // waiting for the prompt's answer.
        notificationToken = OneSignal.getUser().getPushSubscription().getId().toString();


        // Initializing Views
        username = findViewById(R.id.login_email);
        password = findViewById(R.id.login_pass);
        // Private preferences file where a successful login stores admin_token, admin_role and
        // country. Readers must open the same "AdminAppPrefs" name to see these values.
        sharedPreferences = getSharedPreferences("AdminAppPrefs", MODE_PRIVATE);
        loginButton = findViewById(R.id.login_user);

        // Setting up the OnClickListener for login button
        loginButton.setOnClickListener(view -> {
            // The fields are read at click time rather than in onCreate, so the text typed just
            // before the tap is what gets sent.
            adminLogin(username.getText().toString(), password.getText().toString());
        });
    }

    private void adminLogin(String usernameInput, String passwordInput) {
        // Only empty strings are rejected. A username of a single space has length 1 and still
        // goes to the server.
        if (!usernameInput.isEmpty() && !passwordInput.isEmpty()) {
            try {
                // Creating the JSON request body
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("username", usernameInput);
                jsonObject.put("password", passwordInput);
                jsonObject.put("notification_token",notificationToken);

                // Creating a JsonObjectRequest with the POST method
                JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                        Request.Method.POST,
                        ADMIN_LOGIN_URL,
                        jsonObject,
                        response -> {
                            try {
                                // Checking the response for successful login
                                if (response.has("message") && response.getString("message").equals("Authorized admin access granted.")) {
                                    Toast.makeText(LoginActivity.this, "Login Successful", Toast.LENGTH_SHORT).show();

                                    // Extracting token, role and country from the response
                                    String token = response.getString("token");
                                    String role = response.getString("role");
                                    String country = response.getString("country");

                                    // Saving token, role and country in SharedPreferences
                                    SharedPreferences.Editor editor = sharedPreferences.edit();
                                    editor.putString("admin_token", token);
                                    editor.putString("admin_role", role);
                                    editor.putString("country", country);
                                    // apply updates the in-memory preferences at once and writes
                                    // to disk in the background.
                                    editor.apply();

                                    // Navigate to MainActivity
                                    Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                                    // Role and country also travel as extras, so MainActivity
                                    // receives them directly with the intent.
                                    intent.putExtra("role", role);
                                    intent.putExtra("country", country);
                                    startActivity(intent);
                                    // Finishing removes the login screen from the back stack, so
                                    // Back from MainActivity does not return here.
                                    finish(); // Close LoginActivity
                                } else {
                                    Toast.makeText(LoginActivity.this, "Login Failed: Unauthorized", Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                Toast.makeText(LoginActivity.this, "Error parsing login response:"+e.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        },
                        error -> {
                            Log.e("AdminLoginError", "Network Error: " + error.toString());
                            // Log the server error response if available
                            if (error.networkResponse != null) {
                                // The raw body bytes are decoded with the platform default
                                // charset, and only for logging.
                                String errorMessage = new String(error.networkResponse.data);
                                Log.e("AdminLoginError", "Error Response: " + errorMessage);
                            }
                            Toast.makeText(LoginActivity.this, "Login failed. Please check your network or try again.", Toast.LENGTH_SHORT).show();
                        }
                ) {
                    // Volley asks for the headers when it sends the request, so the API key goes
                    // out alongside the JSON body.
                    @Override
                    public Map<String, String> getHeaders() {
                        // Adding headers including API Key
                        Map<String, String> headers = new HashMap<>();
                        headers.put("Content-Type", "application/json");
                        headers.put("API-Key", API_KEY);
                        return headers;
                    }
                };

                // Adding the request to the request queue
                RequestQueue requestQueue = VolleySingleton.getRequestQueue(LoginActivity.this);
                // The request runs asynchronously. adminLogin returns at once, and the callbacks
                // above run later on the main thread.
                requestQueue.add(jsonObjectRequest);

            } catch (Exception e) {
                // Reached when building the JSON body fails, in which case nothing is sent.
                e.printStackTrace();
                Toast.makeText(this, "Error building login request", Toast.LENGTH_SHORT).show();
            }
        } else {
            // Either field being empty stops here without a network call.
            Toast.makeText(LoginActivity.this, "Please Enter Username and Password", Toast.LENGTH_SHORT).show();
        }
    }

}
