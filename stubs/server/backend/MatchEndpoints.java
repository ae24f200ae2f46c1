package backend;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/** Upcoming matches: list, create, registration, live status, details, room, participants. */
class MatchEndpoints {
    /** Game type names in the order of the stored gametype number (MatchAdapter.setMatchImage). */
    static final List<String> TYPES = Arrays.asList("freefire", "pubg", "freefirecs", "pubgtdm", "efootball", "tournament");

    static void register(BackendServer server) {
        JSONObject db = server.db;

        server.on("get_matches_admin", request -> new JSONObject().put("matches", page(db, request, 0, 0)));

        server.on("admin_get_matches", request -> {
            int gametype = TYPES.indexOf(request.getString("gametype"));
            if (gametype < 0) {
                return new JSONObject().put("success", false).put("error", "Unknown game type");
            }
            JSONArray matches = db.getJSONArray("matches");
            int id = 0, matchno = 1000;
            for (int i = 0; i < matches.length(); i++) {
                id = Math.max(id, matches.getJSONObject(i).getInt("id"));
                matchno = Math.max(matchno, matches.getJSONObject(i).getInt("matchno"));
            }
            JSONObject match = new JSONObject().put("id", id + 1).put("matchno", matchno + 1).put("gametype", gametype)
                    .put("joined", 0).put("registration", 1).put("isLive", 0).put("isResult", 0)
                    .put("isTournament", gametype == TYPES.indexOf("tournament") ? 1 : 0)
                    .put("image", request.optString("image")).put("roomid", JSONObject.NULL).put("password", JSONObject.NULL);
            for (String field : new String[]{"matchtitle", "date", "time", "matchtype", "totalwinprize", "version", "map",
                    "whatsapplink", "country"}) {
                match.put(field, request.getString(field));
            }
            for (String field : new String[]{"limit_players", "matchentryfee", "winprize", "first", "second", "third",
                    "fourth", "fifth", "perkill"}) {
                match.put(field, request.getInt(field));
            }
            matches.put(match);
            return new JSONObject().put("success", true);
        });

        server.on("registration_update", request -> {
            match(db, request).put("registration", request.getInt("registration"));
            return new JSONObject().put("success", true);
        });

        server.on("update_live_status", request -> {
            match(db, request).put("isLive", request.getInt("isLive"));
            return new JSONObject().put("success", true);
        });

        server.on("get_participants", request -> {
            JSONArray participants = new JSONArray();
            for (JSONObject row : participants(db, request.get("matchno"))) {
                participants.put(pick(row, "id", "user_id", "player_name", "status", "wonamount", "totalkill"));
            }
            return new JSONObject().put("success", true).put("participants", participants);
        });

        server.on("get_rules", request -> {
            JSONArray all = db.getJSONArray("rules"), rules = new JSONArray();
            for (int i = 0; i < all.length(); i++) {
                JSONObject rule = all.getJSONObject(i);
                if (rule.getString("game_type").equals(request.optString("game_type"))) {
                    rules.put(pick(rule, "id", "rule_text", "rule_category", "created_at", "updated_at"));
                }
            }
            return new JSONObject().put("success", true).put("rules", rules);
        });

        server.on("update_match_with_notifications", request -> {
            JSONObject match = BackendServer.find(db.getJSONArray("matches"), "matchno", request.optInt("matchno"));
            if (match == null) {
                return new JSONObject().put("success", false).put("error", "Match not found");
            }
            match.put("roomid", request.getString("roomid")).put("password", request.getString("password"));
            return new JSONObject().put("success", true);
        });

        server.on("player_name_change", request -> {
            JSONObject participant = BackendServer.find(db.getJSONArray("participants"), "id", request.optInt("id"));
            if (participant == null) {
                return new JSONObject().put("success", false).put("message", "Participant not found");
            }
            participant.put("player_name", request.getString("player_name"));
            return new JSONObject().put("success", true);
        });

        server.on("registration_delete", request -> {
            JSONArray participants = db.getJSONArray("participants");
            for (int i = 0; i < participants.length(); i++) {
                JSONObject row = participants.getJSONObject(i);
                if (row.getInt("id") == request.optInt("participant_id") && row.getInt("matchno") == request.optInt("match_no")
                        && row.getInt("user_id") == request.optInt("user_id")) {
                    participants.remove(i);
                    JSONObject match = BackendServer.find(db.getJSONArray("matches"), "matchno", row.getInt("matchno"));
                    match.put("joined", match.getInt("joined") - 1);
                    return new JSONObject().put("success", true);
                }
            }
            return new JSONObject().put("success", false).put("error", "Registration not found");
        });
    }

    /** The match named by the request's matchno; an unknown one fails the call (HTTP 400). */
    private static JSONObject match(JSONObject db, JSONObject request) throws Exception {
        JSONObject match = BackendServer.find(db.getJSONArray("matches"), "matchno", request.getInt("matchno"));
        if (match == null) throw new IllegalArgumentException("Match not found");
        return match;
    }

    /** One page (page from 1, limit rows) of the country's matches of the game type in the given state. */
    static JSONArray page(JSONObject db, JSONObject request, int isLive, int isResult) throws Exception {
        JSONArray matches = db.getJSONArray("matches"), found = new JSONArray();
        int gametype = TYPES.indexOf(request.optString("gametype"));
        int limit = request.optInt("limit", 10), skip = (request.optInt("page", 1) - 1) * limit;
        for (int i = 0; i < matches.length() && found.length() < limit; i++) {
            JSONObject match = matches.getJSONObject(i);
            if (match.getInt("isLive") == isLive && match.getInt("isResult") == isResult
                    && match.getInt("gametype") == gametype
                    && match.getString("country").equals(request.optString("country")) && skip-- <= 0) {
                found.put(match);
            }
        }
        return found;
    }

    static List<JSONObject> participants(JSONObject db, Object matchno) throws Exception {
        JSONArray rows = db.getJSONArray("participants");
        List<JSONObject> found = new ArrayList<>();
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            if (String.valueOf(row.get("matchno")).equals(String.valueOf(matchno))) found.add(row);
        }
        return found;
    }

    static JSONObject pick(JSONObject row, String... fields) throws Exception {
        JSONObject out = new JSONObject();
        for (String field : fields) out.put(field, row.get(field));
        return out;
    }
}
