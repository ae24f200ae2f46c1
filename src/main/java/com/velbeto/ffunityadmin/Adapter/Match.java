/*
 * Holds one match as received from the server, with fields filled by fromJson from a JSONObject.
 * Most keys are required: a missing key, or a value that can't be read as the requested type,
 * throws JSONException and no Match is returned. Flags stored as integers become booleans by
 * comparing with 1. Only image, roomid, password and status may be absent.
 */
package com.velbeto.ffunityadmin.Adapter;

import org.json.JSONException;
import org.json.JSONObject;

public class Match {
    public int id;
    public String date;
    public int joined;
    public int gametype;
    public String image;
    public boolean isLive;
    public boolean isResult;
    public boolean isTournament;
    public int limitPlayers;
    public String map;
    public int matchEntryFee;
    public String matchTitle;
    public String matchType;
    public int perKill;
    public int first;
    public int second;
    public int third;
    public int fourth;
    public int fifth;
    public boolean registration;
    public String time;
    public String totalWinPrize;
    public String version;
    public String whatsappLink;
    public int winPrize;
    public int matchno;
    public String roomId;
    public String password;
    public String status;
    public String country;

    // Creates a Match object from a JSON object
    public static Match fromJson(JSONObject jsonObject) throws JSONException {
        Match match = new Match();
        match.id = jsonObject.getInt("id");
        match.date = jsonObject.getString("date");
        match.joined = jsonObject.getInt("joined");
        match.gametype = jsonObject.getInt("gametype");
        // A missing image becomes an empty string, not null.
        match.image = jsonObject.optString("image", "");
        // Any value other than 1, such as 0, 2 or -1, becomes false; the same holds for isResult,
        // isTournament and registration.
        match.isLive = jsonObject.getInt("isLive") == 1;
        match.isResult = jsonObject.getInt("isResult") == 1;
        match.isTournament = jsonObject.getInt("isTournament") == 1;
        match.limitPlayers = jsonObject.getInt("limit_players");
        match.map = jsonObject.getString("map");
        match.matchEntryFee = jsonObject.getInt("matchentryfee");
        match.matchTitle = jsonObject.getString("matchtitle");
        match.matchType = jsonObject.getString("matchtype");
        match.perKill = jsonObject.getInt("perkill");
        match.first = jsonObject.getInt("first");
        match.second = jsonObject.getInt("second");
        match.third = jsonObject.getInt("third");
        match.fourth = jsonObject.getInt("fourth");
        match.fifth = jsonObject.getInt("fifth");
        match.registration = jsonObject.getInt("registration") == 1;
        match.time = jsonObject.getString("time");
        match.totalWinPrize = jsonObject.getString("totalwinprize");
        match.version = jsonObject.getString("version");
        match.whatsappLink = jsonObject.getString("whatsapplink");
        match.winPrize = jsonObject.getInt("winprize");
        match.matchno = jsonObject.getInt("matchno");
        match.country = jsonObject.getString("country");
        // Without the isNull check, getString on a JSON null would return the text "null". roomId
        // and password stay null when absent or null, unlike image, which falls back to an empty
        // string.
        match.roomId = jsonObject.has("roomid") && !jsonObject.isNull("roomid") ? jsonObject.getString("roomid") : null;
        match.password = jsonObject.has("password") && !jsonObject.isNull("password") ? jsonObject.getString("password") : null;
        // Optional status with a default value
        match.status = jsonObject.optString("status", "Join in a match");
        return match;
    }
}
