/*
 * Holds one history entry: amount, time and date, status, method, transaction id, type and mobile
 * number, read only through getters. fromJson reads all seven fields and returns null instead of
 * throwing when any is missing or of the wrong type, so callers must check for null before use.
 */
package com.velbeto.ffunityadmin.Model;

import org.json.JSONObject;

public class MyHistoryClass {
    private int amount;
    private String timeanddate;
    private String status;
    private String method;
    private String txnid;
    private String type;
    private String mobilenumber;

    /**
     * Argument order puts status before method, unlike the field order, so calls must follow this
     * signature.
     */
    public MyHistoryClass(int amount, String timeanddate, String status, String method, String txnid, String type, String mobilenumber) {
        this.amount = amount;
        this.timeanddate = timeanddate;
        this.status = status;
        this.method = method;
        this.txnid = txnid;
        this.type = type;
        this.mobilenumber = mobilenumber;
    }

    public int getAmount() {
        return amount;
    }

    public String getTimeanddate() {
        return timeanddate;
    }

    public String getStatus() {
        return status;
    }

    public String getMethod() {
        return method;
    }

    public String getTxnid() {
        return txnid;
    }

    public String getType() {
        return type;
    }

    public String getMobilenumber() {
        return mobilenumber;
    }

    // Static factory method to create instance from JSON
    public static MyHistoryClass fromJson(JSONObject jsonObject) {
        // All reads happen before construction, so a failure on any key yields no partial object.
        try {
            int amount = jsonObject.getInt("amount");
            String timeanddate = jsonObject.getString("timeanddate");
            String method = jsonObject.getString("method");
            String txnid = jsonObject.getString("txnid");
            String type = jsonObject.getString("type");
            String status = jsonObject.getString("status");
            String mobilenumber = jsonObject.getString("mobilenumber");
            return new MyHistoryClass(amount, timeanddate, status, method, txnid, type, mobilenumber);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
