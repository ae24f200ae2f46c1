/*
 * Lists live matches one page at a time, filtered by game type and by the country passed in the
 * intent, with the visible game chips chosen by the caller's role. Picking a chip resets the list,
 * paging state and loading flag, then asks fetchResult for page 1. Scrolling until the last loaded
 * row is fully visible asks for the next page. fetchResult appends each page to matchList, which
 * the adapter shares, and it restores currentpage and isLoading when a response or error arrives.
 * Both listeners and fetchResult read and change the same paging fields, and pageRequest lets a
 * chip change cancel a page still in flight.
 */
package com.velbeto.ffunityadmin.Activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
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
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.velbeto.encryptlib.StringEncryptionUtil;
import com.velbeto.ffunityadmin.Adapter.Match;
import com.velbeto.ffunityadmin.Adapter.ResultAdapter;
import com.velbeto.ffunityadmin.Model.NativeUtils;
import com.velbeto.ffunityadmin.Model.VolleySingleton;
import com.velbeto.ffunityadmin.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class LiveActivity extends AppCompatActivity {
    private static final String RESULT_URL = StringEncryptionUtil.decrypt(NativeUtils.getWebsiteURL())+"/get_results.php";
    /**
     * gametype stays empty until a chip sets it, and both listeners test for that before fetching.
     * country goes unchanged into every page URL.
     */
    String gametype="", role="", country="";
    /**
     * currentpage holds the number of the last page asked for and is moved back when that page
     * fails. isLoading keeps the scroll listener from sending a second request while one is
     * pending.
     */
    private int currentpage=1;
    /**
     * Sent as the limit parameter. With 5 rows a page, the first page fills positions 0 to 4, so a
     * scroll that fully shows position 4 asks for page 2.
     */
    private final int ITEMS_PER_PAGE = 5;
    private boolean isLoading=false;
    /** The page request in flight, cancelled when another chip is chosen. */
    private JsonObjectRequest pageRequest;
    Chip ff_full_result, ff_clashsquad, lonewolfchip, clash2v2chip, ludochip, freematchchip;
    private RecyclerView my_result_recyclerview;
    private ResultAdapter resultAdapter;
    /**
     * The adapter holds this same list object, so each change to it must be followed by a notify
     * call before the RecyclerView shows it.
     */
    private List<Match> matchList = new ArrayList<>();
    LinearLayout loading_layout;
    ChipGroup chipGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_live);
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });

        ff_full_result = findViewById(R.id.fullmapResult);
        ff_clashsquad = findViewById(R.id.clashResult);
        lonewolfchip = findViewById(R.id.pubgresult);
        clash2v2chip = findViewById(R.id.tdmresult);
        ludochip = findViewById(R.id.e_footbal_result);
        freematchchip = findViewById(R.id.tournament_result);

        // role is passed to the adapter and picks the chips shown below. country is only used in
        // the request URL.
        role = getIntent().getStringExtra("role");
        country = getIntent().getStringExtra("country");
        my_result_recyclerview=findViewById(R.id.recyclerView);
        my_result_recyclerview.setLayoutManager(new LinearLayoutManager(this));
        // Keeps up to 20 off-screen row views ready for reuse, so scrolling back over recent rows
        // does not rebind them.
        my_result_recyclerview.setItemViewCacheSize(20);
        resultAdapter = new ResultAdapter(matchList, role);
        my_result_recyclerview.setAdapter(resultAdapter);

        loading_layout = findViewById(R.id.loading_layout);
        chipGroup = findViewById(R.id.resultChipGroup);

        // The staff role sees two chips, the full map and tournament ones. Each of the other four
        // listed roles sees exactly one chip. Any other role leaves every chip as the layout
        // declares it.
        if (role.equals("staff")) {
            ff_full_result.setVisibility(View.VISIBLE);
            ff_clashsquad.setVisibility(View.GONE);
            freematchchip.setVisibility(View.VISIBLE);
            lonewolfchip.setVisibility(View.GONE);
            clash2v2chip.setVisibility(View.GONE);
            ludochip.setVisibility(View.GONE);
        } else if (role.equals("ludo")) {
            ff_full_result.setVisibility(View.GONE);
            ff_clashsquad.setVisibility(View.GONE);
            freematchchip.setVisibility(View.GONE);
            lonewolfchip.setVisibility(View.GONE);
            clash2v2chip.setVisibility(View.GONE);
            ludochip.setVisibility(View.VISIBLE);
        } else if (role.equals("cs2v2")) {
            ff_full_result.setVisibility(View.GONE);
            ff_clashsquad.setVisibility(View.GONE);
            freematchchip.setVisibility(View.GONE);
            lonewolfchip.setVisibility(View.GONE);
            clash2v2chip.setVisibility(View.VISIBLE);
            ludochip.setVisibility(View.GONE);
        } else if (role.equals("cs4v4")) {
            ff_full_result.setVisibility(View.GONE);
            ff_clashsquad.setVisibility(View.VISIBLE);
            freematchchip.setVisibility(View.GONE);
            lonewolfchip.setVisibility(View.GONE);
            clash2v2chip.setVisibility(View.GONE);
            ludochip.setVisibility(View.GONE);
        } else if (role.equals("lonewolf")) {
            ff_full_result.setVisibility(View.GONE);
            ff_clashsquad.setVisibility(View.GONE);
            freematchchip.setVisibility(View.GONE);
            lonewolfchip.setVisibility(View.VISIBLE);
            clash2v2chip.setVisibility(View.GONE);
            ludochip.setVisibility(View.GONE);
        }


        chipGroup.setOnCheckedChangeListener(new ChipGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(ChipGroup group, int checkedId) {
                // The list, paging and loading flag are reset, and the page in flight cancelled,
                // before the new fetch, so no page is appended to another game type's results.
                if (pageRequest != null) pageRequest.cancel();
                matchList.clear();
                resultAdapter.notifyDataSetChanged();  // Ensure RecyclerView is refreshed after clearing data
                isLoading = false;  // Ensure loading flag is reset before fetching new data
                currentpage = 1;

                // Each chip id maps to the gametype string the server filters on. The loading view
                // is only shown for a chip's first page; pages asked for by scrolling do not show
                // it.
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

                // gametype only starts out empty, so this check stops a fetch only before any chip
                // has ever set a game type.
                if (!gametype.isEmpty()) {
                    fetchResult(currentpage, ITEMS_PER_PAGE, gametype);
                }
            }
        });

        my_result_recyclerview.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                if (layoutManager != null) {
                    // A row counts only once it is fully on screen. With 10 rows loaded, the next
                    // page is asked for when position 9 is completely visible.
                    int lastVisibleItemPosition = layoutManager.findLastCompletelyVisibleItemPosition();
                    // Fires when the last fully visible row is the last loaded item. With an empty
                    // list both sides are -1, because the layout manager returns
                    // RecyclerView.NO_POSITION. Nothing is asked for before a chip is chosen.
                    if (lastVisibleItemPosition == matchList.size() - 1 && !isLoading && !gametype.isEmpty()) {
                        // The page is advanced before the request and moved back if it fails, so
                        // the next scroll asks for it again. After an empty page, the next scroll
                        // asks for the page after it.
                        currentpage++;
                        fetchResult(currentpage, ITEMS_PER_PAGE, gametype);
                    }
                }
            }
        });

    }

    private void fetchResult(int page, int itemsPerPage, String gametype) {
        // Set before the request is queued, so scroll events that arrive while it is pending skip
        // the fetch.
        isLoading=true;
        // Built by plain concatenation. For page 2 of the pubg results, the query reads
        // page=2&limit=5&gametype=pubg&country= followed by the country extra.
        String url = StringEncryptionUtil.decrypt(NativeUtils.getWebsiteURL())+"/get_update_live.php?page=" + page + "&limit=" + itemsPerPage+ "&gametype="+gametype+ "&country="+country;

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.GET,
                url,
                null,
                response -> {
                    try {
                        // getJSONArray throws if the key is missing or not an array. The catch
                        // below then moves the page back as it does for a bad row.
                        JSONArray matchesArray = response.getJSONArray("matches");
                        my_result_recyclerview.setVisibility(View.VISIBLE);
                        // A non-empty page is added after the rows already loaded, in the order
                        // the server sent it.
                        if (matchesArray.length()!=0){
                            for (int i = 0; i < matchesArray.length(); i++) {
                                JSONObject jsonObject = matchesArray.getJSONObject(i);
                                Match match = Match.fromJson(jsonObject);
                                matchList.add(match);
                            }
                            resultAdapter.notifyDataSetChanged();
                            loading_layout.setVisibility(View.GONE);
                        }
                        else {
                            Toast.makeText(this, "No More Matches to load", Toast.LENGTH_SHORT).show();
                            isLoading=false;
                            loading_layout.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e("MatchFetchError", "Error parsing response: " + e.getMessage());
                        Toast.makeText(this, "Error parsing data", Toast.LENGTH_SHORT).show();
                        // Moves the page back, so the next scroll to the bottom asks for the same
                        // page again.
                        currentpage = page - 1;
                        loading_layout.setVisibility(View.GONE);
                    }
                    finally {
                        // Runs after the success, empty and parse-failure branches alike, so none
                        // of them leaves scrolling blocked.
                        isLoading=false;
                    }
                },
                error -> {
                    error.printStackTrace();
                    Log.d("MatchFetchError", "Error: " + error.getMessage());
                    Toast.makeText(this, "Network error: " + error.getMessage(), Toast.LENGTH_SHORT).show();
                    // Same reset on network failure, so scrolling can request that page again.
                    isLoading=false;
                    currentpage = page - 1;
                    loading_layout.setVisibility(View.GONE);
                }
        ) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                // The key is decrypted again for each request rather than kept in a field.
                headers.put("API-Key", StringEncryptionUtil.decrypt(NativeUtils.getApiKey()));
                return headers;
            }
        };

        // Kept so the chip listener can cancel it. Volley delivers neither a response nor an error
        // for a cancelled request, so its rows are never added to the next game type's list.
        pageRequest = jsonObjectRequest;
        VolleySingleton.getRequestQueue(this).add(jsonObjectRequest);
    }



}
