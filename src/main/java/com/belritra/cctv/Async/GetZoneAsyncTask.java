/*
 * Loads zone names into a spinner. onPreExecute shows a blocking progress dialog, and the
 * background step posts the stored token and the zone type. getZoneDetails parses the reply,
 * putting status and message in the returned map and, on status "1", each name into the zoneNames
 * field. onPostExecute reads that field on the main thread to build the spinner's adapter, or else
 * shows a session-expired dialog or a generic alert.
 */
package com.belritra.cctv.Async;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.belritra.cctv.R;
import com.belritra.cctv.Utility.MultipartUtility;
import com.belritra.cctv.Utility.Prefrence;
import com.belritra.cctv.Utility.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Posts the zone type ("GDA" or "NN") to the zone API and fills the given spinner with the zone
 * names, after a "select zone" entry at position 0.
 */
public class GetZoneAsyncTask extends AsyncTask<String, Integer, HashMap<String, String>> {
    private static final String TAG = "GetZoneAsyncTask";
    private Context context;
    private Spinner spinner;
    private ProgressDialog progressDialog;
    /**
     * Written only in the background step and read only in onPostExecute, which AsyncTask runs
     * after it, so a task instance fills it once.
     */
    private ArrayList<String> zoneNames = new ArrayList<>();

    public GetZoneAsyncTask(Context context, Spinner spinner) {
        this.context = context;
        this.spinner = spinner;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(context.getResources().getString(R.string.please_wait));
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @Override
    protected HashMap<String, String> doInBackground(String... strings) {
        try {
            MultipartUtility multipart = new MultipartUtility(strings[0], "UTF-8");
            multipart.addFormField("token", Prefrence.getToken(context));
            multipart.addFormField("zone_type", strings[1]);
            String response = multipart.finish();
            // A null reply skips parsing and returns null, which is the generic-alert case.
            if (response != null) {
                Log.e(TAG, "doInBackground: " + response);
                return getZoneDetails(response);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private HashMap<String, String> getZoneDetails(String response) {
        try {
            HashMap<String, String> dataHashMap = new HashMap<>();
            JSONObject jsonObject = new JSONObject(response);
            dataHashMap.put("status", jsonObject.getString("status"));
            // optString leaves message as an empty string when it is absent, so the session check
            // in onPostExecute does not throw on a missing message; status uses getString, and its
            // absence turns into null.
            dataHashMap.put("message", jsonObject.optString("message"));
            if (jsonObject.getString("status").equals("1")) {
                JSONArray dataJsonArray = jsonObject.getJSONArray("data");
                for (int i = 0; i < dataJsonArray.length(); i++) {
                    // Each data entry must have a name; one without it throws, and the whole reply
                    // becomes null even though earlier names were already added.
                    zoneNames.add(dataJsonArray.getJSONObject(i).getString("name"));
                }
            }
            return dataHashMap;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(HashMap<String, String> responseMap) {
        super.onPostExecute(responseMap);
        progressDialog.dismiss();
        if (responseMap != null && responseMap.get("status").equals("1")) {
            ArrayList<String> items = new ArrayList<>();
            // Position 0 is the prompt, so zone i of the reply sits at spinner position i + 1; a
            // status "1" reply with an empty data array leaves only the prompt.
            items.add(context.getString(R.string.select_zone));
            items.addAll(zoneNames);
            ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, items);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner.setAdapter(adapter);
        } else if (responseMap != null && responseMap.get("message").contains("Your session has expired")) {
            Util.showSessionExpiredDialog(context);
        } else {
            Util.showAlert(context, context.getString(R.string.pta));
        }
    }
}
