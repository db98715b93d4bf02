/*
 * Signs a manager in with email and password and, on success, opens ManagerHomeActivity.
 * doInBackground posts the credentials as a multipart form. getLoginDetails turns the JSON reply
 * into a status map and copies the first user_detail entry into Prefrence. onPostExecute then
 * starts the session and switches screens, or shows the server's message. Whatever the outcome, it
 * afterwards queues a Volley request that refreshes the local offence table, sending the state
 * saved in Prefrence; the context must be an Activity.
 */
package com.belritra.cctv.Async;

import com.belritra.cctv.Utility.Const;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.belritra.cctv.Database.Database;
import com.belritra.cctv.OfficersActivities.ManagerHomeActivity;
import com.belritra.cctv.R;
import com.belritra.cctv.Utility.AppController;
import com.belritra.cctv.Utility.MultipartUtility;
import com.belritra.cctv.Utility.Prefrence;
import com.belritra.cctv.Utility.Util;
import com.belritra.cctv.session.SessionManager;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Run with execute(url, email, password); a null result means the request or the parsing failed.
 */
public class LoginAsyncTask extends AsyncTask<String, Integer, HashMap<String, String>> {
    ProgressDialog progressDialog;
    public Context context;
    SharedPreferences sharedpreferences;
    String state;

    public LoginAsyncTask(Context context) {
        this.context = context;
    }

    @Override
    protected void onPostExecute(HashMap<String, String> stringStringHashMap) {
        super.onPostExecute(stringStringHashMap);
        // Dismissed before branching, so the dialog is closed on every path.
        progressDialog.dismiss();
        Log.d("TAG", "onPostExecute: " + (stringStringHashMap != null ? stringStringHashMap.get("status") : null));
        if (stringStringHashMap != null) {
            // Status 1 means getLoginDetails has already written the preferences on the background
            // thread, so the home screen can read them at once.
            if (stringStringHashMap.get("status").equals("1")) {
                Log.v("SUBMIT_ERROR", "ok");
                SessionManager session = new SessionManager(context);
                // Creating user login session
                session.createUserSession();
                Intent intent = new Intent(context, ManagerHomeActivity.class);
                sharedpreferences = context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
                // The home screen starts before this one finishes, and the transition is
                // overridden in between so the custom animation plays.
                context.startActivity(intent);
                ((Activity) context).overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
                ((Activity) context).finish();


            } else if (stringStringHashMap.get("status").equals("0")) {


                // Status 0 shows the server's message as a toast; any other status shows nothing.
                Toast.makeText(context, stringStringHashMap.get("message"), Toast.LENGTH_SHORT).show();
            }
        } else {

            // Null covers network errors, a null body and JSON that lacked a required field.
            Log.v("SUBMIT_ERROR", "Failed");
        }
        // Runs after every attempt, whether success, rejection or failure, so the offence list is
        // refreshed even when the user stays on this screen.
        saveOffenceListToDb((Activity) context, progressDialog);
    }

