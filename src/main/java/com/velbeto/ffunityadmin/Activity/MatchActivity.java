/*
 * Shows a paged list of matches for one game type and country, and lets the user create a new
 * match from a full-screen form. onCreate reads the type, role and country from the launching
 * intent, sets up the list and asks for page 1; a scroll listener then asks for later pages as the
 * user nears the end. fetchMatches, the scroll listener and createMatch share matchList,
 * currentpage and isLoading, which keep the list, the page counter and the in-flight guard in
 * step. showCreateMatchDialog builds the form, fills fields from per-type presets and radio
 * choices, and on save sends a JSON body through createMatch. A successful create clears the list
 * and reloads from page 1.
 */
package com.velbeto.ffunityadmin.Activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputEditText;
import com.velbeto.encryptlib.StringEncryptionUtil;
import com.velbeto.ffunityadmin.Adapter.Match;
import com.velbeto.ffunityadmin.Adapter.MatchAdapter;
import com.velbeto.ffunityadmin.Model.NativeUtils;
import com.velbeto.ffunityadmin.Model.VolleySingleton;
import com.velbeto.ffunityadmin.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds a single flat list that only grows page by page until a successful create clears it and
 * starts again from page 1.
 */
public class MatchActivity extends AppCompatActivity{
    /**
     * The game type key from the intent. It picks the toolbar title, the preset buttons, the map
     * list and the radio-driven titles, and it is sent both as the gametype query parameter and in
     * the create body.
     */
    String type;
    LinearLayoutManager linearLayoutManager;
    /**
     * Owned by this activity and handed to MatchAdapter by reference, so items added here show up
     * once the adapter is notified.
     */
    private List<Match> matchList = new ArrayList<>();
    private MatchAdapter matchAdapter;
    private RecyclerView my_matches_recyclerview;
    TextView type_matches_tolbar;
    FloatingActionButton floatingActionButton;
    ImageView ivBack;
    /**
     * True while a page request is in flight. The scroll listener starts no new fetch while it is
     * set; each response path clears it.
     */
    private boolean isLoading = false;
    /**
     * The 1-based page number last asked for. The scroll listener moves it up before fetching; a
     * failed page moves it back; createMatch resets it to 1.
     */
    private int currentpage=1;
    /**
     * Used both as the limit query parameter and as the RecyclerView's item view cache size.
     */
    private final int ITEMS_PER_PAGE = 20;
    /**
     * Time in milliseconds of the last scroll-triggered fetch; with FETCH_DELAY_MS it allows at
     * most one such fetch per half second.
     */
    private long lastFetchTime = 0;
    private final long FETCH_DELAY_MS = 500;// Minimum delay between fetches
    /**
     * Like selectedTime, this is a field. Each new dialog empties both, so a value picked in an
     * earlier dialog never passes the empty check in a later one.
     */
    private String selectedDate = ""; // store date in yyyy-MM-dd
    private String selectedTime = ""; // store time in hh:mm a
    SharedPreferences sharedPreferences;
    /**
     * Set only by the radio group to "Solo", "Duo" or "Squad". The freefirecs/pubgtdm preset
     * buttons read it at click time, so a team size must be picked before a preset applies. Save
     * refuses an empty value. Each new dialog empties it, as its radio group starts unchecked.
     */
    String boardType =""; //default
    /**
     * Passed only to MatchAdapter; this activity does not read it.
     */
    String role ="";
    /**
     * Country from the intent. It goes into the list query and the create body, and a value of
     * exactly "Bangladesh" switches preset prize text from INR to Taka.
     */
    String mycountry ="";
    LinearLayout loading_layout;

