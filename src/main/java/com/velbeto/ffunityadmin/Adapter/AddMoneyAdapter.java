/*
 * Shows pending add-money requests in a RecyclerView, one row per AddMoneyClass, and lets an admin
 * accept or reject a request after confirming in a dialog. A confirmed choice posts the request's
 * user id, amount, transaction id and new status as JSON to a server endpoint through the shared
 * Volley queue, with an API key header. When the server reports success, the request is removed
 * from the same list the adapter displays and the RecyclerView is told which row went away. The
 * list is changed in place, so the caller sees the removals too.
 */
package com.velbeto.ffunityadmin.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.velbeto.encryptlib.StringEncryptionUtil;
import com.velbeto.ffunityadmin.Model.AddMoneyClass;
import com.velbeto.ffunityadmin.Model.NativeUtils;
import com.velbeto.ffunityadmin.Model.VolleySingleton;
import com.velbeto.ffunityadmin.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AddMoneyAdapter extends RecyclerView.Adapter<AddMoneyAdapter.AddMoneyViewHolder> {

    /**
     * Both constants are computed once, when the class is first loaded, from values returned by
     * NativeUtils. Every status update from this adapter posts to this URL with this key.
     */
    private static final String API_URL = StringEncryptionUtil.decrypt(NativeUtils.getWebsiteURL()) + "/update_addmoney_status.php";
    private static final String API_KEY = StringEncryptionUtil.decrypt(NativeUtils.getApiKey());

    /**
     * Held by reference: removals in updateRequestStatus change the caller's list, and
     * getItemCount reads its current size.
     */
    private final List<AddMoneyClass> addMoneyClassList;
    /**
     * Used to build the confirmation dialogs and toasts and to reach the Volley queue, so it must
     * be able to show an AlertDialog.
     */
    private final Context context;

    public AddMoneyAdapter(Context context, List<AddMoneyClass> addMoneyClassList) {
        this.context = context;
        this.addMoneyClassList = addMoneyClassList;
    }

    @Override
    public AddMoneyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.add_money_viewlayout, parent, false);
        return new AddMoneyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AddMoneyViewHolder holder, int position) {
        // The accept/reject listeners capture the request itself; its row is looked up when the
        // server answers.
        AddMoneyClass addMoneyClass = addMoneyClassList.get(position);
        // The user id and amount go through String.valueOf because passing an int to setText would
        // be taken as a string resource id.
        holder.txnid.setText(addMoneyClass.getTxnid());
        holder.mode.setText(addMoneyClass.getMethod());
        holder.uid.setText(String.valueOf(addMoneyClass.getUserId()));
        holder.amount.setText(String.valueOf(addMoneyClass.getAmount()));
        holder.status.setText(addMoneyClass.getStatus());
        holder.user_username.setText("UserName: "+addMoneyClass.getUsername());

        // Buttons are hidden
        holder.accept_button.setVisibility(View.GONE);
        holder.reject_button.setVisibility(View.GONE);

        // ✅ Accept Button
        holder.accept_button.setOnClickListener(v ->
                showConfirmationDialog(addMoneyClass, "verified"));

        // ✅ Reject Button
        holder.reject_button.setOnClickListener(v ->
                showConfirmationDialog(addMoneyClass, "rejected"));
    }

    @Override
    public int getItemCount() {
        return addMoneyClassList.size();
    }

    private void showConfirmationDialog(AddMoneyClass request, String action) {
        // Any action other than "verified" gets the reject wording; onBindViewHolder only passes
        // "verified" or "rejected".
        String message = action.equals("verified") ? "Do you want to accept this request?" : "Do you want to reject this request?";

        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton("Yes", (dialog, which) -> updateRequestStatus(request, action))
                .setNegativeButton("No", null)
                .show();
    }

    /**
     * The status string is sent as-is and also picks the follow-up toast. A status other than
     * "verified" or "rejected" still removes the row on success, but shows no second toast.
     */
    private void updateRequestStatus(AddMoneyClass request, String status) {
        try {
            JSONObject params = new JSONObject();
            params.put("user_id", request.getUserId());
            params.put("amount", request.getAmount());
            params.put("txnid", request.getTxnid());
            params.put("status", status);

            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                    Request.Method.POST, API_URL, params,
                    response -> {
                        // A missing "success" field counts as failure, and a missing "message"
                        // shows "Request failed". The server's message is toasted in both
                        // outcomes, before any follow-up toast.
                        boolean success = response.optBoolean("success", false);
                        String message = response.optString("message", "Request failed");

                        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                        if (success) {
                            if (status.equals("verified")) {
                                Toast.makeText(context, "Request accepted and balance credited", Toast.LENGTH_SHORT).show();
                            } else if (status.equals("rejected")) {
                                Toast.makeText(context, "Request rejected and removed from the list", Toast.LENGTH_SHORT).show();
                            }

                            // ✅ Remove item and update UI, at the row the request holds now:
                            // an earlier answer may have removed a row above it.
                            int position = addMoneyClassList.indexOf(request);
                            // indexOf returns -1 when the list holds no element equal to the
                            // request, for example when the same request was answered twice, and
                            // then nothing is removed.
                            if (position >= 0) {
                                addMoneyClassList.remove(position);
                                notifyItemRemoved(position);
                                // Rebinds the rows from the removed position onward. For example,
                                // removing row 2 of 5 turns rows 3 and 4 into 2 and 3.
                                notifyItemRangeChanged(position, addMoneyClassList.size());
                            }
                        }
                    },
                    error -> Toast.makeText(context, "Error: " + error.getMessage(), Toast.LENGTH_LONG).show()
            ) {
                // Adds the API key to every request. The JSON body itself comes from the
                // JSONObject passed to JsonObjectRequest.
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<>();
                    headers.put("API-Key", API_KEY);
                    headers.put("Content-Type", "application/json");
                    return headers;
                }
            };

            VolleySingleton.getRequestQueue(context).add(jsonObjectRequest);
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(context, "Error creating request data", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Looks up each row's views once, when the row is inflated, so binding only sets text and
     * listeners.
     */
    public static class AddMoneyViewHolder extends RecyclerView.ViewHolder {
        private final TextView txnid;
        private final TextView mode;
        private final TextView uid;
        private final TextView amount;
        private final TextView status;
        private final Button accept_button;
        private final Button reject_button;
        private final TextView user_username;

        public AddMoneyViewHolder(View itemView) {
            super(itemView);
            txnid = itemView.findViewById(R.id.txnid);
            mode = itemView.findViewById(R.id.txnmethod);
            uid = itemView.findViewById(R.id.user_uid);
            amount = itemView.findViewById(R.id.bkash_amount);
            status = itemView.findViewById(R.id.bkash_status);
            accept_button = itemView.findViewById(R.id.accept_id);
            reject_button = itemView.findViewById(R.id.reject_id);
            user_username = itemView.findViewById(R.id.user_username);
        }
    }
}
