/*
 * Carries one withdrawal request as the adapter shows and updates it: user id, amount, username,
 * method, mobile number, status, transaction id and request date. Fields are public as well as
 * exposed through getters, so other code can change them directly. equals isn't overridden, so
 * list lookups such as indexOf match by object identity, not by transaction id.
 */
package com.velbeto.ffunityadmin.Model;

public class WithdrawClass {
    public int user_id;
    public int amount;
    public String username;
    public String method;
    public String mobilenumber;
    public String status;
    public String txnid;
    public String request_date;

        /**
         * Argument order differs from AddMoneyClass: username comes right after amount, and txnid
         * sits near the end.
         */
        public WithdrawClass(int user_id, int amount, String username, String method, String mobilenumber, String status, String txnid, String request_date) {
        this.user_id = user_id;
        this.amount = amount;
        this.username = username;
        this.method = method;
        this.mobilenumber = mobilenumber;
        this.status = status;
        this.txnid = txnid;
        this.request_date = request_date;
    }

    public int getUser_id() {
        return user_id;
    }

    public int getAmount() {
        return amount;
    }

    public String getUsername() {
        return username;
    }

    public String getMethod() {
        return method;
    }

    public String getMobilenumber() {
        return mobilenumber;
    }

    public String getStatus() {
        return status;
    }

    public String getTxnid() {
        return txnid;
    }

    public String getRequest_date() {
        return request_date;
    }


}
