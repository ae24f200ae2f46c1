/*
 * Turns one participant JSON object into a plain record with public fields. The keys id, user_id,
 * matchno, player_name, serial, amount_paid and join_time are required, so a missing or mistyped
 * key throws JSONException out of fromJson. The keys status, wonamount and totalkill are optional
 * and default to "pending", 0 and 0.
 */
package com.velbeto.ffunityadmin.Adapter;

import org.json.JSONException;
import org.json.JSONObject;

public class ParticipantsClass {
    public int id;
    public int userId;
    public int matchno;
    public String playerName;
    public int serial;
    public int amountPaid;
    public String joinTime;
    public String status;

   public int wonAmount;

  public int totalKill;

    public static ParticipantsClass fromJson(JSONObject jsonObject) throws JSONException {
        ParticipantsClass participant = new ParticipantsClass();
        participant.id = jsonObject.getInt("id");
        participant.userId = jsonObject.getInt("user_id");
        participant.matchno = jsonObject.getInt("matchno");
        participant.playerName = jsonObject.getString("player_name");
        participant.serial = jsonObject.getInt("serial");
        participant.amountPaid = jsonObject.getInt("amount_paid");
        participant.joinTime = jsonObject.getString("join_time");
        participant.status = jsonObject.optString("status","pending"); // Parse the status field

        participant.wonAmount=jsonObject.optInt("wonamount",0);
        participant.totalKill= jsonObject.optInt("totalkill",0);


        return participant;
    }
}
