/*
 * Requests a one-time password for a phone number and then arms the OTP screen with the reply.
 * doInBackground posts the number and a fixed state code as a multipart form. getOTPDetails
 * flattens the JSON reply into a string map and, for a registered number, writes that user's
 * profile into Prefrence. onPostExecute, on the UI thread, stores the OTP on the hosting
 * OtpActivity and starts a five-minute countdown that locks the resend icon. After any non-null
 * reply it also queues two Volley requests that refresh the local active-state and offence tables;
 * the context must be an OtpActivity because it is cast to one.
 */
package com.belritra.cctv.Async;

import com.belritra.cctv.Utility.Const;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.belritra.cctv.Activity.OtpActivity;
import com.belritra.cctv.Activity.UserLoginActivity;
import com.belritra.cctv.Database.Database;
import com.belritra.cctv.R;
import com.belritra.cctv.Utility.AppController;
import com.belritra.cctv.Utility.MultipartUtility;
import com.belritra.cctv.Utility.Prefrence;
import com.belritra.cctv.Utility.Util;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Run with execute(url, phoneNumber): params[0] is the OTP endpoint and params[1] the phone
 * number. The result map is null when the request or the parsing failed, and onPostExecute
 * branches on that null before anything else.
 */
public class GetOtpAsyncTask extends AsyncTask<String, Integer, HashMap<String, String>> {
    private Context context;
    /**
     * Resend icon: disabled and given the rsend drawable while the countdown runs, then re-enabled
     * with the resend drawable when it ends.
     */
    ImageView resendSMS;
    /**
     * Shows the time left as minutes : seconds during the countdown and is hidden again when the
     * countdown ends.
     */
    TextView otpTimer;
    private static final String TAG = "GetOtpAsyncTask";
    /**
     * Enabled in onPreExecute and disabled when the countdown finishes, so an OTP can be verified
     * only within its five-minute window.
     */
    private Button verifyButton;
    String phoneNumber;
    /**
     * Created in onPreExecute and dismissed in onPostExecute; the same instance is passed to both
     * list requests, which call hide on it.
     */
    ProgressDialog progressDialog;
    /**
     * Message view, made visible only for an unregistered number and hidden again 2000 ms later.
     */
    private TextView msg;

