/*
 * Looks up a vehicle registration behind a blocking progress dialog. The background step posts the
 * stored token and the number as form fields and flattens the JSON reply into a string map.
 * onPostExecute turns that map into one of four outcomes: a details dialog, a session-expired
 * dialog, the server's message, or a generic alert when the request or the parse failed.
 */
package com.belritra.cctv.Async;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;

import com.belritra.cctv.R;
import com.belritra.cctv.Utility.MultipartUtility;
import com.belritra.cctv.Utility.Prefrence;
import com.belritra.cctv.Utility.Util;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.HashMap;

/**
 * Posts a registration number (params: url, rc number) and shows the vehicle's details that come
 * back, or the portal's message when it has none.
 */
public class GetRCDetailsAsync extends AsyncTask<String, Integer, HashMap<String, String>> {
    private static final String TAG = "GetRCDetailsAsync";
    // Shown in this order, labelled by R.array.rc_detail_labels.
    private static final String[] KEYS = {"rc_number", "owner_name", "vehicle_class", "maker_model", "fuel_type", "colour",
            "registration_date", "fitness_upto", "insurance_upto", "puc_upto", "rto"};
    private Context context;
    /**
     * Created in onPreExecute and dismissed in onPostExecute; it is not cancelable, so the screen
     * waits for the reply.
     */
    ProgressDialog progressDialog;

    public GetRCDetailsAsync(Context context) {
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(context.getString(R.string.please_wait));
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @Override
    protected HashMap<String, String> doInBackground(String... params) {
        try {
            MultipartUtility multipart = new MultipartUtility(params[0], "UTF-8");
            multipart.addFormField("token", Prefrence.getToken(context));
            multipart.addFormField("rc_number", params[1]);
            String response = multipart.finish();
            Log.e(TAG, "doInBackground: " + response);
            HashMap<String, String> map = new HashMap<>();
            JSONObject jsonObject = new JSONObject(response);
            // getString throws when status or message is absent, which lands in the catch and
            // yields null, the generic-alert case.
            map.put("status", jsonObject.getString("status"));
            map.put("message", jsonObject.getString("message"));
            if (jsonObject.getString("status").equals("1")) {
                JSONObject data = jsonObject.getJSONObject("data");
                // optString gives an empty string for any missing key, so a detail the portal
                // leaves out still gets a line with nothing after its label.
                for (String key : KEYS)
                    map.put(key, data.optString(key));
            }
            return map;
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(HashMap<String, String> map) {
        super.onPostExecute(map);
        progressDialog.dismiss();
        if (map == null) {
            Util.showAlert(context, context.getString(R.string.pta));
        } else if (map.get("status").equals("1")) {
            // The label array must have at least as many entries as KEYS, matched by index; with
            // fewer entries, labels[i] throws.
            String[] labels = context.getResources().getStringArray(R.array.rc_detail_labels);
            StringBuilder details = new StringBuilder();
            for (int i = 0; i < KEYS.length; i++)
                details.append(labels[i]).append(": ").append(map.get(KEYS[i])).append("\n");
            // trim drops the newline after the last line, so two details would read "Label:
            // value\nLabel: value" with nothing trailing.
            new AlertDialog.Builder(context)
                    .setTitle(context.getString(R.string.vehicle_details))
                    .setMessage(details.toString().trim())
                    .setPositiveButton(context.getString(R.string.Ok), null)
                    .show();
        } else if (map.get("message").contains("Your session has expired")) {
            // Session expiry is recognised only by this text appearing inside the message.
            Util.showSessionExpiredDialog(context);
        } else {
            Util.showAlert(context, map.get("message"));
        }
    }
}
