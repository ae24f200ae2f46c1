/*
 * Holds one add-money request: user id, amount, transaction id, method, status and username, set
 * once and read through getters. fromJson maps the server's keys, such as user_id for userId, onto
 * the constructor arguments in order.
 */
package com.velbeto.ffunityadmin.Model;

import org.json.JSONException;
import org.json.JSONObject;

public class AddMoneyClass {
    private int userId;
    /**
     * Whole units only; fromJson's getInt turns a decimal such as 10.5 into 10.
     */
    private int amount;
    private String txnid;
    private String method;
    private String status;
    private String username;

    public AddMoneyClass(int userId, int amount, String txnId, String method, String status, String username) {
        this.userId = userId;
        this.amount = amount;
        this.txnid = txnId;
        this.method = method;
        this.status = status;
        this.username = username;
    }

    /** getInt and getString throw JSONException on a missing or mistyped field. */
    public static AddMoneyClass fromJson(JSONObject requestObj) throws JSONException {
        return new AddMoneyClass(
                requestObj.getInt("user_id"),
                requestObj.getInt("amount"),
                requestObj.getString("txnid"),
                requestObj.getString("method"),
                requestObj.getString("status"),
                requestObj.getString("username")
        );
    }

    public int getUserId() {
        return userId;
    }

    public int getAmount() {
        return amount;
    }

    public String getTxnid() {
        return txnid;
    }

    public String getMethod() {
        return method;
    }

    public String getStatus() {
        return status;
    }

    public String getUsername() {
        return username;
    }
}
