package backend;

import org.json.JSONArray;
import org.json.JSONObject;

/** Live matches, results and rewards. */
class ResultEndpoints {
    static void register(BackendServer server) {
        JSONObject db = server.db;

        server.on("get_update_live", request -> new JSONObject().put("matches", MatchEndpoints.page(db, request, 1, 0)));

        server.on("get_results", request -> new JSONObject().put("matches", MatchEndpoints.page(db, request, 0, 1)));

        server.on("get_result_participants", request -> {
            JSONArray participants = new JSONArray();
            for (JSONObject row : MatchEndpoints.participants(db, request.opt("matchno"))) {
                participants.put(MatchEndpoints.pick(row, "id", "user_id", "matchno", "player_name", "serial", "amount_paid",
                        "join_time", "status", "wonamount", "totalkill"));
            }
            return new JSONObject().put("participants", participants);
        });

        server.on("update_result", request -> {
            for (JSONObject row : MatchEndpoints.participants(db, request.opt("matchno"))) {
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
            for (JSONObject row : MatchEndpoints.participants(db, request.opt("matchno"))) {
                if (row.getInt("winner") == 1) {
                    winners.put(MatchEndpoints.pick(row, "user_id", "player_name", "wonamount", "totalkill", "status"));
                }
                all.put(MatchEndpoints.pick(row, "user_id", "player_name", "wonamount", "totalkill", "status", "winner"));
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
            for (JSONObject row : MatchEndpoints.participants(db, request.opt("matchno"))) {
                if (row.getInt("wonamount") > 0) {
                    candidates.put(MatchEndpoints.pick(row, "id", "user_id", "player_name", "wonamount", "totalkill", "status"));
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
}
