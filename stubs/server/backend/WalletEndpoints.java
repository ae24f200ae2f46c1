package backend;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Users, withdrawals, deposits and wallet history. */
class WalletEndpoints {
    static void register(BackendServer server) {
        JSONObject db = server.db;

        server.on("search_user", request -> {
            JSONObject user = user(db, request);
            if (user == null) return new JSONObject().put("success", false).put("error", "User not found");
            return new JSONObject().put("success", true)
                    .put("user", new JSONObject(user, new String[]{"id", "username", "email", "phone"}))
                    .put("wallet", user.getJSONObject("wallet")).put("deviceban", user.getBoolean("deviceban"));
        });

        server.on("ban_unban_user", request -> {
            JSONObject user = user(db, request);
            if (user == null) return new JSONObject().put("success", false).put("error", "User not found");
            user.put("deviceban", request.optString("action").equals("ban")).put("banreason", request.optString("reason", null));
            return new JSONObject().put("success", true);
        });

        server.on("edit_balance", request -> {
            JSONObject user = BackendServer.find(db.getJSONArray("users"), "username", request.optString("username"));
            if (user == null || !user.getString("phone").equals(request.optString("mobile"))) {
                return new JSONObject().put("success", false).put("error", "User not found");
            }
            user.getJSONObject("wallet").put("balance", request.getInt("balance"))
                    .put("withdrawableamount", request.getInt("withdrawableamount"));
            return new JSONObject().put("success", true);
        });

        // Newest first, "limit" rows from row (page - 1) * limit.
        server.on("get_myhistory", request -> {
            JSONArray rows = db.getJSONArray("history"), page = new JSONArray();
            int limit = request.getInt("limit"), skip = (request.getInt("page") - 1) * limit;
            for (int i = rows.length() - 1; i >= 0 && page.length() < limit; i--) {
                JSONObject row = rows.getJSONObject(i);
                if (row.getInt("user_id") != request.getInt("user_id") || !row.getString("type").equals(request.getString("type"))) continue;
                if (skip-- > 0) continue;
                page.put(new JSONObject(row, new String[]{"txnid", "amount", "status", "timeanddate", "method", "mobilenumber"}));
            }
            return new JSONObject().put("success", true).put("history", page);
        });

        server.on("check_withdraw_request", request -> {
            JSONArray all = db.getJSONArray("withdraw_requests"), pending = new JSONArray();
            for (int i = 0; i < all.length(); i++) {
                if (all.getJSONObject(i).getString("status").equals("pending")) pending.put(all.getJSONObject(i));
            }
            if (pending.length() == 0) return new JSONObject().put("success", false).put("message", "No pending withdraw requests");
            return new JSONObject().put("success", true).put("data", pending);
        });

        // The amount was taken from the winning balance when the user asked: a rejection gives it back.
        server.on("update_withdraw_status", request -> {
            JSONObject withdraw = BackendServer.find(db.getJSONArray("withdraw_requests"), "txnid", request.optString("txnid"));
            if (withdraw == null || !withdraw.getString("status").equals("pending")) {
                return new JSONObject().put("success", false).put("error", "Request not found or already processed");
            }
            boolean rejected = request.getString("status").equals("rejected");
            withdraw.put("status", request.getString("status"));
            if (rejected) credit(db, request, "withdrawableamount");
            history(db, "Withdraw", withdraw, rejected ? "rejected" : "success");
            return new JSONObject().put("success", true);
        });

        server.on("get_addmoney_request", request -> {
            JSONArray all = db.getJSONArray("addmoney_requests");
            if (request.isNull("txnid")) return new JSONObject().put("success", true).put("requests", all);
            JSONObject one = BackendServer.find(all, "txnid", request.getString("txnid"));
            if (one == null) return new JSONObject().put("success", false).put("message", "No request with this transaction ID");
            return new JSONObject().put("success", true).put("requests", new JSONArray().put(one));
        });

        server.on("update_addmoney_status", request -> {
            JSONObject deposit = BackendServer.find(db.getJSONArray("addmoney_requests"), "txnid", request.optString("txnid"));
            if (deposit == null || !deposit.getString("status").equals("pending")) {
                return new JSONObject().put("success", false).put("message", "Request not found or already processed");
            }
            boolean verified = request.getString("status").equals("verified");
            deposit.put("status", request.getString("status"));
            if (verified) credit(db, request, "balance");
            history(db, "AddMoney", deposit, verified ? "credited" : "rejected");
            return new JSONObject().put("success", true).put("message", "Request " + request.getString("status"));
        });
    }

    /** The user named by user_id if the caller sent one, else by username. */
    private static JSONObject user(JSONObject db, JSONObject request) throws Exception {
        return request.has("user_id") ? BackendServer.find(db.getJSONArray("users"), "id", request.get("user_id"))
                : BackendServer.find(db.getJSONArray("users"), "username", request.optString("username"));
    }

    /** Adds the request's amount to one amount of the wallet of the request's user_id. */
    private static void credit(JSONObject db, JSONObject request, String field) throws Exception {
        JSONObject wallet = BackendServer.find(db.getJSONArray("users"), "id", request.getInt("user_id")).getJSONObject("wallet");
        wallet.put(field, wallet.getInt(field) + request.getInt("amount"));
    }

    /** Sets the status of the history row of this request, or writes the row if it has none. */
    private static void history(JSONObject db, String type, JSONObject source, String status) throws JSONException {
        JSONArray rows = db.getJSONArray("history");
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            if (row.getString("type").equals(type) && row.getString("txnid").equals(source.getString("txnid"))) {
                row.put("status", status);
                return;
            }
        }
        rows.put(new JSONObject(source, new String[]{"user_id", "txnid", "amount", "method", "mobilenumber"})
                .put("type", type).put("status", status)
                .put("timeanddate", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"))));
    }
}
