/*
 * Shows matches to the admin with three actions per row. Tapping the row opens
 * SendRewardSingleActivity with the match number, the join button moves the match to live, and the
 * delete button deletes it. Both server actions ask for confirmation, show a blocking progress
 * dialog and call handleMatchAction, which posts the match number and action name to
 * match_action.php. On success that method removes the row from the shared matchList, and every
 * reply closes the dialog. Each bind hides the player-count widgets of match_item, shows the
 * delete button, sets the prize currency from the match's country and picks a game icon from
 * gametype.
 */
package com.velbeto.ffunityadmin.Adapter;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.material.button.MaterialButton;
import com.velbeto.encryptlib.StringEncryptionUtil;
import com.velbeto.ffunityadmin.Activity.SendRewardSingleActivity;
import com.velbeto.ffunityadmin.Model.NativeUtils;
import com.velbeto.ffunityadmin.Model.VolleySingleton;
import com.velbeto.ffunityadmin.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class SendRewardAdapter extends RecyclerView.Adapter<SendRewardAdapter.SendRewardViewHolder> {
/**
 * Held by reference, so a row removed after a successful action also disappears from the caller's
 * list.
 */
private List<Match> matchList;
/**
 * The list is stored as given, with no copy.
 */
public SendRewardAdapter(List<Match> matchList) {this.matchList = matchList;}
@NonNull
	@Override
	public SendRewardViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		// Uses match_item for each row.
		View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.match_item,parent,false);
		return new SendRewardAdapter.SendRewardViewHolder(view);
	}

	@Override
	public void onBindViewHolder(@NonNull SendRewardViewHolder holder, int position) {
		Match match=matchList.get(position);
		holder.title.setText(match.matchTitle);
		holder.entrytype.setText(match.matchType);
		holder.timeanddate.setText(match.date+ " at "+match.time);
		holder.matchmap.setText(match.map);
		holder.entryfee.setText(String.valueOf(match.matchEntryFee));
		holder.perkill.setText(String.valueOf(match.perKill));
		// Match number 12, for example, shows as "#12".
		holder.matchno.setText("#"+String.valueOf(match.matchno));
		// These three views are hidden and the delete button shown on every bind, so a recycled
		// row always gets the same state.
		holder.playerprogress.setVisibility(View.GONE);
		holder.spotsleft.setVisibility(View.GONE);
		holder.playerjoined.setVisibility(View.GONE);
		holder.deletematch.setVisibility(View.VISIBLE);

		// Only the exact, case-sensitive "Bangladesh" gets TK, and any other country gets INR; a
		// prize of 500 shows as "500 TK" or "500 INR".
		if (match.country.equals("Bangladesh")) {
			holder.winprize.setText(String.valueOf(match.winPrize)+" TK");
		} else {
			holder.winprize.setText(String.valueOf(match.winPrize)+" INR");
		}
		// Handle item click to start the SendRewardSingleActivity
		holder.itemView.setOnClickListener(view -> {
			// Start the new activity
			Intent intenttosendmoney = new Intent(view.getContext(), SendRewardSingleActivity.class);
			// The match number travels under the "matchno" extra key.
			intenttosendmoney.putExtra("matchno", match.matchno);
			view.getContext().startActivity(intenttosendmoney);
		});

		// In this list the join button moves the match to live rather than joining it.
		holder.joinbutton.setOnClickListener(view -> {
			// Prepare a progress dialog shown while handling the match action
			ProgressDialog movetoliveprogress = new ProgressDialog(view.getContext());
			movetoliveprogress.setMessage("Moving Match....");
			movetoliveprogress.setCancelable(false);
			movetoliveprogress.setCanceledOnTouchOutside(false);

			AlertDialog.Builder alertDialog = new AlertDialog.Builder(view.getContext());
			alertDialog.setMessage("Are you sure ?");
			// Back does not close the confirmation, so the admin must choose "Yes" or "No".
			alertDialog.setCancelable(false);
			alertDialog.setPositiveButton("Yes", (dialogInterface, i) -> {
				movetoliveprogress.show();
				// Passes the bind-time position, which handleMatchAction removes from the list on
				// success.
				handleMatchAction(match.matchno, "move_to_live", view, position, movetoliveprogress);
				dialogInterface.dismiss();
			});

			alertDialog.setNegativeButton("No", (dialogInterface, i) -> {
				dialogInterface.dismiss();
			});
			alertDialog.show();
		});

		// Handle the delete action
		holder.deletematch.setOnClickListener(view -> {
			// Prepare a progress dialog shown while deleting the match
			ProgressDialog deletematchprogreee = new ProgressDialog(view.getContext());
			deletematchprogreee.setMessage("Deleting Match....");
			deletematchprogreee.setCancelable(false);
			deletematchprogreee.setCanceledOnTouchOutside(false);

			// Show a confirmation dialog before deleting
			AlertDialog.Builder mydailog = new AlertDialog.Builder(view.getContext());
			mydailog.setMessage("Are you sure?");
			mydailog.setCancelable(false);
			mydailog.setPositiveButton("Yes", (dialogInterface, i) -> {
				deletematchprogreee.show();
				// Same path as move-to-live with action "delete", so success removes the row in
				// both cases.
				handleMatchAction(match.matchno, "delete", view, position, deletematchprogreee);
				dialogInterface.dismiss();
			});

			mydailog.setNegativeButton("No", (dialogInterface, i) -> {
				dialogInterface.dismiss();
			});
			mydailog.show();
		});
		// gametype values 0 to 5 each choose one drawable, and any other value sets no image here.
		if (match.gametype==0){
			holder.imagematch.setImageDrawable(ContextCompat.getDrawable(holder.itemView.getContext(),R.drawable.freefire));
		}
		else if (match.gametype==1){
			holder.imagematch.setImageDrawable(ContextCompat.getDrawable(holder.itemView.getContext(),R.drawable.pubg_ic));
		}
		else if (match.gametype==2){
			holder.imagematch.setImageDrawable(ContextCompat.getDrawable(holder.itemView.getContext(),R.drawable.clashsquad));
		}

		else if (match.gametype==3){
			holder.imagematch.setImageDrawable(ContextCompat.getDrawable(holder.itemView.getContext(),R.drawable.pubg_tdm));
		}
		else if (match.gametype==4){
			holder.imagematch.setImageDrawable(ContextCompat.getDrawable(holder.itemView.getContext(),R.drawable.efootlbal));
		}
		else if (match.gametype==5){
			holder.imagematch.setImageDrawable(ContextCompat.getDrawable(holder.itemView.getContext(),R.drawable.tournamenticon));
		}
	}
	/**
	 * POSTs {matchno, action} to match_action.php. If the JSON cannot be built, the dialog is
	 * dismissed and nothing is sent. Only the presence of a "success" key counts as success,
	 * whatever its value. Success shows "message" and removes the row at position. Every answer
	 * dismisses the dialog.
	 */
	private void handleMatchAction(int matchno, String action, View view, int position, ProgressDialog progressDialog) {
		// The base URL comes from decrypting NativeUtils.getWebsiteURL(), and the PHP endpoint is
		// appended to it.
		String url = StringEncryptionUtil.decrypt(NativeUtils.getWebsiteURL()) + "/match_action.php";

		JSONObject params = new JSONObject();
		// The return below stops the method before a request is built, so the callbacks never run.
		try {
			params.put("matchno", matchno);
			params.put("action", action);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(view.getContext(), "Error creating request", Toast.LENGTH_SHORT).show();
			progressDialog.dismiss();
			return;
		}

		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, params,
				response -> {
					try {
						if (response.has("success")) {
							// getString throws if "message" is missing, and the catch below then
							// closes the dialog while the row stays in place.
							Toast.makeText(view.getContext(), response.getString("message"), Toast.LENGTH_SHORT).show();

							// Remove the item from the list and notify the adapter
							matchList.remove(position);
							notifyItemRemoved(position);
							notifyItemRangeChanged(position, matchList.size());

							progressDialog.dismiss();
						} else if (response.has("error")) {
							Toast.makeText(view.getContext(), response.getString("error"), Toast.LENGTH_SHORT).show();
							progressDialog.dismiss();
						} else {
							// A reply with neither key closes the dialog silently.
							progressDialog.dismiss();
						}
					} catch (Exception e) {
						e.printStackTrace();
						progressDialog.dismiss();
					}
				},
				error -> {
					// The error is logged under the tag "MatchActionError", while the toast shows
					// only a generic message.
					Log.e("MatchActionError", "Error: " + error.toString());
					Toast.makeText(view.getContext(), "Network error occurred", Toast.LENGTH_SHORT).show();
					progressDialog.dismiss();
				}) {
			@Override
			public Map<String, String> getHeaders() {
				// The same two headers as the transfer request; the API key is decrypted each time
				// Volley sends.
				Map<String, String> headers = new HashMap<>();
				headers.put("Content-Type", "application/json");
				headers.put("API-Key", StringEncryptionUtil.decrypt(NativeUtils.getApiKey()));
				return headers;
			}
		};

		// Add the request to the RequestQueue
		VolleySingleton.getRequestQueue(view.getContext()).add(jsonObjectRequest);
	}
