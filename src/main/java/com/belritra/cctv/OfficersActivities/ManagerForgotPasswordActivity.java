/*
 * Lets a manager request a password reset by sending a user ID and a 10-character mobile number to
 * the forgot-password API. The click handler validates both fields, shows a shared progress dialog
 * and calls forgotPassword, which posts them as form parameters through the app's Volley queue. A
 * response with status "1" shows the server's message in an OK dialog that returns to
 * ManagerLoginActivity. Any other status, a JSON error or a network error shows an alert and
 * leaves the user here to try again; pressing back also goes to the login screen.
 */
package com.belritra.cctv.OfficersActivities;

import com.belritra.cctv.Utility.Const;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.belritra.cctv.R;
import com.belritra.cctv.Utility.AppController;
import com.belritra.cctv.Utility.Util;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ManagerForgotPasswordActivity extends AppCompatActivity {

    Button submitButton;
    EditText mobileTxt, userIdTxt;
    ProgressDialog progressDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forgot_password);
        initViews();

        // Created once and reused for every attempt; the user cannot cancel it, so only the
        // response paths or leaving the screen take it down.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.please_wait));
        progressDialog.setCancelable(false);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The user ID only has to be non-empty; surrounding spaces are kept and sent.
                if (userIdTxt.getText() != null && userIdTxt.getText().length() > 0) {
                    // Only the length is checked: exactly 10 characters passes, 9 or 11 show the
                    // invalid-mobile alert, and non-digit characters are not rejected here.
                    if ((mobileTxt.getText() != null && mobileTxt.getText().length() > 0) && (mobileTxt.getText().length() == 10)) {
                        progressDialog.show();
                        forgotPassword(ManagerForgotPasswordActivity.this, progressDialog, userIdTxt.getText().toString(), mobileTxt.getText().toString());
                    }
                    else{
                        Util.showAlert(ManagerForgotPasswordActivity.this, getResources().getString(R.string.invalid_mobile_no));
                    }
                } else {
                    Util.showAlert(ManagerForgotPasswordActivity.this, getResources().getString(R.string.invalid_user_id));
                }
            }
        });



    }

    private void initViews() {
        // The user ID is read from number_et and the mobile number from pwd_et.
        submitButton = findViewById(R.id.otp);
        userIdTxt = findViewById(R.id.number_et);
        mobileTxt = findViewById(R.id.pwd_et);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Dismissed here because the response paths only hide it.
        progressDialog.dismiss();
        // Back always starts a new login screen rather than returning to whatever lies below this
        // one.
        Intent intent = new Intent(ManagerForgotPasswordActivity.this, ManagerLoginActivity.class);
        startActivity(intent);
        ManagerForgotPasswordActivity.this.overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
        finish();
    }

    /**
     * Volley delivers both callbacks on the main thread, so they can touch the dialogs and start
     * activities directly.
     */
    public void forgotPassword(final Activity activity, final ProgressDialog progressDialog, final String userId, final String mobilenumber) {
        try {
            StringRequest stringRequest = new StringRequest(Request.Method.POST,
                    Const.FORGOT_PASSWORD_API,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // hide() leaves the dialog attached to the activity, so it can be
                            // shown again for the next attempt; it is dismissed once the screen
                            // closes.
                            progressDialog.hide();
                            try {
                                Log.e("onResponse: ", response);
                                JSONObject jsonObject = new JSONObject(response);
                                // getString turns a numeric 1 into "1", so a number or a string
                                // matches; a missing status key throws and lands in the generic
                                // alert below.
                                if (jsonObject.getString("status").equals("1")) {
                                    AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
                                    dialog.setMessage(jsonObject.getString("message"));
                                    dialog.setCancelable(false);
                                    dialog.setPositiveButton(getResources().getString(R.string.Ok), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            dialogInterface.dismiss();
                                            // The progress dialog is dismissed, not just hidden,
                                            // before this screen finishes.
                                            progressDialog.dismiss();
                                            Intent intent = new Intent(ManagerForgotPasswordActivity.this, ManagerLoginActivity.class);
                                            startActivity(intent);
                                            ManagerForgotPasswordActivity.this.overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
                                            finish();
                                        }
                                    });
                                    dialog.show();
                                }
                                else {
                                    // Any other status shows the server's message and keeps the
                                    // screen open for another attempt.
                                    Util.showAlert(activity, jsonObject.getString("message"));
                                }
                            } catch (JSONException e) {
                                // Reached when the body is not JSON or lacks the status or message
                                // key.
                                Util.showAlert(activity, activity.getString(R.string.pta));
                                e.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            // Errors without a cause (an HTTP error status) show the generic
                            // alert too.
                            if (volleyError != null && volleyError.getCause() != null) {
                                if (volleyError.getCause().getMessage() != null) {
                                    // Shows the message of the underlying exception, such as a
                                    // timeout or a failed connection.
                                    Util.showAlert(activity, volleyError.getCause().getMessage());
                                } else {
                                    Util.showAlert(activity, activity.getString(R.string.pta));
                                }
                            } else {
                                Util.showAlert(activity, activity.getString(R.string.pta));
                            }
                            progressDialog.hide();
                        }
                    }) {
                @Override
                protected Map<String, String> getParams() {
                    // Sent as the form fields user_id and mobile_no in the POST body.
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("user_id", userId);
                    params.put("mobile_no", mobilenumber);
                    return params;
                }
            };


            // This policy gives a 50-second timeout per attempt. retry() rethrows, so a failed
            // request is not retried and reaches the error listener; the retry count it reports
            // has no effect on that.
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


            // Added under the tag "String Request" to the shared queue held by AppController.
            AppController.getInstance().addToRequestQueue(stringRequest,
                    "String Request");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
