/*
 * Lists finished matches of one game type so an admin can open them to send rewards, loading them
 * page by page. Picking a chip cancels any page in flight, clears the list and resets the paging
 * state, then loads page 1 for the matching type. Scrolling to the last fully visible row loads
 * the next page. fetchResult uses isLoading as a guard so only one page is requested at a time. On
 * a failed page it moves currentpage back so the same page is asked for again. Back rebuilds
 * MainActivity in a fresh task and hands over role and country.
 */
package com.velbeto.ffunityadmin.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.material.chip.ChipGroup;
import com.velbeto.encryptlib.StringEncryptionUtil;
import com.velbeto.ffunityadmin.Adapter.Match;
import com.velbeto.ffunityadmin.Adapter.SendRewardAdapter;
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

public class SendRewardActivity extends AppCompatActivity {
    /**
     * The query string is appended in fetchResult for each page.
     */
    private static final String RESULT_URL = StringEncryptionUtil.decrypt(NativeUtils.getWebsiteURL()) + "/get_results.php";
    ChipGroup chipGroup;
    private RecyclerView my_result_recyclerview;
    private SendRewardAdapter resultAdapter;
    private List<Match> matchList = new ArrayList<>();
    /**
     * Set at the start of fetchResult and cleared in every callback path; while it is true, both
     * the scroll listener and fetchResult itself skip new requests.
     */
    private boolean isLoading = false;
    private int currentpage = 1;
    /** The page request in flight, cancelled when another chip is chosen. */
    private JsonObjectRequest pageRequest;
    private final int ITEMS_PER_PAGE = 10;
    LinearLayout loading_layout;
    ImageView ivBack;
    /**
     * Stays empty until a chip picks a type. Both the chip listener and the scroll listener test
     * this before fetching.
     */
    String gametype = "";
    String type;
    String role = "", country = "";
    View mView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_send_reward);
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });
        my_result_recyclerview = findViewById(R.id.recyclerView);
        my_result_recyclerview.setLayoutManager(new LinearLayoutManager(this));
        my_result_recyclerview.setItemViewCacheSize(20);
        // The adapter keeps matchList itself. Pages are appended to it in place and the chip
        // listener clears it, so the field is never reassigned.
        resultAdapter = new SendRewardAdapter(matchList);
        my_result_recyclerview.setAdapter(resultAdapter);
        chipGroup = findViewById(R.id.resultChipGroup);
        loading_layout = findViewById(R.id.loading_layout);
        role = getIntent().getStringExtra("role");
        // The country extra goes into every page URL, and a missing extra becomes the text "null"
        // in the query.
        country = getIntent().getStringExtra("country");


        chipGroup.setOnCheckedChangeListener(new ChipGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(ChipGroup group, int checkedId) {
                if (pageRequest != null) pageRequest.cancel(); // its page belongs to the old type
                matchList.clear();
                resultAdapter.notifyDataSetChanged();
                // Reset by hand because Volley does not deliver callbacks for a cancelled request,
                // so the callback that would clear the flag never runs.
                isLoading = false;
                currentpage = 1;
                // If checkedId matches none of these chips, for example when the checked chip is
                // unchecked, gametype keeps its previous value. The check below then reloads page
                // 1 of that type into the emptied list.
                if (checkedId == R.id.fullmapResult) {
                    gametype = "freefire";
                    loading_layout.setVisibility(View.VISIBLE);
                } else if (checkedId == R.id.clashResult) {
                    gametype = "freefirecs";
                    loading_layout.setVisibility(View.VISIBLE);
                } else if (checkedId == R.id.pubgresult) {
                    gametype = "pubg";
                    loading_layout.setVisibility(View.VISIBLE);
                } else if (checkedId == R.id.tdmresult) {
                    gametype = "pubgtdm";
                    loading_layout.setVisibility(View.VISIBLE);
                } else if (checkedId == R.id.e_footbal_result) {
                    gametype = "efootball";
                    loading_layout.setVisibility(View.VISIBLE);
                } else if (checkedId == R.id.tournament_result) {
                    gametype = "tournament";
                    loading_layout.setVisibility(View.VISIBLE);
                }
                if (!gametype.isEmpty()) {
                    fetchResult(currentpage, ITEMS_PER_PAGE, gametype);
                }
            }
        });

        my_result_recyclerview.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                if (layoutManager != null) {
                    int lastVisibleItemPosition = layoutManager.findLastCompletelyVisibleItemPosition();
                    // Nothing is asked for before a chip has chosen the game type.
                    if (lastVisibleItemPosition == matchList.size() - 1 && !isLoading && !gametype.isEmpty()) {
                        // The page is advanced before the call, so the first time the end of page
                        // 1 is reached, page 2 is requested. A failed page moves it back.
                        currentpage++;
                        fetchResult(currentpage, ITEMS_PER_PAGE, gametype);
                    }
                }
            }
        });


    }

    /**
     * Returns at once while a page is loading. Otherwise it builds a URL such as
     * "?gametype=pubg&country=...&page=2&limit=10" and queues a GET request whose result is
     * appended to matchList.
     */
    private void fetchResult(final int page, final int limit, String gametype) {
        if (isLoading) {
            return;
        }
        isLoading = true;
        String url = RESULT_URL + "?gametype=" + gametype + "&country=" + country + "&page=" + page + "&limit=" + limit;

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                response -> {
                    try {
                        JSONArray matcharray = response.getJSONArray("matches");
                        my_result_recyclerview.setVisibility(View.VISIBLE);
                        // Only an empty first page shows the toast. An empty later page adds
                        // nothing and keeps the advanced currentpage, so the next scroll asks for
                        // the page after it.
                        if (matcharray.length() == 0 && page == 1) {
                            Toast.makeText(this, "No Matches to load", Toast.LENGTH_SHORT).show();
                            isLoading = false;
                            loading_layout.setVisibility(View.GONE);
                        } else {
                            for (int i = 0; i < matcharray.length(); i++) {
                                JSONObject matchobject = matcharray.getJSONObject(i);
                                Match match = Match.fromJson(matchobject);
                                matchList.add(match);
                            }

                            // New rows are appended after the rows already loaded rather than
                            // replacing them.
                            resultAdapter.notifyDataSetChanged();
                            isLoading = false;
                            loading_layout.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Moving back one page means the next scroll asks for the same page again.
                        // For example, if page 3 fails, currentpage becomes 2 and the next scroll
                        // increments it to 3.
                        currentpage = page - 1;
                        if (e.getMessage() != null) {
                            String errormessage = e.getMessage();
                            Log.d("AdminError", "Error Response: " + errormessage);
                            isLoading = false;
                            loading_layout.setVisibility(View.GONE);
                        }
                    } finally {
                        // The finally block clears the flag and hides the loader on every path:
                        // success, empty first page, or parse failure.
                        isLoading = false;
                        loading_layout.setVisibility(View.GONE);
                    }
                }, error -> {
            Log.e("AdminLoginError", "Network Error: " + error.toString());
            if (error.networkResponse != null) {
                // The raw error body is decoded with the platform default charset and only logged.
                String errorMessage = new String(error.networkResponse.data);
                Log.e("AdminLoginError", "Error Response: " + errorMessage);
            }
            Toast.makeText(this, "Login failed. Please check your network or try again.", Toast.LENGTH_SHORT).show();
            // The same rollback as for a parse failure, so the failed page is asked for again on
            // the next scroll.
            currentpage = page - 1;
            isLoading = false;
            loading_layout.setVisibility(View.GONE);
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                // Only the API key is sent, since this GET request has no body.
                headers.put("API-Key", StringEncryptionUtil.decrypt(NativeUtils.getApiKey()));

                return headers;
            }
        };

        // Kept so the chip listener can cancel this request if the game type changes before it
        // returns.
        pageRequest = jsonObjectRequest;
        RequestQueue requestQueue = VolleySingleton.getRequestQueue(this);
        requestQueue.add(jsonObjectRequest);
    }

    @Override
    public void onBackPressed() {
        // The flags clear the existing task, so MainActivity starts fresh with the role and
        // country this screen received.
        Intent intent = new Intent(SendRewardActivity.this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("role", role);
        intent.putExtra("country", country);
        startActivity(intent);
        finish();

        super.onBackPressed();
    }

}
