/*
 * Sends the manager's profile as a multipart form, and getRegisterDetails turns the reply into a
 * status and message map. On status "1", getRegisterDetails also stores the returned name, email,
 * token, mobile and state through Prefrence. onPostExecute dismisses the progress dialog. On
 * success it creates the user session and shows the server message with an OK button that opens
 * ManagerHomeActivity and finishes the caller. Status "0" shows the message as a toast, and a null
 * map shows a generic toast. The context must be an Activity, as every outcome ends with a cast
 * for LoginAsyncTask.saveOffenceListToDb.
 */
package com.belritra.cctv.OfficersActivities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;

import com.belritra.cctv.Async.LoginAsyncTask;
import com.belritra.cctv.R;
import com.belritra.cctv.Utility.MultipartUtility;
import com.belritra.cctv.Utility.Prefrence;
import com.belritra.cctv.session.SessionManager;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateMangerInfo extends AsyncTask<String, Integer, HashMap<String, String>> {
    /**
     * Opened under the name "MyPrefs" in the constructor and reopened in the handlers.
     */
    SharedPreferences sharedpreferences;
    String userName;
    CardView updateRelative,addMore;
    ProgressDialog progressDialog;
    private Context context;


    public UpdateMangerInfo(Context context) {
        this.context = context;
        sharedpreferences = context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Please Wait ...");
        // Only outside taps are blocked; the back key can still cancel this dialog.
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }

    @Override
    protected HashMap<String, String> doInBackground(String... params) {
        String response = null;
        try {

            // params[0] is the URL, followed by name, mobile, email and city in that order. The
            // token is read from stored preferences.
            MultipartUtility multipart = new MultipartUtility(params[0], "UTF-8");
            userName = params[1];
            multipart.addFormField("name", params[1]);
            multipart.addFormField("mobile", params[2]);
            multipart.addFormField("token", Prefrence.getToken(context));

            multipart.addFormField("email_id", params[3]);
            multipart.addFormField("city", params[4]);
            response = multipart.finish();
            if (response != null) {
                Log.e("doInBackground: ", response);
                // getRegisterDetails catches its own failures and returns null, which
                // onPostExecute reports with the generic toast.
                return getRegisterDetails(response);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected void onPostExecute(HashMap<String, String> responseMap) {
        super.onPostExecute(responseMap);
        progressDialog.dismiss();
        if (responseMap != null) {
            // Statuses other than "1" and "0" show nothing.
            if (responseMap.get("status").equals("1")) {
                Log.v("SUBMIT_ERROR", "ok");
                SessionManager sessionManager = new SessionManager(context);
                // The session is created as soon as the reply succeeds, before the user confirms
                // the dialog.
                sessionManager.createUserSession();
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setCancelable(false);
                builder.setMessage(responseMap.get("message"));
                builder.setPositiveButton(context.getResources().getString(R.string.Ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Intent intent = new Intent(context, ManagerHomeActivity.class);
                        sharedpreferences = context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
                        context.startActivity(intent);
                        ((Activity) context).overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
                        ((Activity) context).finish();

                    }
                });
                builder.show();

            } else if (responseMap.get("status").equals("0")) {

                Toast.makeText(context,responseMap.get("message"),Toast.LENGTH_SHORT).show();

            }

        } else {
            Log.v("SUBMIT_ERROR", "Failed");
            Toast.makeText(context, context.getString(R.string.pta), Toast.LENGTH_SHORT).show();
        }
        // This call runs even after a failure, and it receives the progress dialog after that
        // dialog has already been dismissed.
        LoginAsyncTask.saveOffenceListToDb((Activity) context,progressDialog);
    }

    private HashMap getRegisterDetails(String response) {

        try {

            HashMap<String, String> map = new HashMap<>();

            JSONObject jsonObject = new JSONObject(response);
            map.put("status", jsonObject.getString("status"));
            map.put("message", jsonObject.getString("message"));

            if (jsonObject.getString("status").equals("1")) {

                JSONObject jsonObjectData = jsonObject.getJSONObject("data");
                // Only the first entry of user_detail is used. An empty array throws, so a
                // successful reply is then reported as a failure.
                JSONArray userDetails = jsonObjectData.getJSONArray("user_detail");
                JSONObject userDetail = userDetails.getJSONObject(0);

                map.put("token", userDetail.getString("token"));

                sharedpreferences = context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedpreferences.edit();

                Prefrence.setUsername(context,userDetail.getString("name"));
                Prefrence.setEmail(context,userDetail.getString("email"));
                Prefrence.setToken(context,userDetail.getString("token"));
                Prefrence.setMobileNumber(context,userDetail.getString("mobile"));
                // The circle ID is stored from the reply's state field.
                Prefrence.setCircleID(context,userDetail.getString("state"));
                Prefrence.setIsRegister(context,true);

                editor.commit();

            }
            return map;
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
