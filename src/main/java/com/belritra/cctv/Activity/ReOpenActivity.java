/*
 * Sends a request to reopen a complaint, carrying the user's description, and then opens the
 * matching complaint list. The complaint id and type come from the launching intent. The type
 * picks one of two endpoints and one of two destination screens. A click on submit checks
 * connectivity first, then validates the description, then posts a multipart request with the
 * stored token. The submit button stays disabled while the request is in flight and is enabled
 * again on every failure path.
 */
package com.belritra.cctv.Activity;

import com.belritra.cctv.Utility.Const;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.belritra.cctv.Connection.ConnectionDetector;
import com.belritra.cctv.OfficersActivities.ManagerComplaintListActivity;
import com.belritra.cctv.R;
import com.belritra.cctv.Utility.AppController;
import com.belritra.cctv.Utility.Prefrence;
import com.belritra.cctv.Utility.Util;
import com.belritra.cctv.Utility.VolleyMultipartRequest;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ReOpenActivity extends AppCompatActivity {

    private static final String TAG = ReOpenActivity.class.getName();
    private Button submit;
    private EditText feedback, title;
    /**
     * Read from the "complaintId" extra, defaulting to 0 when the extra is absent, and sent as
     * "complaint_no".
     */
    private int complaintId;
    /**
     * Set only when the intent carries a "complaintType" extra. The value "userComplaint" selects
     * the user endpoint and any other value selects the officer endpoint.
     */
    private String complaintType;
    private Toolbar toolbar;
    private ConnectionDetector detector;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reopen_report);

        initViews();
        // Both must run before the click listener set below, which reads detector and
        // complaintType.
        getIntents();

        // The toolbar is installed as the action bar first, so the getSupportActionBar() calls
        // below return it and can set the up arrow and title.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Re-Open Report");

        // The up arrow only finishes this screen; it does not navigate to a parent activity.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Connectivity is checked before validation, so an offline user gets the internet
                // alert even when the description is empty.
                if (detector.isConnectingToInternet()) {
                    if (complaintType.equals("userComplaint")) {
                        reopenComplaintByUser();
                    } else {
                        reopenComplaintByOfficer();
                    }
                } else {
                    Util.showAlert(ReOpenActivity.this, getString(R.string.please_check_internet));
                }
            }
        });
    }

    /**
     * Posts the description to the user reopen endpoint. On success it leads to
     * ComplaintListActivity; any other outcome returns the form to an editable state.
     */
    private void reopenComplaintByUser() {
        // When validation fails, only the field error is shown and no request or dialog is
        // created.
        if (isValidate()) {
            // The button is disabled and dimmed to block duplicate submissions. On success it is
            // never re-enabled, because the activity finishes after OK is pressed.
            submit.setEnabled(false);
            submit.setAlpha((float) 0.4);
            final ProgressDialog progressDialog = new ProgressDialog(ReOpenActivity.this);
            // The dialog cannot be dismissed by the user, so it stays up until one of the two
            // listeners dismisses it.
            progressDialog.setCancelable(false);
            progressDialog.setMessage(getString(R.string.please_wait));
            progressDialog.show();

            VolleyMultipartRequest volleyMultipartRequest = new VolleyMultipartRequest(Request.Method.POST, Const.REOPEN_API, new Response.Listener<NetworkResponse>() {

                @Override
                public void onResponse(NetworkResponse response) {
                    // The raw response bytes are decoded with the platform default charset, which
                    // is UTF-8 on Android, before JSON parsing.
                    String response_str = new String(response.data);
                    Log.e(TAG, "API: https://backend.example/api/reopen-report");
                    Log.e(TAG, "onResponse: Response: " + response_str);
                    // Dismissed before parsing, so the dialog closes whether the body parses or
                    // throws.
                    progressDialog.dismiss();
                    try {
                        JSONObject object = new JSONObject(response_str);
                        // Only a "status" of "1" counts as success. A body missing "status" or
                        // "message" throws JSONException and reaches the catch block below.
                        if (object.getString("status").equals("1")) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(ReOpenActivity.this);
                            builder.setMessage(object.getString("message"));
                            // The alert cannot be cancelled, so the only way out is OK, which
                            // navigates away.
                            builder.setCancelable(false);
                            builder.setPositiveButton(getResources().getString(R.string.Ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    Intent intent = new Intent(ReOpenActivity.this, ComplaintListActivity.class);
                                    // The "From" extra tells the list screen that it was reached
                                    // from a reopen.
                                    intent.putExtra("From", "REOPEN");
                                    startActivity(intent);
                                    overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
                                    // Finishing here removes this form from the back stack, so
                                    // Back from the list does not return to it.
                                    finish();
                                }
                            });
                            builder.show();
                        } else {
                            String message = object.getString("message");
                            // getString never returns null, so the generic alert below is
                            // unreachable. A failure message without the session text is shown
                            // as it is, and the button is re-enabled.
                            if (message != null) {
                                // The message is matched by substring. Any server message
                                // containing this phrase opens the session-expired dialog instead
                                // of a plain alert.
                                if (message.contains("Your session has expired")){
                                    Util.showSessionExpiredDialog(ReOpenActivity.this);
                                } else {
                                    Util.showAlert(ReOpenActivity.this, message);
                                }
                            } else {
                                Util.showAlert(ReOpenActivity.this, getString(R.string.pta));
                            }
                            submit.setAlpha((float) 1.0);
                            submit.setEnabled(true);
                        }
                    } catch (JSONException e) {
                        submit.setAlpha((float) 1.0);
                        submit.setEnabled(true);
                        Util.showAlert(ReOpenActivity.this, getString(R.string.pta));
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                    progressDialog.dismiss();
                    submit.setAlpha((float) 1.0);
                    submit.setEnabled(true);
                    Util.showAlert(ReOpenActivity.this, getString(R.string.pta));
                }
            }) {

                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> rParams = new HashMap<>();
                    rParams.put("token", Prefrence.getToken(ReOpenActivity.this));
                    rParams.put("comment", feedback.getText().toString());
                    // The int id is sent as decimal text; for example 1234 becomes "1234", and a
                    // missing extra is sent as "0".
                    rParams.put("complaint_no", String.valueOf(complaintId));
                    return rParams;
                }
            };

            // The policy gives a fixed 50 s timeout. retry() rethrows, so a failed attempt goes
            // straight to the error listener.
            volleyMultipartRequest.setRetryPolicy(new RetryPolicy() {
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
                    error.printStackTrace();
                    throw error;
                }

            });
            // Add the request to the RequestQueue.
            AppController.getInstance().addToRequestQueue(volleyMultipartRequest);
        }
    }

    /**
     * Follows the same flow as reopenComplaintByUser. It differs only in the endpoint, which is
     * REOPEN_COMPLAINT_OFFICER, and in the success destination, which is
     * ManagerComplaintListActivity.
     */
    private void reopenComplaintByOfficer() {
        if (isValidate()) {
            submit.setEnabled(false);
            submit.setAlpha((float) 0.4);
            final ProgressDialog progressDialog = new ProgressDialog(ReOpenActivity.this);
            progressDialog.setCancelable(false);
            progressDialog.setMessage(getString(R.string.please_wait));
            progressDialog.show();

            VolleyMultipartRequest volleyMultipartRequest = new VolleyMultipartRequest(Request.Method.POST, Const.REOPEN_COMPLAINT_OFFICER, new Response.Listener<NetworkResponse>() {

                @Override
                public void onResponse(NetworkResponse response) {
                    String response_str = new String(response.data);
                    Log.e(TAG, "API: https://backend.example/api/reopen-complaint");
                    Log.e(TAG, "onResponse: Response: " + response_str);
                    progressDialog.dismiss();
                    try {
                        JSONObject object = new JSONObject(response_str);
                        // A "status" other than "1" takes the else branch, where the button is
                        // re-enabled. A missing key reaches the catch block.
                        if (object.getString("status").equals("1")) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(ReOpenActivity.this);
                            builder.setMessage(object.getString("message"));
                            builder.setCancelable(false);
                            builder.setPositiveButton(getResources().getString(R.string.Ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // Officer reopens land on the manager list, carrying the same
                                    // "From" extra as the user path.
                                    Intent intent = new Intent(ReOpenActivity.this, ManagerComplaintListActivity.class);
                                    intent.putExtra("From", "REOPEN");
                                    startActivity(intent);
                                    overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
                                    finish();
                                }
                            });
                            builder.show();
                        } else {
                            String message = object.getString("message");
                            if (message != null) {
                                // Uses the same session-expiry substring check as the user path.
                                if (message.contains("Your session has expired")){
                                    Util.showSessionExpiredDialog(ReOpenActivity.this);
                                } else {
                                    Util.showAlert(ReOpenActivity.this, message);
                                }
                            } else {
                                Util.showAlert(ReOpenActivity.this, getString(R.string.pta));
                            }
                            submit.setAlpha((float) 1.0);
                            submit.setEnabled(true);
                        }
                    } catch (JSONException e) {
                        submit.setAlpha((float) 1.0);
                        submit.setEnabled(true);
                        Util.showAlert(ReOpenActivity.this, getString(R.string.pta));
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                    progressDialog.dismiss();
                    submit.setAlpha((float) 1.0);
                    submit.setEnabled(true);
                    Util.showAlert(ReOpenActivity.this, getString(R.string.pta));
                }
            }) {

                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> rParams = new HashMap<>();
                    rParams.put("token", Prefrence.getToken(ReOpenActivity.this));
                    rParams.put("comment", feedback.getText().toString());
                    rParams.put("complaint_no", String.valueOf(complaintId));
                    return rParams;
                }
            };

            // Uses the same 50 s timeout and rethrowing retry() as the user request, so a failed
            // attempt is not repeated.
            volleyMultipartRequest.setRetryPolicy(new RetryPolicy() {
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
                    error.printStackTrace();
                    throw error;
                }

            });
            // Add the request to the RequestQueue.
            AppController.getInstance().addToRequestQueue(volleyMultipartRequest);
        }
    }

    /**
     * Copies the launch extras into fields. complaintType keeps its previous value when the extra
     * is missing.
     */
    private void getIntents() {
        Intent intent = getIntent();
        if (intent.hasExtra("complaintType")) {
            complaintType = intent.getStringExtra("complaintType");
        }
        complaintId = intent.getIntExtra("complaintId", 0);
        Log.e(TAG, "onCreate: ID " + complaintId);
    }

    /**
     * Only emptiness is checked, so a description of spaces only, such as "   ", passes and is
     * sent.
     */
    private boolean isValidate() {
        if (feedback.getText().toString().isEmpty()) {
            // setError marks the field with an inline error message instead of showing a dialog.
            feedback.setError("Please provide the Description!");
            return false;
        }
        return true;
    }

    private void initViews() {
        feedback = findViewById(R.id.feedback_message);
        Util.disableOtherCharacter(feedback);
        submit = findViewById(R.id.submit);
        toolbar = findViewById(R.id.toolbar);
        // The detector is created here so it exists before the submit listener reads it.
        detector = new ConnectionDetector(this);
        feedback.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The check sees the text before the edit and does not block input. At 500
                // characters, typing a 501st shows nothing; typing a 502nd shows the toast,
                // because the prior length of 501 is over 500.
                if (charSequence.length() > 500) {
                    Toast.makeText(ReOpenActivity.this, "Character limit exceeded", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

}
