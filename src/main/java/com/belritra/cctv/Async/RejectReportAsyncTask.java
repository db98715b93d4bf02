/*
 * Sends a request to reject a complaint on a background thread and reports the outcome in the UI.
 * onPreExecute shows a blocking progress dialog. doInBackground posts the token, complaint number
 * and comment as a multipart form and turns the JSON reply into a small map via
 * sendDetailResponse. onPostExecute dismisses the progress dialog, re-enables the reject button,
 * and either confirms success and returns to ManagerComplaintListActivity or shows an error alert.
 * Any failure in sending or parsing ends as a null result, which takes the error path.
 */
package com.belritra.cctv.Async;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

import com.belritra.cctv.OfficersActivities.ManagerComplaintListActivity;
import com.belritra.cctv.R;
import com.belritra.cctv.Utility.MultipartUtility;
import com.belritra.cctv.Utility.Prefrence;
import com.belritra.cctv.Utility.Util;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RejectReportAsyncTask extends AsyncTask<String, Integer, HashMap<String, String>> {

    ProgressDialog progressDialog;
    private Context context;
    private Button rejectBtn;
    String complaintNo;
    private String TAG = RejectReportAsyncTask.class.getSimpleName();
    /**
     * The dialog the reject request was made from; it is closed only when the server reports
     * status "1", so on failure the user stays in it and can retry.
     */
    private final AlertDialog dialog;

    public RejectReportAsyncTask(Context context, AlertDialog dialog, Button rejectBtn) {
        this.context = context;
        this.dialog = dialog;
        this.rejectBtn = rejectBtn;
    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(context.getResources().getString(R.string.please_wait));
        // Not cancelable, so the user cannot dismiss it and act again while the request is in
        // flight; only onPostExecute closes it.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }


    @Override
    protected HashMap<String, String> doInBackground(String... input) {

        try {
            String charset = "UTF-8";
            // Expects input as {url, complaint number, comment}; fewer than three entries throws
            // ArrayIndexOutOfBoundsException, which the general catch below turns into a null
            // result.
            MultipartUtility multipart = new MultipartUtility(input[0], charset);
            Log.v("URL ", input[0]);

            multipart.addFormField("token", Prefrence.getToken(context));
            multipart.addFormField("complaint_no", complaintNo = input[1]);
            multipart.addFormField("comment", input[2]);
            multipart.addFormField("is_android", "1");

            // The string returned by finish() is treated as the server reply; if it is null, the
            // method falls through to return null.
            String responseData = multipart.finish();
            if (responseData != null) {
                Log.e("SERVER_RESPONSE", responseData);
                return sendDetailResponse(responseData);
            }

        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private HashMap sendDetailResponse(String responseData) throws JSONException {
        try {
            HashMap<String, String> map = new HashMap<>();
            JSONObject rootJsonObject = new JSONObject(responseData);
            map.put("status", rootJsonObject.getString("status"));
            map.put("message", rootJsonObject.getString("message"));
            // Example: {"status":"1","message":"ok","data":{"complaint_number":"C7"}} yields
            // status=1, message=ok, complaintNumber=C7, while a status of "0" yields only status
            // and message. A missing status or message key makes getString throw, and the method
            // returns null.
            if (rootJsonObject.getString("status").equals("1")) {
                if (rootJsonObject.has("data")) {
                    JSONObject jsonObject = rootJsonObject.getJSONObject("data");
                    map.put("complaintNumber", jsonObject.getString("complaint_number"));
                }
            }
            return map;
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(HashMap<String, String> response) {
        super.onPostExecute(response);
        progressDialog.dismiss();
        if (rejectBtn != null) {
            rejectBtn.setEnabled(true);
            rejectBtn.setAlpha(1f);
        }
        if (response != null) {
            // The status entry is always present in a non-null map, because sendDetailResponse
            // either fills it first or returns null.
            if (response.get("status").equals("1")) {
                dialog.dismiss();
                Log.e(TAG,"MESSAGE: "+response.get("message"));
                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context);
                builder.setCancelable(false);
                builder.setMessage(response.get("message"));
                builder.setPositiveButton(context.getResources().getString(R.string.Ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens the complaint list with From=Reject and finishes the current
                        // screen, which requires context to be an Activity.
                        Intent i = new Intent(context, ManagerComplaintListActivity.class);
                        i.putExtra("From","Reject");
                        context.startActivity(i);
                        ((Activity) context).finish();
                        dialog.dismiss();
                    }
                });
                builder.show();
            } else {
                Util.showAlert(context, context.getString(R.string.pta));
                rejectBtn.setEnabled(true);
                rejectBtn.setAlpha(1f);
            }
        } else {
            Util.showAlert(context, context.getString(R.string.pta));
            rejectBtn.setEnabled(true);
            rejectBtn.setAlpha(1f);
        }
    }
}
