/*
 * Logs the current user out on the server and then clears the local session, ending on the login
 * screen. doInBackground posts the stored token as a multipart form. onPostExecute clears the
 * token and the registered flag whatever the reply, so a failed request still logs the device out.
 * The context must be a ManagerHomeActivity, since it is cast to one to finish it.
 */
package com.belritra.cctv.Async;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.belritra.cctv.Activity.UserLoginActivity;
import com.belritra.cctv.OfficersActivities.ManagerHomeActivity;
import com.belritra.cctv.R;
import com.belritra.cctv.Utility.MultipartUtility;
import com.belritra.cctv.Utility.Prefrence;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Run with execute(url); the result map is not consulted once the task finishes.
 */
public class LogoutAsyncTask1 extends AsyncTask<String, Integer, HashMap<String, String>> {
    ProgressDialog progressDialog;
    Context context;

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(context.getResources().getString(R.string.please_wait));
        // Not cancelable, so back cannot interrupt the logout.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public LogoutAsyncTask1(Context context) {
        this.context = context;
    }


    @Override
    protected HashMap<String, String> doInBackground(String... strings) {
        try {
            MultipartUtility multipart = new MultipartUtility(strings[0], "UTF-8");
            Log.v("OTP_URL", strings[0]);
            // The token is read on the background thread, before onPostExecute blanks it.
            multipart.addFormField("token", Prefrence.getToken(context));
            String response = multipart.finish();
            if (response != null) {
                Log.e("doInBackground: ", response);
                return getLogoutDetails(response);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * A null result from a failed call takes the same path as a successful one.
     */
    @Override
    protected void onPostExecute(HashMap<String, String> stringStringHashMap) {
        super.onPostExecute(stringStringHashMap);
        progressDialog.dismiss();
        // Blanking the token and the registered flag ends the local session even if the server
        // never answered.
        Prefrence.setToken(context, "");
        Prefrence.setIsRegister(context, false);
        Intent intent = new Intent(context, UserLoginActivity.class);
        context.startActivity(intent);
        ((ManagerHomeActivity) context).finish();
    }

    /**
     * Keeps only status and message; it returns null if either key is missing or the body is not
     * JSON.
     */
    private HashMap<String, String> getLogoutDetails(String response) {
        try {
            HashMap<String, String> dataHashMap = new HashMap<>();
            JSONObject jsonObject = new JSONObject(response);
            dataHashMap.put("status", jsonObject.getString("status"));
            dataHashMap.put("message", jsonObject.getString("message"));
            return dataHashMap;
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
