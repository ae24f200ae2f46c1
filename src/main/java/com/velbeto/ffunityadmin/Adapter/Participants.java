/*
 * Holds one participant's result in a match: player identity, won amount, kill count, status and a
 * winner value. There are getters for every field and setters for all fields except id, so id
 * stays as it was given to the constructor. The class stores whatever it is given and checks no
 * values.
 */
package com.velbeto.ffunityadmin.Adapter;

public class Participants {
    private int id;
    private int userId;
    private String playerName;
    private int wonAmount;
    private int totalKill;
    private String status;
    /**
     * An int, not a boolean, and the class places no limit on its values.
     */
    private int winner;

    // Constructor
    public Participants(int id, int userId, String playerName, int wonAmount, int totalKill, String status, int winner) {
        // Values are stored exactly as passed; a null playerName or status is kept as is.
        this.id = id;
        this.userId = userId;
        this.playerName = playerName;
        this.wonAmount = wonAmount;
        this.totalKill = totalKill;
        this.status = status;
        this.winner = winner;
    }

    // Getters
    public int getId() {
        return id;
    }

    public int getUserId() {
        return userId;
    }

    public String getPlayerName() {
        return playerName;
    }

    public int getWonAmount() {
        return wonAmount;
    }

    public int getTotalKill() {
        return totalKill;
    }

    public String getStatus() {
        return status;
    }

    public int getWinner() {
        return winner;
    }

    // Setters
    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setPlayerName(String playerName) {
        this.playerName = playerName;
    }

    public void setWonAmount(int wonAmount) {
        this.wonAmount = wonAmount;
    }

    public void setTotalKill(int totalKill) {
        this.totalKill = totalKill;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setWinner(int winner) {
        this.winner = winner;
    }
}