    /**
     * Sets up edge-to-edge layout, reads intent extras, wires the list and its paging scroll
     * listener, and starts the first page fetch.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_match);
        View layout = findViewById(R.id.main);
        // With edge-to-edge on, the root view is padded by the system bar insets so content does
        // not sit under the status or navigation bars.
        ViewCompat.setOnApplyWindowInsetsListener(layout,(v, insets)->{
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left,systemBars.top,systemBars.right,systemBars.bottom);
            return insets;
        });
        // The intent is expected to carry "type"; the equals calls below run on it directly.
        type = getIntent().getStringExtra("type");
        role = getIntent().getStringExtra("role");
        mycountry = getIntent().getStringExtra("country");
        loading_layout = findViewById(R.id.loading_layout);
        linearLayoutManager=new LinearLayoutManager(this);
        my_matches_recyclerview = findViewById(R.id.my_matches_recyclerview);
        // Fixed size, a cache of ITEMS_PER_PAGE item views and a prefetch of 10 items keep
        // scrolling through a page of 20 from rebinding views too often.
        my_matches_recyclerview.setHasFixedSize(true);
        my_matches_recyclerview.setItemViewCacheSize(ITEMS_PER_PAGE);
        linearLayoutManager.setInitialPrefetchItemCount(10);
        my_matches_recyclerview.setLayoutManager(linearLayoutManager);
        matchAdapter = new MatchAdapter(matchList,this,type,role);
        my_matches_recyclerview.setAdapter(matchAdapter);
        my_matches_recyclerview.setNestedScrollingEnabled(true);
        type_matches_tolbar = findViewById(R.id.type_matches_tolbar);
        floatingActionButton = findViewById(R.id.add_match);
        // Only six type values get a toolbar title; any other value keeps whatever text the layout
        // gives the toolbar.
        if(type.equals("freefire")){
            type_matches_tolbar.setText("FreeFire FullMap Matches");
        }else if(type.equals("pubg")){
            type_matches_tolbar.setText("Lone Wolf Matches");
        }else if(type.equals("freefirecs")){
            type_matches_tolbar.setText("Clash Squad Matches");
        }else if(type.equals("pubgtdm")){
            type_matches_tolbar.setText("CS 1v1 2v2");
        }else if(type.equals("efootball")){
            type_matches_tolbar.setText("Ludo");
        }else if(type.equals("tournament")){
            type_matches_tolbar.setText("Free Match Matches");
        }
        ivBack = findViewById(R.id.ivBack);
        ivBack.setOnClickListener(view -> finish());
        // Each click builds a new dialog, which resets the date, time and team-size fields before
        // the form opens.
        floatingActionButton.setOnClickListener(view -> showCreateMatchDialog());
        // Loads page 1 at once; later pages come only from the scroll listener below.
        fetchMatches(currentpage,ITEMS_PER_PAGE,type,mycountry);
        my_matches_recyclerview.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // Skips the check while a fetch is in flight, so a fast fling cannot start a
                // second request for the next page.
                if(layoutManager!=null && !isLoading){
                    int visibleItemCount = layoutManager.getChildCount();
                    int totalItemCount = layoutManager.getItemCount();
                    int firstvisibleitemposition = layoutManager.findFirstVisibleItemPosition();
                    long currenttime = System.currentTimeMillis();
                    // Fetches when the last visible position is within three items of the end.
                    // Example: 8 visible rows starting at position 15 with 25 loaded gives 8 + 15
                    // = 23, which is at least 25 - 3 = 22, so page 2 is asked for. The
                    // firstvisible check excludes the -1 result of an empty list, and the time
                    // check blocks repeats within 500 ms.
                    if((visibleItemCount+firstvisibleitemposition>=totalItemCount-3) &&
                            firstvisibleitemposition>=0 && (currenttime-lastFetchTime)>FETCH_DELAY_MS){
                        lastFetchTime = currenttime;
                        // The page number moves ahead before the response arrives. It is moved
                        // back on a failed or unparsable page, so that page is asked for again,
                        // but not on an empty one.
                        currentpage++;
                        fetchMatches(currentpage,ITEMS_PER_PAGE,type,mycountry);
                    }
                }
            }
        });
    }

    /**
     * Asks the server for one page of matches and appends them to matchList. Success, empty page,
     * parse failure and network failure each clear isLoading; only the two failures set
     * currentpage back to page - 1, so the same page is tried on the next scroll.
     */
    private void fetchMatches(int page,int limit,String type,String country) {
        isLoading = true; // Set the flag to true
        // Construct the URL to fetch data in batches (pagination)
        String url = StringEncryptionUtil.decrypt(NativeUtils.getWebsiteURL())+"/get_matches_admin.php?&gametype="+type+"&page=" + page + "&limit=" + limit+"&country="+country;
        // Builds the list URL from the decrypted base address and the gametype, page, limit and
        // country query parameters, then issues a GET with no body.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                response -> {
                    // The response must be an object with a "matches" array; a missing key or a
                    // bad element throws into the catch below.
                    try {
                        JSONArray matchesArray = response.getJSONArray("matches");
                        // If no new items, stop further fetching
                        if (matchesArray.length() == 0) {
                            // An empty array means the server has no more rows; currentpage stays
                            // at this page, so the next scroll asks for the page after it.
                            Toast.makeText(this, "No More Matches to load", Toast.LENGTH_SHORT).show();
                            isLoading =false;
                            loading_layout.setVisibility(View.GONE);
                            return;
                        }
                        // Process and add new items to the list
                        for (int i = 0; i < matchesArray.length(); i++) {
                            // Each element is turned into a Match by Match.fromJson and appended
                            // in server order after the items already loaded.
                            JSONObject jsonObject = matchesArray.getJSONObject(i);
                            Match match = Match.fromJson(jsonObject);
                            matchList.add(match);
                            // Showing the list and hiding the loading view inside the loop has the
                            // same effect as doing it once, as long as the page holds at least one
                            // item.
                            my_matches_recyclerview.setVisibility(View.VISIBLE);
                            loading_layout.setVisibility(View.GONE);
                        }
                        // Notify the adapter of the new data
                        matchAdapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        // Any exception while reading the page, including one thrown part way
                        // through the loop, lands here; items added before the failure stay in
                        // matchList.
                        e.printStackTrace();
                        Toast.makeText(this, "Error parsing data", Toast.LENGTH_SHORT).show();
                        // Sets the page back so the failed page is asked for again on the next
                        // scroll, instead of being skipped.
                        currentpage = page - 1;
                    } finally {
                        // Runs on every path through the try, including the early return for an
                        // empty page, so the scroll listener can start fetching again.
                        isLoading = false; // Re-enable further requests
                    }
                },
                error -> {
                    // A network or HTTP failure leaves matchList untouched, sets the page back
                    // like a parse failure, and frees the listener to try again.
                    error.printStackTrace();
                    Toast.makeText(this, "Network error: " + error.getMessage(), Toast.LENGTH_SHORT).show();
                    currentpage = page - 1;
                    isLoading = false; // Re-enable further requests
                }
        ){
            // Adds the decrypted API key as the API-Key header on the list request.
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("API-Key", StringEncryptionUtil.decrypt(NativeUtils.getApiKey()));
                return headers;
            }
        };
        // Add the request to the Volley request queue
        VolleySingleton.getRequestQueue(this).add(jsonObjectRequest);
    }
    /**
     * Builds and shows the full-screen create form for the current type. Preset buttons and the
     * team-size radio group fill fields, the date and time pickers fill selectedDate and
     * selectedTime, and Save checks that the fields are not empty, builds the JSON body and hands
     * it to createMatch.
     */
    private void showCreateMatchDialog() {
        selectedDate = "";
        selectedTime = "";
        boardType = "";
        // A plain Dialog with a device-default light theme is used as a full-screen form; its size
        // is set by lp after show().
        Dialog dialog = new Dialog(this,android.R.style.Theme_DeviceDefault_Light_DarkActionBar);
        dialog.setTitle("Create Match");
        dialog.setContentView(R.layout.dialog_create_match);
        // Not cancelable, so back and outside touches do not close it; only the cancel button
        // dismisses it, and Save leaves it open.
        dialog.setCancelable(false);
        // A new LayoutParams with only width and height set to MATCH_PARENT; it is applied after
        // show() at the end of this method.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        TextInputEditText editTitle = dialog.findViewById(R.id.editTitle);
        TextView textDate = dialog.findViewById(R.id.textDate);
        TextView textTime = dialog.findViewById(R.id.textTime);
        TextInputEditText editWinPrize = dialog.findViewById(R.id.editWinPrize);
        TextInputEditText editEntryFee = dialog.findViewById(R.id.editEntryFee);
        TextInputEditText editLimit = dialog.findViewById(R.id.editLimit);
        TextInputEditText first_winner = dialog.findViewById(R.id.firstwinner);
        TextInputEditText second_position = dialog.findViewById(R.id.secondposition);
        TextInputEditText third_position = dialog.findViewById(R.id.third_position);
        TextInputEditText fourth_position = dialog.findViewById(R.id.fourth_position);
        TextInputEditText fifth_position = dialog.findViewById(R.id.fifth_postion);
        TextInputEditText perkill = dialog.findViewById(R.id.edit_kill);
        TextInputEditText prize_pool = dialog.findViewById(R.id.prize_pool);
        TextInputEditText edt_whatsapplink = dialog.findViewById(R.id.edt_whatsapplink);
        TextInputEditText imagelink = dialog.findViewById(R.id.imagelink);
        Button btn_cancelMatch = dialog.findViewById(R.id.btn_cancelMatch);
        Button ten_entry = dialog.findViewById(R.id.ten_entry);
        Button tweenty_entry = dialog.findViewById(R.id.tweenty_entry);
        Button thirty_entry = dialog.findViewById(R.id.thirthy_entry);
        Spinner versionchose = dialog.findViewById(R.id.version_match);
        Spinner map_spinnerbro = dialog.findViewById(R.id.map_spinner);
        RadioGroup radioGroup = dialog.findViewById(R.id.radiogroup);
        // The type blocks below test separate type values, so at most one of them sets up the
        // preset buttons; for other types the buttons keep their layout text and have no listener.
        if(type.equals("freefire")){
            // Each preset fills every numeric field and writes a matching prize text, so Save
            // passes its empty checks without further typing apart from title, date, time, team
            // size and link.
            ten_entry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    editWinPrize.setText("405");
                    editEntryFee.setText("10");
                    editLimit.setText("50");
                    perkill.setText("5");
                    first_winner.setText("60");
                    second_position.setText("40");
                    third_position.setText("30");
                    fourth_position.setText("20");
                    fifth_position.setText("10");
                    // Only the exact country string "Bangladesh" gives Taka wording; any other
                    // country, including an empty one, gives INR.
                    if(mycountry.equals("Bangladesh")){
                        prize_pool.setText("👑 Winner - 60 Taka\n🥈 2nd Position - 40 Taka\n🥉 3rd Position - 30 Taka \n🏅 4th Position - 20 Taka \n🏅 5th Position - 10 Taka \n🔥 Per Kill : 5 Taka\n🏆 Total Prize Pool: 405 Taka");
                    }else {
                        prize_pool.setText("👑 Winner - 60 INR\n🥈 2nd Position - 40 INR\n🥉 3rd Position - 30 INR \n🏅 4th Position - 20 INR \n🏅 5th Position - 10 INR \n🔥 Per Kill : 5 INR\n🏆 Total Prize Pool: 405 INR");
                    }
                }
            });

            tweenty_entry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The win prize, per-place and per-kill values here are fixed text; none is
                    // worked out from the others or from the entry fee.
                    editWinPrize.setText("800");
                    editEntryFee.setText("20");
                    editLimit.setText("48");
                    perkill.setText("10");
                    first_winner.setText("90");
                    second_position.setText("70");
                    third_position.setText("40");
                    fourth_position.setText("30");
                    fifth_position.setText("20");
                    if(mycountry.equals("Bangladesh")){
                        prize_pool.setText("👑 Winner - 90 Taka\n🥈 2nd Position - 70 Taka\n🥉 3rd Position - 40 Taka \n🏅 4th Position - 30 Taka \n🏅 5th Position - 20 Taka \n🔥 Per Kill : 10 Taka\n🏆 Total Prize Pool: 800 Taka");
                    }else {
                        prize_pool.setText("👑 Winner - 90 INR\n🥈 2nd Position - 70 INR\n🥉 3rd Position - 40 INR \n🏅 4th Position - 30 INR \n🏅 5th Position - 20 INR \n🔥 Per Kill : 10 INR\n🏆 Total Prize Pool: 800 INR");
                    }
                }
            });

            thirty_entry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    editWinPrize.setText("1150");
                    editEntryFee.setText("30");
                    editLimit.setText("48");
                    perkill.setText("15");
                    first_winner.setText("130");
                    second_position.setText("90");
                    third_position.setText("60");
                    fourth_position.setText("50");
                    fifth_position.setText("40");
                    if(mycountry.equals("Bangladesh")){
                        prize_pool.setText("👑 Winner - 130 Taka\n🥈 2nd Position - 90 Taka\n🥉 3rd Position - 60 Taka \n🏅 4th Position - 50 Taka \n🏅 5th Position - 40 Taka \n🔥 Per Kill : 15 Taka\n🏆 Total Prize Pool: 1150 Taka");
                    }else {
                        prize_pool.setText("👑 Winner - 130 INR\n🥈 2nd Position - 90 INR\n🥉 3rd Position - 60 INR \n🏅 4th Position - 50 INR \n🏅 5th Position - 40 INR \n🔥 Per Kill : 15 INR\n🏆 Total Prize Pool: 1150 INR");
                    }
                }
            });
        }
        // For these two types the first two buttons are relabelled 50 and 60, the third is hidden,
        // and what each one fills depends on boardType when it is clicked.
        if(type.equals("freefirecs") || type.equals("pubgtdm")){
            ten_entry.setText("50");
            tweenty_entry.setText("60");
            thirty_entry.setVisibility(View.GONE);
            ten_entry.setVisibility(View.VISIBLE);
            tweenty_entry.setVisibility(View.VISIBLE);
            ten_entry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // No branch matches an empty boardType, so a click before a team size is
                    // picked changes nothing. Picking a different size after a preset does not
                    // reapply it; the preset has to be clicked again.
                    if(boardType.equals("Squad")){
                        editWinPrize.setText("320");
                        editEntryFee.setText("50");
                        // The player limit follows the team size: 8 for Squad, 4 for Duo and 2 for
                        // Solo, and in each case the whole prize goes to first place with no
                        // per-kill prize.
                        editLimit.setText("8");
                        perkill.setText("0");
                        first_winner.setText("320");
                        second_position.setText("0");
                        third_position.setText("0");
                        fourth_position.setText("0");
                        fifth_position.setText("0");
                        if(mycountry.equals("Bangladesh")){
                            prize_pool.setText("Total Prize Pool: 320 Taka");
                        }else {
                            prize_pool.setText("Total Prize Pool: 320 INR");
                        }
                    }
                    else if(boardType.equals("Duo")){
                        editWinPrize.setText("150");
                        editEntryFee.setText("50");
                        editLimit.setText("4");
                        perkill.setText("0");
                        first_winner.setText("150");
                        second_position.setText("0");
                        third_position.setText("0");
                        fourth_position.setText("0");
                        fifth_position.setText("0");
                        if(mycountry.equals("Bangladesh")){
                            prize_pool.setText("Total Prize Pool: 150 Taka");
                        }else {
                            prize_pool.setText("Total Prize Pool: 150 INR");
                        }
                    }
                    else if(boardType.equals("Solo")){
                        editWinPrize.setText("80");
                        editEntryFee.setText("50");
                        editLimit.setText("2");
                        perkill.setText("0");
                        first_winner.setText("80");
                        second_position.setText("0");
                        third_position.setText("0");
                        fourth_position.setText("0");
                        fifth_position.setText("0");
                        if(mycountry.equals("Bangladesh")){
                            prize_pool.setText("Total Prize Pool: 80 Taka");
                        }else {
                            prize_pool.setText("Total Prize Pool: 80 INR");
                        }
                    }
                }
            });

            tweenty_entry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(boardType.equals("Squad")){
                        editWinPrize.setText("400");
                        editEntryFee.setText("60");
                        editLimit.setText("8");
                        perkill.setText("0");
                        first_winner.setText("400");
                        second_position.setText("0");
                        third_position.setText("0");
                        fourth_position.setText("0");
                        fifth_position.setText("0");
                        if(mycountry.equals("Bangladesh")){
                            prize_pool.setText("Total Prize Pool: 400 Taka");
                        }else {
                            prize_pool.setText("Total Prize Pool: 400 INR");
                        }
                    }
                    else if(boardType.equals("Duo")){
                        editWinPrize.setText("180");
                        editEntryFee.setText("60");
                        editLimit.setText("4");
                        perkill.setText("0");
                        first_winner.setText("180");
                        second_position.setText("0");
                        third_position.setText("0");
                        fourth_position.setText("0");
                        fifth_position.setText("0");
                        if(mycountry.equals("Bangladesh")){
                            prize_pool.setText("Total Prize Pool: 180 Taka");
                        }else {
                            prize_pool.setText("Total Prize Pool: 180 INR");
                        }
                    }
                    else if(boardType.equals("Solo")){
                        editWinPrize.setText("100");
                        editEntryFee.setText("60");
                        editLimit.setText("2");
                        perkill.setText("0");
                        first_winner.setText("100");
                        second_position.setText("0");
                        third_position.setText("0");
                        fourth_position.setText("0");
                        fifth_position.setText("0");
                        if(mycountry.equals("Bangladesh")){
                            prize_pool.setText("Total Prize Pool: 100 Taka");
                        }else {
                            prize_pool.setText("Total Prize Pool: 100 INR");
                        }
                    }
                }
            });
        }
        // For this type the first button gives a 50-entry, single-winner preset, while the second
        // and third reuse the multi-place presets with per-kill prizes.
        if(type.equals("pubg")){
            ten_entry.setVisibility(View.VISIBLE);
            ten_entry.setText("50 ENTRY");
            tweenty_entry.setVisibility(View.VISIBLE);
            thirty_entry.setVisibility(View.VISIBLE);
            ten_entry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    editWinPrize.setText("150");
                    editEntryFee.setText("50");
                    editLimit.setText("4");
                    perkill.setText("0");
                    first_winner.setText("150");
                    second_position.setText("0");
                    third_position.setText("0");
                    fourth_position.setText("0");
                    fifth_position.setText("0");
                    if(mycountry.equals("Bangladesh")){
                        prize_pool.setText("👑 Winner - 150 Taka\n🏆 Total Prize Pool: 150 Taka");
                    }else {
                        prize_pool.setText("👑 Winner - 150 INR\n🏆 Total Prize Pool: 150 INR");
                    }
                }
            });

            tweenty_entry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    editWinPrize.setText("800");
                    editEntryFee.setText("20");
                    editLimit.setText("48");
                    perkill.setText("10");
                    first_winner.setText("90");
                    second_position.setText("70");
                    third_position.setText("40");
                    fourth_position.setText("30");
                    fifth_position.setText("20");
                    if(mycountry.equals("Bangladesh")){
                        prize_pool.setText("👑 Winner - 90 Taka\n🥈 2nd Position - 70 Taka\n🥉 3rd Position - 40 Taka \n🏅 4th Position - 30 Taka \n🏅 5th Position - 20 Taka \n🔥 Per Kill : 10 Taka\n🏆 Total Prize Pool: 800 Taka");
                    }else {
                        prize_pool.setText("👑 Winner - 90 INR\n🥈 2nd Position - 70 INR\n🥉 3rd Position - 40 INR \n🏅 4th Position - 30 INR \n🏅 5th Position - 20 INR \n🔥 Per Kill : 10 INR\n🏆 Total Prize Pool: 800 INR");
                    }
                }
            });

            thirty_entry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    editWinPrize.setText("1150");
                    editEntryFee.setText("30");
                    editLimit.setText("48");
                    perkill.setText("15");
                    first_winner.setText("130");
                    second_position.setText("90");
                    third_position.setText("60");
                    fourth_position.setText("50");
                    fifth_position.setText("40");
                    if(mycountry.equals("Bangladesh")){
                        prize_pool.setText("👑 Winner - 130 Taka\n🥈 2nd Position - 90 Taka\n🥉 3rd Position - 60 Taka \n🏅 4th Position - 50 Taka \n🏅 5th Position - 40 Taka \n🔥 Per Kill : 15 Taka\n🏆 Total Prize Pool: 1150 Taka");
                    }else {
                        prize_pool.setText("👑 Winner - 130 INR\n🥈 2nd Position - 90 INR\n🥉 3rd Position - 60 INR \n🏅 4th Position - 50 INR \n🏅 5th Position - 40 INR \n🔥 Per Kill : 15 INR\n🏆 Total Prize Pool: 1150 INR");
                    }
                }
            });
        }

        // For this type the buttons are only relabelled; no click listeners are set, so clicking
        // them fills nothing.
        if(type.equals("efootball")){
            ten_entry.setVisibility(View.VISIBLE);
            tweenty_entry.setVisibility(View.VISIBLE);
            thirty_entry.setVisibility(View.VISIBLE);
            ten_entry.setText("50 TK");
            tweenty_entry.setText("100 TK");
            thirty_entry.setText("150 TK");
        }

        btn_cancelMatch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        // The map spinner's choices come from a string-array resource picked by type; a type
        // outside these branches leaves the spinner without an adapter.
        if(type.equals("pubg") || type.equals("pubgtdm")){
            ArrayAdapter<CharSequence> mapAdapter = ArrayAdapter.createFromResource(this,R.array.pubg_map,android.R.layout.simple_spinner_item);
            mapAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            map_spinnerbro.setAdapter(mapAdapter);
        }else if(type.equals("freefire") || type.equals("freefirecs")){
            ArrayAdapter<CharSequence> mapAdapter = ArrayAdapter.createFromResource(this,R.array.freefire_map,android.R.layout.simple_spinner_item);
            mapAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            map_spinnerbro.setAdapter(mapAdapter);
        }else if(type.equals("efootball")){
            ArrayAdapter<CharSequence> mapAdapter = ArrayAdapter.createFromResource(this,R.array.efootball,android.R.layout.simple_spinner_item);
            mapAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            map_spinnerbro.setAdapter(mapAdapter);
        }
        else if(type.equals("tournament")){
            ArrayAdapter<CharSequence> mapAdapter = ArrayAdapter.createFromResource(this,R.array.tournament,android.R.layout.simple_spinner_item);
            mapAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            map_spinnerbro.setAdapter(mapAdapter);
        }

        // The version spinner uses the same resource for every type.
        ArrayAdapter<CharSequence> versionadapter = ArrayAdapter.createFromResource(this,R.array.match_version,android.R.layout.simple_spinner_item);
        versionadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        versionchose.setAdapter(versionadapter);

        // Picking a team size fills the title, the link fields and for some types the player
        // limit, and then sets boardType. Fields already filled by a preset, apart from those it
        // writes, are left as they are.
        radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            if(checkedId==R.id.rd_solo){
                if(type.equals("freefire")){
                    editTitle.setText("Solo Time | Mobile | Regular");
                    imagelink.setText("www.google.com");
                    edt_whatsapplink.setText("https://t.me/example_channel");
                }else if(type.equals("pubg")){
                    editTitle.setText("Lone Wolf 1 VS 1 ");
                    // Sets the limit to match the team size here, overwriting any limit a preset
                    // button wrote before.
                    editLimit.setText("2");
                    imagelink.setText("www.google.com");
                    edt_whatsapplink.setText("https://t.me/example_channel");
                }else if(type.equals("freefirecs")){
                    editTitle.setText("CS 1v1 | Mobile | Regular");
                    imagelink.setText("www.google.com");
                    edt_whatsapplink.setText("https://t.me/example_channel");
                }else if(type.equals("pubgtdm")){
                    editTitle.setText("CS 1 VS 1 | Mobile | Regular");
                    edt_whatsapplink.setText("https://t.me/example_channel");
                    editLimit.setText("2");
                    imagelink.setText("www.google.com");
                }else if(type.equals("efootball")){
                    editTitle.setText("LUDO 1 VS 1 | Mobile | Regular");
                    edt_whatsapplink.setText("https://t.me/example_channel");
                    editLimit.setText("2");
                    imagelink.setText("www.google.com");
                }
                // boardType is set after the title fields, so the Solo preset buttons see "Solo"
                // only once this listener has run.
                boardType="Solo";
            }else if(checkedId==R.id.rd_duo){
                if(type.equals("freefire")){
                    editTitle.setText("Duo Time | Mobile | Regular");
                    imagelink.setText("www.google.com");
                    edt_whatsapplink.setText("https://t.me/example_channel");
                }else if(type.equals("pubg")){
                    editTitle.setText("Lone Wolf 2 VS 2 ");
                    edt_whatsapplink.setText("https://t.me/example_channel");
                    editLimit.setText("4");
                    imagelink.setText("www.google.com");
                }else if(type.equals("freefirecs")){
                    editTitle.setText("CS 2 VS 2| Mobile | Regular");
                    editLimit.setText("4");
                    edt_whatsapplink.setText("https://t.me/example_channel");
                    imagelink.setText("www.google.com");
                }else if(type.equals("pubgtdm")){
                    editTitle.setText("CS 2 VS 2 | Mobile | Regular");
                    imagelink.setText("www.google.com");
                    edt_whatsapplink.setText("https://t.me/example_channel");
                }else if(type.equals("efootball")){
                    editTitle.setText("eFootball 2v2 | Mobile | Regular");
                    imagelink.setText("www.google.com");
                    edt_whatsapplink.setText("https://t.me/example_channel");
                }
                boardType="Duo";
            }else if(checkedId==R.id.rd_squad){
                // For freefire and pubg the Squad choice leaves the player limit as it was, so a
                // preset's limit, such as 50 or 48, stays in place.
                boardType="Squad";
                if(type.equals("freefire") || type.equals("pubg")){
                    editTitle.setText("Squad Time | Mobile | Regular");
                    imagelink.setText("www.google.com");
                    edt_whatsapplink.setText("https://t.me/example_channel");
                }else if(type.equals("freefirecs")){
                    editTitle.setText("CS 4v4 | Mobile | Regular");
                    imagelink.setText("www.google.com");
                    edt_whatsapplink.setText("https://t.me/example_channel");
                    editLimit.setText("8");

                } else if (type.equals("pubgtdm")) {
                    editTitle.setText("TDM 4v4 | Mobile | Regular");
                    imagelink.setText("www.google.com");
                    edt_whatsapplink.setText("https://t.me/example_channel");
                }else if(type.equals("efootball")){
                    editTitle.setText("eFootball 4v4 | Mobile | Regular");
                    imagelink.setText("www.google.com");
                    edt_whatsapplink.setText("https://t.me/example_channel");
                }

            }
            // The toast shows the current boardType; if the group is cleared, checkedId matches no
            // branch and the earlier value is shown again.
            Toast.makeText(this, boardType, Toast.LENGTH_SHORT).show();
        });
        // The pickers write into the selectedDate and selectedTime fields, which Save checks, and
        // show the same text in these views.
        textDate.setOnClickListener(v -> showDatePicker(textDate));
        textTime.setOnClickListener(v -> showTimePicker(textTime));
        // Save checks the inputs, builds the request body and calls createMatch. The dialog stays
        // open whether or not the request succeeds.
        dialog.findViewById(R.id.btnSaveMatch).setOnClickListener(v -> {
            // Only emptiness is checked here; the image link is optional and not tested, and a
            // text such as "abc" in a number field passes this test and fails later at parseInt.
            if(editTitle.getText().toString().isEmpty() ||
                    selectedDate.isEmpty() || selectedTime.isEmpty()
                    || editEntryFee.getText().toString().isEmpty() ||
                    editWinPrize.getText().toString().isEmpty() ||
                    editLimit.getText().toString().isEmpty() ||
                    first_winner.getText().toString().isEmpty() ||
                    second_position.getText().toString().isEmpty() ||
                    third_position.getText().toString().isEmpty() ||
                    fourth_position.getText().toString().isEmpty() ||
                    fifth_position.getText().toString().isEmpty() ||
                    perkill.getText().toString().isEmpty() ||
                    boardType.isEmpty() ||
                    prize_pool.getText().toString().isEmpty() ||
                    edt_whatsapplink.getText().toString().isEmpty()){
                Toast.makeText(this, "Fill all the fields", Toast.LENGTH_SHORT).show();
            }else{
                try{
                    // The keys below are the field names the create endpoint reads; numeric fields
                    // go in as JSON integers and the rest as strings.
                    JSONObject matchData = new JSONObject();
                    matchData.put("matchtitle",editTitle.getText().toString().trim());
                    matchData.put("date",selectedDate);
                    matchData.put("time",selectedTime);
                    matchData.put("gametype",type);
                    // parseInt throws NumberFormatException on text that is not a whole number or
                    // is outside int range, for example "4.5" or "99999999999"; the catch below
                    // turns that into an invalid-data toast and nothing is sent.
                    matchData.put("limit_players",Integer.parseInt(editLimit.getText().toString().trim()));
                    matchData.put("matchentryfee",Integer.parseInt(editEntryFee.getText().toString().trim()));
                    matchData.put("winprize",Integer.parseInt(editWinPrize.getText().toString().trim()));
                    matchData.put("first",Integer.parseInt(first_winner.getText().toString().trim()));
                    matchData.put("second",Integer.parseInt(second_position.getText().toString().trim()));
                    matchData.put("third",Integer.parseInt(third_position.getText().toString().trim()));
                    matchData.put("fourth",Integer.parseInt(fourth_position.getText().toString().trim()));
                    matchData.put("fifth",Integer.parseInt(fifth_position.getText().toString().trim()));
                    matchData.put("perkill",Integer.parseInt(perkill.getText().toString().trim()));
                    matchData.put("matchtype",boardType);
                    // The prize pool text, with its emoji lines and currency, goes in as one
                    // string, not as a number.
                    matchData.put("totalwinprize",prize_pool.getText().toString().trim());
                    // getSelectedItem gives the spinner's current row; with no pick made this is
                    // its first entry.
                    matchData.put("version",versionchose.getSelectedItem().toString());
                    matchData.put("map",map_spinnerbro.getSelectedItem().toString());
                    matchData.put("whatsapplink",edt_whatsapplink.getText().toString().trim());
                    matchData.put("country",mycountry);
                    // The image key is added only when the field has text, so the server receives
                    // no image key at all for an empty field.
                    if(!imagelink.getText().toString().isEmpty()){
                        matchData.put("image",imagelink.getText().toString());
                    }
                    // Called only after every put has succeeded, so a parse failure never sends a
                    // partial body.
                    createMatch(matchData);
                }catch (Exception e){
                    // Catches both parse failures and JSON put failures, and reports them the same
                    // way.
                    e.printStackTrace();
                    Toast.makeText(this, "Invalid data. Please check your inputs.", Toast.LENGTH_SHORT).show();
                }

            }

        });

        // show() comes before getWindow().setAttributes, so the full-size layout params are
        // applied to a window that is already shown.
        dialog.show();
        dialog.getWindow().setAttributes(lp);
    }

    /**
     * Opens a date picker set to today and, on confirm, stores the choice as yyyy-MM-dd in
     * selectedDate and in the given text view.
     */
    private void showDatePicker(TextView textDate){
        // Use the current date as default date in the picker
        final Calendar c  = Calendar.getInstance();
        // DatePickerDialog gives a 0-based month, the same as Calendar.MONTH, so it is set on the
        // calendar without adjustment.
        DatePickerDialog datePickerDialog = new DatePickerDialog(this,(view, year, monthOfYear, dayOfMonth) -> {
            c.set(Calendar.YEAR,year);
            c.set(Calendar.MONTH,monthOfYear);
            c.set(Calendar.DAY_OF_MONTH,dayOfMonth);
            // Format date and store/display it
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            selectedDate = sdf.format(c.getTime());
            textDate.setText(selectedDate);
        },c.get(Calendar.YEAR),c.get(Calendar.MONTH),c.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.show();
    }

    /**
     * Opens a 12-hour time picker set to the current time and, on confirm, stores the choice in
     * the hh:mm a format in selectedTime and in the given view.
     */
    private void showTimePicker(TextView textTime) {
        final Calendar c = Calendar.getInstance();
        // The callback gives the hour as 0 to 23; setting HOUR_OF_DAY lets the formatter turn it
        // into 12-hour text. Example: hour 14 and minute 5 give "02:05 PM" in an English locale.
        TimePickerDialog timePickerDialog = new TimePickerDialog(this, (view, hourOfDay, minute) -> {
            c.set(Calendar.HOUR_OF_DAY, hourOfDay);
            c.set(Calendar.MINUTE, minute);
            // The AM/PM text comes from the default locale, so the stored time can differ by
            // device language.
            SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a", Locale.getDefault());
            selectedTime = sdf.format(c.getTime());
            textTime.setText(selectedTime);
        }, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), false);
        timePickerDialog.show();
    }

    /**
     * POSTs the match body as JSON to the create endpoint. On a response with success true it
     * clears the list and reloads page 1; a false success or an unreadable response only shows a
     * toast, and a network error is logged along with any response body.
     */
    private void createMatch(JSONObject matchData){
        String url = StringEncryptionUtil.decrypt(NativeUtils.getWebsiteURL())+"/admin_get_matches.php";
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.POST,
                url,
                matchData,
                response -> {
                    // A response without a boolean "success" key throws here and ends in the
                    // parse-error toast.
                    try {
                        // Check the response from the server
                        if (response.getBoolean("success")) {
                            Toast.makeText(this, "Match created successfully!", Toast.LENGTH_SHORT).show();
                            // Refresh the list of matches
                            matchList.clear(); // Clear the existing list
                            matchAdapter.notifyDataSetChanged();
                            // currentpage is reset so the scroll listener goes on from page 2
                            // after this reload.
                            currentpage = 1;
                            fetchMatches(1,ITEMS_PER_PAGE,type,mycountry); // Fetch the latest matches again
                        } else {
                            Toast.makeText(this, "Failed to create match", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.d("AdminLoginError", e.toString());
                        Toast.makeText(this, "Error parsing response", Toast.LENGTH_SHORT).show();
                    }
                },
                error -> {
                    // Handle error response
                    error.printStackTrace();
                    // Nothing in the list or the page counter changes on a failed create, so the
                    // list on screen stays as it was.
                    Toast.makeText(this, "Network error: " + error.getMessage(), Toast.LENGTH_SHORT).show();
                    Log.e("AdminLoginError", "Network Error: " + error.toString());
                    // networkResponse is present only when the server answered; its bytes are
                    // turned into text with the platform default charset for the log.
                    if (error.networkResponse != null) {
                        String errorMessage = new String(error.networkResponse.data);
                        Log.e("AdminLoginError", "Error Response: " + errorMessage);
                    }
                }
        ){
            // Sends the same API-Key header as the list request, plus a JSON content type for the
            // POST body.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Set the API key and the content type to application/json
                Map<String, String> headers = new HashMap<>();
                headers.put("API-Key", StringEncryptionUtil.decrypt(NativeUtils.getApiKey()));
                headers.put("Content-Type","application/json");
                return headers;
            }
        };
        // Uses the same shared queue from VolleySingleton as fetchMatches.
        RequestQueue requestQueue = VolleySingleton.getRequestQueue(this);
        requestQueue.add(jsonObjectRequest);
    }
}
