/*
 * Shows a read-only list of add-money transactions. Each row displays the transaction id, method,
 * user id, amount and status of one AddMoneyClass entry. The layout's accept and reject buttons
 * are hidden, so the rows offer no actions.
 */
package com.velbeto.ffunityadmin.Adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.velbeto.ffunityadmin.Model.AddMoneyClass;
import com.velbeto.ffunityadmin.R;

import java.util.List;

public class TranscationAdapter extends RecyclerView.Adapter<TranscationAdapter.TransactioViewHolder> {
/**
 * Held by reference, so the item count follows whatever the caller puts in this list.
 */
List<AddMoneyClass>addMoneyClassList;

	public TranscationAdapter(List<AddMoneyClass> addMoneyClassList) {
		this.addMoneyClassList = addMoneyClassList;
	}

	@NonNull
	@Override
	public TransactioViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.add_money_viewlayout,parent,false);
		return new TransactioViewHolder(view);
	}

	@Override
	public void onBindViewHolder(@NonNull TransactioViewHolder holder, int position) {
		AddMoneyClass addMoneyClass=addMoneyClassList.get(position);
		// add_money_viewlayout includes accept and reject buttons, and hiding them on every bind
		// leaves each row with no action.
		holder.accept_button.setVisibility(View.GONE);
		holder.reject_button.setVisibility(View.GONE);
		holder.txnid.setText(addMoneyClass.getTxnid());
		holder.mode.setText(addMoneyClass.getMethod());
		// String.valueOf turns the values into text; an int passed directly to setText would be
		// read as a string resource id.
		holder.uid.setText(String.valueOf(addMoneyClass.getUserId()));
		holder.amount.setText(String.valueOf(addMoneyClass.getAmount()));
		holder.status.setText(addMoneyClass.getStatus());
	}

	@Override
	public int getItemCount() {return addMoneyClassList.size();}

	public class TransactioViewHolder extends RecyclerView.ViewHolder {
		/**
		 * Final and set once in the constructor, so each bind only updates text and visibility.
		 */
		private final TextView txnid, mode, uid, amount, status;
		private final Button accept_button, reject_button;

		public TransactioViewHolder(@NonNull View itemView) {
			super(itemView);
			txnid=itemView.findViewById(R.id.txnid);
			mode=itemView.findViewById(R.id.txnmethod);
			uid=itemView.findViewById(R.id.user_uid);
			amount=itemView.findViewById(R.id.bkash_amount);
			status=itemView.findViewById(R.id.bkash_status);
			accept_button=itemView.findViewById(R.id.accept_id);
			reject_button=itemView.findViewById(R.id.reject_id);
		}
	}
}