    public GetOtpAsyncTask(Context context, ImageView resendSMS, TextView otpTimer, Button verifyButton, TextView msg) {
        this.context = context;
        this.resendSMS = resendSMS;
        this.otpTimer = otpTimer;
        this.verifyButton = verifyButton;
        this.msg = msg;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Verification is re-enabled at the start of every request, undoing the disable applied
        // when an earlier countdown finished.
        verifyButton.setEnabled(true);
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(context.getResources().getString(R.string.please_wait));
        // Not cancelable, so back cannot close the dialog while the request runs.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }


    @Override
    protected HashMap<String, String> doInBackground(String... strings) {
        // Read outside the try, so fewer than two params throws here instead of returning null.
        phoneNumber = strings[1];
        try {
            MultipartUtility multipart = new MultipartUtility(strings[0], "UTF-8");
            Log.v("OTP_URL", strings[0]);
            multipart.addFormField("phone_number", strings[1]);
            // The state code is always sent as DL, whatever the number.
            multipart.addFormField("state_code", "DL");
            // finish() sends the form and returns the response body; a null body skips parsing and
            // falls through to the null result below.
            String response = multipart.finish();
            if (response != null) {
                Log.e("doInBackgroundOTP: ", "response length: " + response.length());
                return getOTPDetails(response);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A null result makes onPostExecute show the failure dialog.
        return null;
    }

    /**
     * Keys: status and message from every parsed reply; OTP and isRegistered only when status is
     * 1. For example {status:1, data:{otp, isRegistered:0}} gives a four-entry map and writes
     * nothing to Prefrence.
     */
    private HashMap getOTPDetails(String response) {
        try {
            HashMap<String, String> dataHashMap = new HashMap<>();
            JSONObject jsonObject1 = new JSONObject(response);
            dataHashMap.put("status", jsonObject1.getString("status"));
            dataHashMap.put("message",jsonObject1.getString("message"));
            // Only the exact string 1 counts as success; any other status leaves just status and
            // message in the map.
            if (jsonObject1.getString("status").equals("1")) {
                JSONObject jsonObject2 = jsonObject1.getJSONObject("data");
                dataHashMap.put("OTP", jsonObject2.getString("otp"));
                dataHashMap.put("isRegistered", jsonObject2.getString("isRegistered"));
                // For a registered number the first user_detail entry is written to Prefrence
                // before verification. An empty user_detail array throws JSONException, which
                // turns the whole result into null.
                if(jsonObject2.getString("isRegistered").equals("1")){
                    JSONObject jsonObject3=jsonObject2.getJSONArray("user_detail").getJSONObject(0);
                    Prefrence.setUsername(context, jsonObject3.getString("username"));
                    Prefrence.setEmail(context, jsonObject3.getString("email_id"));
                    // The same first element is fetched again, so username and email are written a
                    // second time with the same values.
                    JSONObject jsonObject4 = jsonObject2.getJSONArray("user_detail").getJSONObject(0);
                    String token = jsonObject4.getString("token");
                    String username = jsonObject4.getString("username");
                    String email_id = jsonObject4.getString("email_id");
                    String city = jsonObject4.getString("city");
                    Prefrence.setCity(context, city);
                    Prefrence.setToken(context, token);
                    Prefrence.setUsername(context, username);
                    Prefrence.setEmail(context, email_id);
                    // Marks this session as an ordinary user; the login task writes true here for
                    // managers.
                    Prefrence.setIsManager(context,false);
                }
            }
            return dataHashMap;
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Null on any parse error, including a missing status, message, otp or isRegistered key;
        // preference writes made before the failing key stay in place.
        return null;
    }


    @Override
    protected void onPostExecute(HashMap<String, String> stringStringHashMap) {
        super.onPostExecute(stringStringHashMap);
        // Dismissed first so the dialog is gone on both the success and the failure path.
        progressDialog.dismiss();
        if (stringStringHashMap != null) {
            // A non-null map always holds status. With a status other than 1 no OTP state is set,
            // yet the two list refreshes below still run.
            if(stringStringHashMap.get("status").equals("1")){
                // isRegistered is present whenever status is 1; a value other than 0 or 1 sets
                // nothing and starts no timer.
                if (stringStringHashMap.get("isRegistered").equals("0")) {
                    // Only the unregistered branch shows the message; both branches schedule
                    // hiding it.
                    msg.setVisibility(View.VISIBLE);
                    ((OtpActivity) context).otp = stringStringHashMap.get("OTP");
                    ((OtpActivity) context).token = stringStringHashMap.get("token");
                    ((OtpActivity) context).isRegistered = false;

                    // Created on the UI thread in onPostExecute, so the Runnable runs there and
                    // can touch the view after 2000 ms.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            msg.setVisibility(View.GONE);
                        }
                    }, 2000);

                    // Five-minute window of 300000 ms ticking every 1000 ms. Each tick reapplies
                    // the locked resend state; onFinish disables verify and unlocks resend, so an
                    // expired OTP needs a new request.
                    new CountDownTimer(300000, 1000) {
                        public void onTick(long millisUntilFinished) {

                            resendSMS.setImageResource(R.drawable.rsend);
                            resendSMS.setEnabled(false);
                            otpTimer.setVisibility(View.VISIBLE);

                            // Minutes, then seconds within the minute: with 185000 ms left,
                            // toMinutes gives 3 and 185 - 180 gives 5, shown as 3 : 5 with no zero
                            // padding.
                            otpTimer.setText(String.format("%d : %d ",
                                    TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished),
                                    TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) -
                                            TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)))

                            );
                        }

                        // Runs once, when the five minutes have elapsed.
                        public void onFinish() {
                            verifyButton.setEnabled(false);
                            otpTimer.setVisibility(View.GONE);
                            resendSMS.setImageResource(R.drawable.resend);
                            resendSMS.setEnabled(true);
                        }
                    }.start();
                } else if (stringStringHashMap.get("isRegistered").equals("1")) {
                    ((OtpActivity) context).otp = stringStringHashMap.get("OTP");
                    ((OtpActivity) context).isRegistered = true;
                    // The registered branch repeats the two-second hide and the five-minute
                    // countdown; it differs only in leaving msg unshown and setting isRegistered
                    // to true.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            msg.setVisibility(View.GONE);
                        }
                    }, 2000);
                    new CountDownTimer(300000, 1000) {
                        public void onTick(long millisUntilFinished) {
                            resendSMS.setImageResource(R.drawable.rsend);
                            resendSMS.setEnabled(false);
                            otpTimer.setVisibility(View.VISIBLE);

                            otpTimer.setText(String.format("%d : %d ",
                                    TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished),
                                    TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) -
                                            TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)))
                            );
                        }

                        public void onFinish() {
                            verifyButton.setEnabled(false);
                            otpTimer.setVisibility(View.GONE);
                            resendSMS.setImageResource(R.drawable.resend);
                            resendSMS.setEnabled(true);
                        }
                    }.start();
                }
            }

                // Both refreshes start for any non-null result, whatever its status. They run
                // independently on the Volley queue, and each hides the shared dialog when it
                // answers.
                saveActiveStateListToDb((Activity) context, progressDialog);
                saveOffenceListToDb((Activity) context, progressDialog);

        }else {
            // Null covers a network failure, a null body and unparsable JSON alike.
            Log.v("SUBMIT_ERROR", "Failed");
            showDialog();
        }
    }

    /**
     * Blocking failure dialog whose only button leaves the OTP screen for UserLoginActivity; it is
     * not cancelable, so OK is the only way out.
     */
    public void showDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(false);
        builder.setMessage(context.getResources().getString(R.string.pta));
        builder.setPositiveButton(context.getResources().getString(R.string.Ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                // Login is started before the OtpActivity host finishes, so back navigation does
                // not return to the OTP screen.
                context.startActivity(new Intent(context, UserLoginActivity.class));
                ((OtpActivity) context).finish();
                dialogInterface.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Fetches the active city list and replaces the local table with it. It is static and takes
     * the activity as database context and alert host. It returns as soon as the request is
     * queued; all work happens in the listeners on the main thread.
     */
    public static void saveActiveStateListToDb(Activity activity, ProgressDialog progressDialog) {

        try {
            StringRequest stringRequest = new StringRequest(Request.Method.GET, Const.ACTIVE_STATE_LIST_API,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Log.e(activity.getLocalClassName(), "doInBackground: API: http://backend.example/api/active-state?state_code=DL");
                            Log.e(activity.getLocalClassName(), "onResponse: Response: " + response);
                            // Hides the shared dialog as soon as any response arrives, before
                            // parsing.
                            progressDialog.hide();
                            try {
                                Database db = new Database(activity);
                                ArrayList<HashMap<String, String>> cityArrayList = new ArrayList<>();
                                JSONObject rootJsonObject = new JSONObject(response);
                                // With a status other than 1 the local table is left as it was.
                                if (rootJsonObject.getString("status").equals("1")) {
                                    JSONArray dataJsonArray = rootJsonObject.getJSONArray("city");
                                    for (int i = 0; i < dataJsonArray.length(); i++) {
                                        HashMap<String, String> city = new HashMap<>();
                                        JSONObject dataJsonObject = dataJsonArray.getJSONObject(i);
                                        // The server id is stored under city_id. A missing key in
                                        // any element throws and aborts the whole list, leaving
                                        // the table untouched.
                                        city.put("city_id", dataJsonObject.getString("id"));
                                        city.put("city", dataJsonObject.getString("city"));
                                        city.put("state", dataJsonObject.getString("state"));
                                        city.put("city_hindi", dataJsonObject.getString("city_hindi"));
                                        cityArrayList.add(city);
                                    }
                                    // The delete runs only after every element parsed, so a bad
                                    // reply never leaves the table empty.
                                    db.deleteActiveStateTable();
                                    db.saveActiveStateList(cityArrayList);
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
                            // Prefers the cause's message, such as a timeout or connection error
                            // text, and falls back to the generic pta string.
                            if (volleyError.getCause() != null && volleyError.getCause().getMessage() != null)
                                Util.showAlert(activity, volleyError.getCause().getMessage());
                            else
                                Util.showAlert(activity, activity.getString(R.string.pta));
                            progressDialog.hide();
                        }
                    }) {
                @Override
                protected Map<String, String> getParams() {
                    // Only state_code DL goes into the parameter map.
                    Map<String, String> params = new HashMap<String, String>();
                    Prefrence.getCircleID(activity);
                    params.put("state_code", "DL");
                    Log.v(TAG, "getParams: state_code: DL");
                    return params;
                }

            };

            // Timeout of 50000 ms; retry rethrows the error, so Volley makes no second attempt and
            // calls the error listener.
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

            // Queued on the app-wide Volley queue under the tag String Request.
            AppController.getInstance().addToRequestQueue(stringRequest
                    , "String Request");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Same pattern as saveActiveStateListToDb, but for offences, sent as POST with an empty
     * parameter map.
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
                                        // Server fields are renamed on the way in: offence to
                                        // offenceName, offence_id to offenceId, img to
                                        // serverImagePath.
                                        offence.put("offenceName", dataJsonObject.getString("offence"));
                                        offence.put("offenceId", dataJsonObject.getString("offence_id"));
                                        offence.put("serverImagePath", dataJsonObject.getString("img"));
                                        offence.put("offence_hindi", dataJsonObject.getString("offence_hindi"));
                                        offenceArrayList.add(offence);
                                    }
                                    // Image download starts from the same list in the background
                                    // before the table is rewritten.
                                    new DownloadImagesAsync(activity).execute(offenceArrayList);
                                    // The table is cleared and refilled only when every element
                                    // parsed.
                                    db.deleteOffenceTable();
                                    db.saveOffenceList(offenceArrayList);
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
                            // The dialog is hidden only when the error has a cause; an error
                            // without one shows no alert and leaves the dialog as it was.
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
                    Prefrence.getCircleID(activity);

                    return params;
                }

            };

            // Same single-attempt policy with a 50000 ms timeout as the state request.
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
}
