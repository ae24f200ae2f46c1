package backend;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/** Sign-in, dashboard totals and push notifications. */
class AdminEndpoints {
    static void register(BackendServer server) {
        JSONObject db = server.db;

        server.on("admin_login", request -> {
            JSONObject admin = BackendServer.find(db.getJSONArray("admins"), "username", request.optString("username"));
            if (admin == null || !admin.getString("password").equals(request.optString("password"))) {
                return new JSONObject().put("message", "Unauthorized");
            }
            String token = UUID.randomUUID().toString();
            admin.put("token", token).put("notification_token", request.optString("notification_token"));
            return new JSONObject().put("message", "Authorized admin access granted.")
                    .put("token", token).put("role", admin.getString("role")).put("country", admin.getString("country"));
        });

        server.on("all_user", request -> {
            JSONArray users = db.getJSONArray("users");
            int balance = 0, withdrawable = 0;
            for (int i = 0; i < users.length(); i++) {
                JSONObject wallet = users.getJSONObject(i).getJSONObject("wallet");
                balance += wallet.getInt("balance");
                withdrawable += wallet.getInt("withdrawableamount");
            }
            return new JSONObject().put("success", true).put("total_users", users.length())
                    .put("total_balance", balance).put("total_withdrawable", withdrawable);
        });

        server.on("withdrawcount", request -> {
            JSONArray withdrawals = db.getJSONArray("withdraw_requests");
            int pending = 0;
            for (int i = 0; i < withdrawals.length(); i++) {
                if (withdrawals.getJSONObject(i).getString("status").equals("pending")) pending++;
            }
            return new JSONObject().put("pending_withdrawals", pending);
        });

        server.on("send_notification", request -> {
            String title = request.optString("title").trim(), message = request.optString("message").trim();
            if (title.isEmpty() || message.isEmpty()) {
                return new JSONObject().put("success", false).put("error", "Title and message are required");
            }
            db.getJSONArray("notifications").put(new JSONObject().put("title", title).put("message", message));
            return new JSONObject().put("success", true);
        });
    }
}
