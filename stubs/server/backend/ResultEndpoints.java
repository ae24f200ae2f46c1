package backend;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/** Live matches, results and rewards. */
class ResultEndpoints {
    /** gametype as stored (0..5) is the index of the name the callers send. */
    private static final List<String> GAMETYPES =
            Arrays.asList("freefire", "pubg", "freefirecs", "pubgtdm", "efootball", "tournament");

    static void register(BackendServer server) {
        JSONObject db = server.db;

        server.on("get_update_live", request -> new JSONObject().put("matches", page(db, request, "isLive")));

        server.on("get_results", request -> new JSONObject().put("matches", page(db, request, "isResult")));

        // isLive 1 makes an upcoming match live, 0 brings a live match back to upcoming.
        server.on("update_live_status", request -> {
            JSONObject match = BackendServer.find(db.getJSONArray("matches"), "matchno", request.opt("matchno"));
            if (match == null) return new JSONObject().put("success", false).put("error", "Match not found");
            match.put("isLive", request.getInt("isLive") == 1 ? 1 : 0);
            return new JSONObject().put("success", true);
        });

        server.on("get_result_participants", request -> {
            JSONArray participants = new JSONArray();
            for (JSONObject row : participants(db, request.opt("matchno"))) {
                participants.put(pick(row, "id", "user_id", "matchno", "player_name", "serial", "amount_paid",
                        "join_time", "status", "wonamount", "totalkill"));
            }
            return new JSONObject().put("participants", participants);
        });

        server.on("update_result", request -> {
            for (JSONObject row : participants(db, request.opt("matchno"))) {
                if (row.getInt("user_id") == request.getInt("user_id")
                        && row.getString("player_name").equals(request.getString("player_name"))) {
                    row.put("wonamount", request.getInt("wonAmount")).put("totalkill", request.getInt("totalKill"))
                            .put("winner", request.getInt("winner"));
                    return new JSONObject().put("success", true);
                }
            }
            return new JSONObject().put("success", false).put("error", "Participant not found");
        });

        server.on("show_result", request -> {
            JSONArray winners = new JSONArray(), all = new JSONArray();
            for (JSONObject row : participants(db, request.opt("matchno"))) {
                if (row.getInt("winner") == 1) {
                    winners.put(pick(row, "user_id", "player_name", "wonamount", "totalkill", "status"));
                }
                all.put(pick(row, "user_id", "player_name", "wonamount", "totalkill", "status", "winner"));
            }
            return new JSONObject().put("winners", winners).put("allParticipants", all);
        });

        server.on("confirm_result_submission", request -> {
            JSONObject match = BackendServer.find(db.getJSONArray("matches"), "matchno", request.opt("matchno"));
            if (match == null || match.getInt("isLive") != 1) {
                return new JSONObject().put("success", false).put("error", "No live match " + request.opt("matchno"));
            }
            match.put("isLive", 0).put("isResult", 1);
            return new JSONObject().put("success", true);
        });

        // Acts on a result match only; answers "success" and "message", or only "error".
        server.on("match_action", request -> {
            JSONArray matches = db.getJSONArray("matches");
            JSONObject match = BackendServer.find(matches, "matchno", request.opt("matchno"));
            if (match == null || match.getInt("isResult") != 1) {
                return new JSONObject().put("error", "No result match " + request.opt("matchno"));
            }
            String action = request.optString("action");
            if (action.equals("move_to_live")) {
                match.put("isResult", 0).put("isLive", 1);
                return new JSONObject().put("success", true).put("message", "Match moved to live");
            }
            if (action.equals("delete")) {
                for (int i = 0; i < matches.length(); i++) {
                    if (matches.getJSONObject(i) == match) matches.remove(i);
                }
                return new JSONObject().put("success", true).put("message", "Match deleted");
            }
            return new JSONObject().put("error", "Unknown action " + action);
        });

        // A result match's players with winnings; status "success" once their reward is paid.
        server.on("get_reward_candidates", request -> {
            JSONObject match = BackendServer.find(db.getJSONArray("matches"), "matchno", request.opt("matchno"));
            if (match == null || match.getInt("isResult") != 1) {
                return new JSONObject().put("success", false).put("error", "No result match " + request.opt("matchno"));
            }
            JSONArray candidates = new JSONArray();
            for (JSONObject row : participants(db, request.opt("matchno"))) {
                if (row.getInt("wonamount") > 0) {
                    candidates.put(pick(row, "id", "user_id", "player_name", "wonamount", "totalkill", "status"));
                }
            }
            return new JSONObject().put("success", true).put("rewardCandidates", candidates);
        });

        // Credits the row's winnings to the user's winning balance, once.
        server.on("transfer_reward", request -> {
            JSONObject row = BackendServer.find(db.getJSONArray("participants"), "id", request.opt("id"));
            if (row == null || !String.valueOf(row.get("matchno")).equals(String.valueOf(request.opt("matchno")))
                    || row.getInt("wonamount") <= 0) {
                return new JSONObject().put("success", false).put("error", "No reward for this player");
            }
            if (row.getString("status").equals("success")) {
                return new JSONObject().put("success", false).put("error", "Reward already paid");
            }
            JSONObject user = BackendServer.find(db.getJSONArray("users"), "id", row.get("user_id"));
            if (user == null) return new JSONObject().put("success", false).put("error", "User not found");
            JSONObject wallet = user.getJSONObject("wallet");
            wallet.put("withdrawableamount", wallet.getInt("withdrawableamount") + row.getInt("wonamount"));
            row.put("status", "success");
            return new JSONObject().put("success", true);
        });
    }

    /** One page (page from 1, limit rows) of the country's matches of the game type whose flag is 1. */
    private static JSONArray page(JSONObject db, JSONObject request, String flag) throws Exception {
        JSONArray matches = db.getJSONArray("matches"), found = new JSONArray();
        int gametype = GAMETYPES.indexOf(request.optString("gametype"));
        int limit = request.optInt("limit", 10), skip = (request.optInt("page", 1) - 1) * limit;
        for (int i = 0; i < matches.length() && found.length() < limit; i++) {
            JSONObject match = matches.getJSONObject(i);
            if (match.getInt(flag) == 1 && match.getInt("gametype") == gametype
                    && match.getString("country").equals(request.optString("country")) && skip-- <= 0) {
                found.put(match);
            }
        }
        return found;
    }

    private static List<JSONObject> participants(JSONObject db, Object matchno) throws Exception {
        JSONArray rows = db.getJSONArray("participants");
        List<JSONObject> found = new ArrayList<>();
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            if (String.valueOf(row.get("matchno")).equals(String.valueOf(matchno))) found.add(row);
        }
        return found;
    }

    private static JSONObject pick(JSONObject row, String... fields) throws Exception {
        JSONObject out = new JSONObject();
        for (String field : fields) out.put(field, row.get(field));
        return out;
    }
}
