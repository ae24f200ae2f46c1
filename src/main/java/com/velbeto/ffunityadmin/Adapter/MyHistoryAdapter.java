/*
 * Binds wallet history records into rows that show a serial number, the amount, the time, the
 * method and a status whose colour depends on its value. Each bind first hides the extra detail
 * line and then shows it again for withdrawals that carry a number or for add-money entries.
 * Colours are set on every path because holders are reused, so a recycled row never keeps an
 * earlier row's look.
 */
package com.velbeto.ffunityadmin.Adapter;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.velbeto.ffunityadmin.Model.MyHistoryClass;
import com.velbeto.ffunityadmin.R;

import java.util.List;

public class MyHistoryAdapter extends RecyclerView.Adapter<MyHistoryAdapter.MyHistoryViewHolder> {


    /**
     * Read by reference and never copied, so changes to the caller's list appear after the adapter
     * is notified.
     */
    List<MyHistoryClass> historyList;

    public MyHistoryAdapter(List<MyHistoryClass> list) {
        this.historyList = list;
    }

    @NonNull
    @Override
    public MyHistoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.myhistory_layout, parent, false);
        return new MyHistoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyHistoryViewHolder holder, int position) {

        MyHistoryClass myHistoryClass = historyList.get(position);
        // Serial numbers come from the position, not the record: position 0 shows "1", and the
        // numbers shift whenever rows are inserted or removed.
        holder.slno.setText(String.valueOf(position+1));
        holder.amount.setText("TK "+String.valueOf(myHistoryClass.getAmount()));
        holder.dateandtime.setText(myHistoryClass.getTimeanddate());
        holder.method.setText(myHistoryClass.getMethod());
        holder.status.setText(myHistoryClass.getStatus());

        // Hidden first so a reused row doesn't keep the previous row's account number or
        // transaction ID.
        holder.h_mobile_id.setVisibility(View.GONE);
        Log.d("HELLO",myHistoryClass.getMobilenumber());

        // Both type checks use exact, case-sensitive equality. A Withdraw row with an empty
        // number, or a row whose type is neither Withdraw nor AddMoney, keeps the line hidden.
        if (!myHistoryClass.getMobilenumber().isEmpty() && myHistoryClass.getType().equals("Withdraw")) {
            holder.h_mobile_id.setVisibility(View.VISIBLE);
            holder.h_mobile_id.setText("A/N: "+myHistoryClass.getMobilenumber());
        }
        // An AddMoney row always shows the line, even when its transaction ID is empty.
        if (myHistoryClass.getType().equals("AddMoney")){
            holder.h_mobile_id.setVisibility(View.VISIBLE);
            holder.h_mobile_id.setText("TxnID: "+myHistoryClass.getTxnid());
        }

        // pending and rejected keep the raw status text and only change colour. credited, success
        // and debited also replace the text with a signed label. Any other status is shown as
        // given, in the row's plain text colour.
        if (myHistoryClass.getStatus().equals("pending")) {
            holder.status.setTextColor(ContextCompat.getColor( holder.itemView.getContext(), R.color.orange_500));
            holder.amount.setTextColor(ContextCompat.getColor( holder.itemView.getContext(), R.color.orange_500));
        } else if (myHistoryClass.getStatus().equals("credited")) {
            holder.status.setText(" + credited");
            holder.status.setTextColor(ContextCompat.getColor( holder.itemView.getContext(), R.color.green_600));
            holder.amount.setTextColor(ContextCompat.getColor( holder.itemView.getContext(), R.color.green_600));
        } else if (myHistoryClass.getStatus().equals("success")) {
            holder.status.setText(" + success");
            holder.status.setTextColor(ContextCompat.getColor( holder.itemView.getContext(), R.color.green_600));
            holder.amount.setTextColor(ContextCompat.getColor( holder.itemView.getContext(), R.color.green_600));

        } else if (myHistoryClass.getStatus().equals("debited")) {
            holder.status.setText(" - debited");
            holder.status.setTextColor(ContextCompat.getColor( holder.itemView.getContext(), R.color.red_600));
            holder.amount.setTextColor(ContextCompat.getColor( holder.itemView.getContext(), R.color.red_600));

        } else if (myHistoryClass.getStatus().equals("rejected")) {
            holder.status.setTextColor(ContextCompat.getColor( holder.itemView.getContext(), R.color.red_600));
            holder.amount.setTextColor(ContextCompat.getColor( holder.itemView.getContext(), R.color.red_600));
        } else {
            // Copies the method text's colour list so that a reused row loses any orange, green or
            // red left from an earlier bind.
            holder.status.setTextColor(holder.method.getTextColors());
            holder.amount.setTextColor(holder.method.getTextColors());
        }


    }

    @Override
    public int getItemCount() {
        return historyList.size();
    }
    /**
     * Looks up the six text views once per row view; every field is set again in onBindViewHolder.
     */
    public class MyHistoryViewHolder extends RecyclerView.ViewHolder {

        private TextView amount,dateandtime,slno,status,method,h_mobile_id;
        public MyHistoryViewHolder(@NonNull View itemView) {
            super(itemView);
            amount = itemView.findViewById(R.id.h_amount);
            dateandtime = itemView.findViewById(R.id.m_time_date);
            slno = itemView.findViewById(R.id.h_sl_no);
            status = itemView.findViewById(R.id.m_status);
            method = itemView.findViewById(R.id.m_mode);
            h_mobile_id = itemView.findViewById(R.id.h_mobile_id);
        }
    }
}