    /**
     * Offence refresh that sends the stored circle id as state together with state_code DL. The
     * reply is handled as in the OTP task, except that a save failure is swallowed.
     */
    public static void saveOffenceListToDb(Activity activity, ProgressDialog progressDialog) {

        try {
            StringRequest stringRequest = new StringRequest(Request.Method.POST, Const.OFFENCE_LIST_API,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            progressDialog.hide();
                            try {
                                Database db = new Database(activity);
                                ArrayList<HashMap<String, String>> offenceArrayList = new ArrayList<>();
                                Log.e("onResponse: ", response);
                                JSONObject rootJsonObject = new JSONObject(response);
                                if (rootJsonObject.getString("status").equals("1")) {
                                    JSONArray dataJsonArray = rootJsonObject.getJSONArray("data");
                                    for (int i = 0; i < dataJsonArray.length(); i++) {
                                        HashMap<String, String> offence = new HashMap<>();
                                        JSONObject dataJsonObject = dataJsonArray.getJSONObject(i);
                                        offence.put("offenceName", dataJsonObject.getString("offence"));
                                        offence.put("offenceId", dataJsonObject.getString("offence_id"));
                                        offence.put("serverImagePath", dataJsonObject.getString("img"));
                                        offence.put("offence_hindi", dataJsonObject.getString("offence_hindi"));
                                        offenceArrayList.add(offence);
                                    }
                                    // Images download from the same list in the background while
                                    // the table is rewritten.
                                    new DownloadImagesAsync(activity).execute(offenceArrayList);
                                    db.deleteOffenceTable();
                                    // A failure while saving is swallowed, so the table can end up
                                    // empty or partly filled with no alert shown.
                                    try {
                                        db.saveOffenceList(offenceArrayList);
                                    } catch (Exception e) {

                                    }
                                }

                            } catch (JSONException e) {
                                Util.showAlert(activity, activity.getString(R.string.pta));
                                e.printStackTrace();
                            }

                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            // Without a cause, nothing is shown and the dialog stays as it is.
                            if (volleyError != null && volleyError.getCause() != null) {
                                if (volleyError.getCause().getMessage() != null)
                                    Util.showAlert(activity, volleyError.getCause().getMessage());
                                else
                                    Util.showAlert(activity, activity.getString(R.string.pta));
                                progressDialog.hide();
                            }
                        }
                    }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    // Read when the request is sent, so after a successful login it is the state
                    // field just stored from user_detail.
                    params.put("state", Prefrence.getCircleID(activity));
                    params.put("state_code","DL");
                    Log.d(LoginAsyncTask.class.getName(), "getParams: " + params);

                    return params;
                }

            };

            // Timeout of 50000 ms; retry rethrows the error, so a failure goes straight to the
            // error listener with no second attempt.
            stringRequest.setRetryPolicy(new RetryPolicy() {
                @Override
                public int getCurrentTimeout() {
                    return 50000;
                }

                @Override
                public int getCurrentRetryCount() {
                    return 50000;
                }

                @Override
                public void retry(VolleyError error) throws VolleyError {
                    throw error;
                }
            });

            AppController.getInstance().addToRequestQueue(stringRequest
                    , "String Request");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected HashMap<String, String> doInBackground(String... strings) {
        try {
            // params[0] is the URL, params[1] the email and params[2] the password; missing
            // entries throw inside the try and give null.
            MultipartUtility multipart = new MultipartUtility(strings[0], "UTF-8");
            Log.v("OTP_URL", strings[0]);
            multipart.addFormField("email_id", strings[1]);
            multipart.addFormField("password", strings[2]);
            String response = multipart.finish();
            if (response != null) {
                Log.e("doInBackground: ", "response length: " + response.length());
                return getLoginDetails(response);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Keys: status and message; token as well when status is 1.
     */
    private HashMap getLoginDetails(String response) {
        try {
            HashMap<String, String> dataHashMap = new HashMap<>();
            JSONObject rootJsonObject = new JSONObject(response);
            dataHashMap.put("status", rootJsonObject.getString("status"));
            dataHashMap.put("message", rootJsonObject.getString("message"));
            // On status 1 the first user_detail entry must exist, and every field read with
            // getString must be present.
            if (rootJsonObject.getString("status").equals("1")) {
                JSONObject dataJsonObject = rootJsonObject.getJSONObject("data");
                JSONObject userDetail = dataJsonObject.getJSONArray("user_detail").getJSONObject(0);
                dataHashMap.put("token", userDetail.getString("token"));
                sharedpreferences = context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);

                SharedPreferences.Editor editor = sharedpreferences.edit();
                Prefrence.setUsername(context, userDetail.getString("name"));
                Prefrence.setToken(context, userDetail.getString("token"));
                Prefrence.setUser_Type(context, userDetail.getString("user_type"));
                Prefrence.setIsView(context, userDetail.getString("is_view"));
                Prefrence.setMobileNumber(context, userDetail.getString("mobile"));
                // The user's state becomes the circle id that saveOffenceListToDb sends.
                Prefrence.setCircleID(context, userDetail.getString("state"));
                Prefrence.setUserType(context, userDetail.getString("user_role"));
                Prefrence.setDesignation(context, userDetail.getString("designation"));
                Prefrence.setGDA(context, userDetail.getString("gda_zone"));
                Prefrence.setNN(context, userDetail.getString("nng_zone"));
                Prefrence.setUserID(context, userDetail.getString("email"));
                Prefrence.setDownload(context, userDetail.getString("can_download_report"));
                // department_id is optional; a missing key stores 0 instead of failing.
                Prefrence.setDepartmentID(context, userDetail.has("department_id") ? userDetail.getString("department_id") : "0");
                // Marks the device as registered and the user as a manager; logout clears the
                // registered flag and the token.
                Prefrence.setIsRegister(context, true);
                Prefrence.setEmail(context, userDetail.getString("email"));
                Prefrence.setResolve(context, userDetail.getString("can_resolve"));
                Prefrence.setDelete(context, userDetail.getString("can_delete"));
                Prefrence.setIsManager(context, true);
                editor.commit();
            }
            return dataHashMap;
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Null on any missing key; fields already written to Prefrence before the failing one stay
        // written.
        return null;
    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(context.getResources().getString(R.string.please_wait));
        // Only outside touches are blocked; the back key can still cancel the dialog.
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }
}
