package com.velbeto.ffunityadmin.Model;

/**
 * One add-money request. Fields are set only in the constructor and read through getters. The
 * txnId parameter is stored as txnid.
 */
public class AddMoneyClass {
    private int userId;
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
