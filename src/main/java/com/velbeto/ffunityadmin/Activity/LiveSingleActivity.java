/*
 * Shows the participants of one match and opens its result sheet. onCreate reads the match details
 * from the intent extras and gives the prize values, match type and role to LiveResultAdapter. It
 * then fetches the participant list once, but only if a match id arrived. fetchParticipants
 * replaces the shared list with the server's participants and refreshes the adapter. The result
 * sheet button sends the match details on to ResultConfirmView.
 */
package com.velbeto.ffunityadmin.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.velbeto.encryptlib.StringEncryptionUtil;
import com.velbeto.ffunityadmin.Adapter.LiveResultAdapter;
import com.velbeto.ffunityadmin.Adapter.ParticipantsClass;
import com.velbeto.ffunityadmin.Model.NativeUtils;
import com.velbeto.ffunityadmin.Model.VolleySingleton;
import com.velbeto.ffunityadmin.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class LiveSingleActivity extends AppCompatActivity {
    /**
     * The match number is added straight to the end of this URL. Match 42 gives a path ending in
     * matchno=42.
     */
    private static final String PART_URL = StringEncryptionUtil.decrypt(NativeUtils.getWebsiteURL()) + "/get_result_participants.php?matchno=";

    RecyclerView liveResultRecyclerView;
    Button see_result_sheet;
    Button updatenotice;
    /**
     * The adapter holds this same list object. Only fetchParticipants fills it, so it stays empty
     * until a response parses.
     */
    private List<ParticipantsClass> participantsList = new ArrayList<>();
    String matchtitle,date,time,matchtype;
    LinearLayoutManager mylinearlayoutmanager;
    /**
     * winprize is not given to the adapter; it is only passed on to the result sheet. The same
     * holds for matchtitle, date and time.
     */
    int first,second,third,fourth,fifth,perkill,matchno,winprize,entryfee;
    LiveResultAdapter resultAdapter;
    private final int ITEMS_PER_PAGE = 20;
    private boolean isLoading=false;
    private int currentpage=1;
    String role="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_live_single);
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });

        // -1 marks a missing extra. Only matchno is checked against it; the prize and fee values
        // reach the adapter as -1 if absent.
        matchno = getIntent().getIntExtra("id", -1);
        matchtype = getIntent().getStringExtra("matchtype");
        first=getIntent().getIntExtra("first",-1);
        second=getIntent().getIntExtra("second",-1);
        third=getIntent().getIntExtra("third",-1);
        fourth=getIntent().getIntExtra("fourth",-1);
        fifth=getIntent().getIntExtra("fifth",-1);
        perkill=getIntent().getIntExtra("perkill",-1);
        entryfee=getIntent().getIntExtra("entryfee",-1);
        winprize=getIntent().getIntExtra("winprize",-1);
        matchtitle=getIntent().getStringExtra("matchtitle");
        time=getIntent().getStringExtra("time");
        date=getIntent().getStringExtra("date");
        role=getIntent().getStringExtra("role");

        see_result_sheet=findViewById(R.id.update_button);
        updatenotice=findViewById(R.id.notice_button);
        liveResultRecyclerView=findViewById(R.id.live_particpantsRecycler);
        mylinearlayoutmanager=new LinearLayoutManager(this);
        liveResultRecyclerView.setLayoutManager(mylinearlayoutmanager);
        liveResultRecyclerView.setItemViewCacheSize(20);
        // The adapter gets the list and the match values once, here. Later changes to the list
        // reach the screen only through notifyDataSetChanged.
        resultAdapter = new LiveResultAdapter(participantsList, matchno,matchtype,first,second,third,fourth,fifth,perkill,entryfee,role);
        liveResultRecyclerView.setAdapter(resultAdapter);

        // View Result Sheet and Update Result Button
        see_result_sheet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Forwards the match details and role this screen received.
                Intent myresultsheetview=new Intent(LiveSingleActivity.this, ResultConfirmView.class);
                myresultsheetview.putExtra("matchtitle", matchtitle);
                myresultsheetview.putExtra("date", date);
                myresultsheetview.putExtra("time", time);
                myresultsheetview.putExtra("winprize", winprize);
                myresultsheetview.putExtra("perkill", perkill);
                myresultsheetview.putExtra("entryfee", entryfee);
                myresultsheetview.putExtra("matchno", matchno);
                myresultsheetview.putExtra("role", role);
                startActivity(myresultsheetview);
            }
        });


        // With no id extra, no request is sent and the screen shows an empty list. The result
        // sheet button still works and passes -1 as the match number.
        if (matchno != -1) {
            fetchParticipants(matchno);
        }
    }

    private void fetchParticipants(int matchno) {
        // Appends the match number to the fixed prefix, as in the example on PART_URL.
        String url = PART_URL + matchno;

        JsonObjectRequest request = new JsonObjectRequest(JsonObjectRequest.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            JSONArray participantsArray = response.getJSONArray("participants");
                            // The list is cleared only after the participants array has been read.
                            // A network error or a missing key leaves the current rows in place.
                            participantsList.clear();
                            for (int i = 0; i < participantsArray.length(); i++) {
                                JSONObject participantObject = participantsArray.getJSONObject(i);
                                ParticipantsClass participant = ParticipantsClass.fromJson(participantObject);
                                participantsList.add(participant);
                            }
                            resultAdapter.notifyDataSetChanged();
                            // Shown after every response that parses, including one whose
                            // participants array is empty.
                            Toast.makeText(LiveSingleActivity.this, "Participants loaded", Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                            Log.e("ParticipantsActivity", "JSON Parsing error", e);
                            Toast.makeText(LiveSingleActivity.this, "Error loading participants", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("ParticipantsActivity", "Volley error", error);
                Toast.makeText(LiveSingleActivity.this, "Error fetching data", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                // The API key is decrypted for each request and sent as the only header.
                headers.put("API-Key", StringEncryptionUtil.decrypt(NativeUtils.getApiKey()));
                return headers;
            }
        };
        // Every fetch goes through the app's one request queue.
        VolleySingleton.getRequestQueue(this).add(request);
    }
}
