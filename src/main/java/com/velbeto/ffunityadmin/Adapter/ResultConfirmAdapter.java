/*
 * Shows a read-only list of winners: one winner_view row per Participants entry, with the player
 * name, won amount and total kills. There are no click handlers or network calls. The list passed
 * to the constructor is kept by reference, so changes to it show only after the caller notifies
 * this adapter.
 */
package com.velbeto.ffunityadmin.Adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.velbeto.ffunityadmin.R;

import java.util.List;

public class ResultConfirmAdapter extends RecyclerView.Adapter<ResultConfirmAdapter.ResultConfirmViewHolder> {

    private List<Participants> participantsList;
    public ResultConfirmAdapter(List<Participants> winnerList) {
        participantsList = winnerList;
    }

    @NonNull
    @Override
    public ResultConfirmViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.winner_view, parent, false);
        return new ResultConfirmViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ResultConfirmViewHolder holder, int position) {
        Participants participant = participantsList.get(position);
        holder.playername.setText(participant.getPlayerName());
        // Numbers are converted with String.valueOf, so an amount of 0 shows as "0" rather than
        // leaving the field empty.
        holder.amountwon.setText(String.valueOf(participant.getWonAmount()));
        holder.killreward.setText(String.valueOf(participant.getTotalKill()));

    }

    @Override
    public int getItemCount() {
        return participantsList.size();
    }

    public class ResultConfirmViewHolder extends RecyclerView.ViewHolder {
        private TextView slno, playername, amountwon,killreward;
        public ResultConfirmViewHolder(@NonNull View itemView) {
            super(itemView);
            slno=itemView.findViewById(R.id.result_sno);
            playername=itemView.findViewById(R.id.result_playername);
            amountwon =itemView.findViewById(R.id.result_winning);
            killreward=itemView.findViewById(R.id.result_kill);
        }

    }
}
