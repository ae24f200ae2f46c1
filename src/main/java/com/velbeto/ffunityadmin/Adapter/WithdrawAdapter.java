/*
 * Lists withdrawal requests as rows with Accept and Reject buttons and sends the admin's decision
 * to the server. onBindViewHolder fills each row from the list and wires both buttons to a Yes/No
 * dialog; Yes calls updateRequest with an action and the status string to send. updateRequest
 * posts the request's txnid, status, amount and user id as JSON, and on a success reply removes
 * that entry from the list and tells RecyclerView. The adapter keeps the caller's list rather than
 * a copy, so those removals change the caller's list too.
 */
package com.velbeto.ffunityadmin.Adapter;

import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.velbeto.encryptlib.StringEncryptionUtil;
import com.velbeto.ffunityadmin.Model.NativeUtils;
import com.velbeto.ffunityadmin.Model.VolleySingleton;
import com.velbeto.ffunityadmin.Model.WithdrawClass;
import com.velbeto.ffunityadmin.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class WithdrawAdapter extends RecyclerView.Adapter<WithdrawAdapter.WithdrawViewHolder> {
    /**
     * Drives both getItemCount and binding; entries leave it only after the server confirms an
     * update.
     */
    List<WithdrawClass> withdrawClassList;

    /**
     * Built once when the class loads: the decrypted base address from the native library with the
     * endpoint path appended.
     */
    private static final String UPDATE_WITHDRAW_STATUS_URL = StringEncryptionUtil.decrypt(NativeUtils.getWebsiteURL()) + "/update_withdraw_status.php";
    /**
     * Decrypted once at class load and sent as the API-Key header on every status update.
     */
    private static final String API_KEY = StringEncryptionUtil.decrypt(NativeUtils.getApiKey());

    public WithdrawAdapter(List<WithdrawClass> withdrawClassList) {
        this.withdrawClassList = withdrawClassList;
    }

    @NonNull
    @Override
    public WithdrawViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; passing the parent
        // still lets the layout's params apply.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.withdrawlayout, parent, false);
        return new WithdrawViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull WithdrawViewHolder holder, int position) {
        // The click handlers below capture this entry object, not the position, so a later removal
        // of another row can't make them act on the wrong request.
        WithdrawClass withdrawClass = withdrawClassList.get(position);
        holder.withdraw_name.setText(withdrawClass.getUsername());
        // String.valueOf is needed: passing the int itself would make setText treat it as a string
        // resource id.
        holder.withdrawamount.setText(String.valueOf(withdrawClass.getAmount()));
        holder.mobilenumber.setText("Mobile: " + withdrawClass.getMobilenumber());
        holder.dateandtime.setText(withdrawClass.getRequest_date());
        holder.withdraw_method.setText(withdrawClass.getMethod());

        // Accept and Reject differ only in the action and status strings passed to updateRequest.
        holder.withdraw_accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder confirmalert = new AlertDialog.Builder(view.getContext());
                confirmalert.setMessage("Are you sure ?");
                // Not cancelable, so the dialog closes only through Yes or No.
                confirmalert.setCancelable(false);
                confirmalert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The clicked button's view supplies the context for the toasts and the
                        // request queue.
                        updateRequest(withdrawClass, view, "Accept", "accepted");
                    }
                });
                confirmalert.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
                confirmalert.show();
            }
        });

        holder.withdraw_reject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder alertconfirm = new AlertDialog.Builder(view.getContext());
                alertconfirm.setMessage("Are you sure ?");
                alertconfirm.setCancelable(false);
                alertconfirm.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        updateRequest(withdrawClass, view, "Reject", "rejected");
                    }
                });
                alertconfirm.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
                alertconfirm.show();
            }
        });
    }



    /**
     * A reply with success true removes the entry. A false or missing flag shows the server's
     * error text or a default. A network failure only shows a toast. In both failure cases the row
     * stays, so the admin can try again.
     */
    private void updateRequest(WithdrawClass withdrawClass, View view, String action, String status) {
        JSONObject requestBody = new JSONObject();
        try {
            requestBody.put("txnid", withdrawClass.getTxnid());
            requestBody.put("status", status);
            requestBody.put("amount", withdrawClass.getAmount());
            requestBody.put("user_id", withdrawClass.getUser_id());

            if (action.equals("Reject")) {
                requestBody.put("amount", withdrawClass.getAmount());
            }
        } catch (Exception e) {
            e.printStackTrace();
            // If the JSON can't be built, nothing is sent and no message is shown.
            return;
        }

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.POST,
                UPDATE_WITHDRAW_STATUS_URL,
                requestBody,
                response -> {
                    // optBoolean yields false when the key is missing or isn't a boolean, so an
                    // unexpected reply counts as a failure.
                    boolean success = response.optBoolean("success", false);
                    if (success) {
                        Toast.makeText(view.getContext(), "Request accepted successfully", Toast.LENGTH_SHORT).show();
                        // The request is looked up now: an earlier answer may have removed a row
                        // above it since the confirmation.
                        int position = withdrawClassList.indexOf(withdrawClass);
                        // WithdrawClass doesn't override equals, so indexOf finds this exact
                        // object; it is -1 if the entry is already gone, such as when two
                        // confirmations for the same row both succeed, and then only the toast
                        // appears.
                        if (position >= 0) {
                            withdrawClassList.remove(position);
                            notifyItemRemoved(position);
                            // Rows after the removed one shift up by one and are rebound.
                            notifyItemRangeChanged(position, withdrawClassList.size());
                        }
                    } else {
                        // optString falls back to the default text when the reply has no error
                        // field.
                        String errorMessage = response.optString("error", "Failed to update request");
                        Toast.makeText(view.getContext(), "Error: " + errorMessage, Toast.LENGTH_LONG).show();
                    }
                },
                error -> {
                    // error.getMessage() can be null; the concatenation then logs the word null.
                    Log.e("WithdrawRequestAdapter", "Network Error: " + error.getMessage());
                    Toast.makeText(view.getContext(), "Network error. Please try again.", Toast.LENGTH_SHORT).show();
                }
        ) {
            // A new map is built on each call and carries the decrypted key next to the JSON
            // content type.
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json");
                headers.put("API-Key", API_KEY);
                return headers;
            }
        };

        // Every update goes through the app's one request queue.
        VolleySingleton.getRequestQueue(view.getContext()).add(jsonObjectRequest);
    }

    @Override
    public int getItemCount() {
        // Reads the live list, so the count drops as confirmed entries are removed.
        return withdrawClassList.size();
    }

    /**
     * Looks up each row's views once, so binding doesn't search the layout again.
     */
    public class WithdrawViewHolder extends RecyclerView.ViewHolder {
        public TextView withdraw_name, mobilenumber, dateandtime, uid, withdrawamount, withdraw_method;
        public Button withdraw_accept, withdraw_reject;

        public WithdrawViewHolder(@NonNull View itemView) {
            super(itemView);
            withdraw_name = itemView.findViewById(R.id.withdraw_name);
            mobilenumber = itemView.findViewById(R.id.withdraw_number);
            dateandtime = itemView.findViewById(R.id.withdraw_date_time);
            uid = itemView.findViewById(R.id.withdraw_uid);
            withdrawamount = itemView.findViewById(R.id.withdraw_amount);
            withdraw_method = itemView.findViewById(R.id.withdraw_method);
            withdraw_accept = itemView.findViewById(R.id.withdraw_accept);
            withdraw_reject = itemView.findViewById(R.id.withdraw_reject);
        }
    }
}