@Override
	public int getItemCount() {return matchList.size();}
	/**
	 * Caches the match_item views once per row for onBindViewHolder to fill.
	 */
	public class SendRewardViewHolder extends RecyclerView.ViewHolder {
		private TextView title, timeanddate, winprize, entrytype, entryfee, matchno, perkill, matchmap, spotsleft, playerjoined;
		private ProgressBar playerprogress;
		private ImageView imagematch;
		private MaterialButton joinbutton;
		private Button deletematch;
		public SendRewardViewHolder(@NonNull View itemView) {
			super(itemView);
			title = itemView.findViewById(R.id.match_title);
			timeanddate = itemView.findViewById(R.id.match_time);
			winprize = itemView.findViewById(R.id.win_prize);
			entrytype = itemView.findViewById(R.id.board_type);
			entryfee = itemView.findViewById(R.id.entry_fee);
			perkill = itemView.findViewById(R.id.perkill);
			matchmap = itemView.findViewById(R.id.map_type);
			spotsleft = itemView.findViewById(R.id.spots);
			playerjoined = itemView.findViewById(R.id.playercount);
			playerprogress = itemView.findViewById(R.id.playerprogress);
			imagematch = itemView.findViewById(R.id.imagematch);
			joinbutton = itemView.findViewById(R.id.join_button);
			matchno = itemView.findViewById(R.id.match_no);
			deletematch = itemView.findViewById(R.id.deletematch);
		}
	}
}
