/*
 * Shows complaint counts per offence or per department over a date range. onCreate sets the range
 * to the last month and wires two date pickers that keep each Calendar, its shown text and its
 * request text in step. It then runs getAnalytics once, and the search button runs it again with
 * the current choices. getAnalytics picks the endpoint from the radio buttons, posts the token and
 * both dates, and on success replaces the rows in responseList, which OffenceAnalyticsAdapter
 * shares. The options menu shows or hides the filter card.
 */
package com.belritra.cctv.Activity;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.belritra.cctv.Adapter.OffenceAnalyticsAdapter;
import com.belritra.cctv.R;
import com.belritra.cctv.Utility.AppController;
import com.belritra.cctv.Utility.Const;
import com.belritra.cctv.Utility.Prefrence;
import com.belritra.cctv.Utility.Util;
import com.belritra.cctv.Utility.VolleyMultipartRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Offence-wise or department-wise complaint counts between a from and a to date; a row opens the
 * officer complaint list filtered to it (OffenceAnalyticsAdapter).
 */
public class OffenceAnalyticsActivity extends AppCompatActivity {

    private static final String TAG = OffenceAnalyticsActivity.class.getSimpleName();
    Toolbar toolbar;
    CardView filterCard;
    RadioButton offenceWise, departmentWise;
    EditText from, to;
    Button searchButton;
    TextView warningText;
    RecyclerView recyclerView;
    /**
     * These hold the chosen dates; fromText and toText and the field texts are all derived from
     * them by the update methods.
     */
    Calendar fromCalendar, toCalendar;
    /**
     * Year-month-day forms of the two dates for the request, kept in step by updateFromLabel and
     * updateToLabel.
     */
    String fromText, toText;
    /**
     * Shared with the adapter and refilled in place on each successful search.
     */
    ArrayList<HashMap<String, String>> responseList = new ArrayList<>();
    OffenceAnalyticsAdapter analyticsAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offence_analytics);
        initViews();
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.analytics));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        fromCalendar = Calendar.getInstance();
        // Defaults to one month back from now. Calendar clamps the day, so on the 31st the date
        // lands on the last day of a shorter month.
        fromCalendar.add(Calendar.MONTH, -1);
        toCalendar = Calendar.getInstance();
        // Both labels must be filled before the adapter below reads getTo and getFrom, and before
        // the first request reads fromText and toText.
        updateFromLabel();
        updateToLabel();

        final DatePickerDialog.OnDateSetListener fromDateListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // DatePicker months are zero-based like Calendar's, so the values go in unchanged;
                // the time of day stays as it was, which the day-only formats ignore.
                fromCalendar.set(year, monthOfYear, dayOfMonth);
                updateFromLabel();
            }
        };
        final DatePickerDialog.OnDateSetListener toDateListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                toCalendar.set(year, monthOfYear, dayOfMonth);
                updateToLabel();
            }
        };
        from.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerDialog datePickerDialog = new DatePickerDialog(OffenceAnalyticsActivity.this, fromDateListener, fromCalendar
                        .get(Calendar.YEAR), fromCalendar.get(Calendar.MONTH),
                        fromCalendar.get(Calendar.DAY_OF_MONTH));
                // Days after today cannot be picked for this end of the range.
                datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
                datePickerDialog.show();
            }
        });
        to.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerDialog datePickerDialog = new DatePickerDialog(OffenceAnalyticsActivity.this, toDateListener, toCalendar
                        .get(Calendar.YEAR), toCalendar.get(Calendar.MONTH),
                        toCalendar.get(Calendar.DAY_OF_MONTH));
                // The same limit applies to the end date.
                datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
                datePickerDialog.show();
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter gets the field texts as they are at this moment, in the day-first shown
        // form, with the to date before the from date.
        analyticsAdapter = new OffenceAnalyticsAdapter(this, responseList, recyclerView, getTo(), getFrom());
        recyclerView.setAdapter(analyticsAdapter);

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap reads the radio choice and both dates as they are at that moment.
                getAnalytics();
            }
        });
        // The first load uses the defaults: the radio state from the layout and the range from one
        // month ago to today.
        getAnalytics();
    }

    private void initViews() {
        toolbar = findViewById(R.id.toolbar);
        filterCard = findViewById(R.id.filter_container_card);
        offenceWise = findViewById(R.id.offence_wise_rb);
        departmentWise = findViewById(R.id.department_wise_rb);
        from = findViewById(R.id.from_et);
        to = findViewById(R.id.to_et);
        searchButton = findViewById(R.id.search_button);
        warningText = findViewById(R.id.warning_text1);
        recyclerView = findViewById(R.id.analytics_recycler);
    }

    public String getTo() {
        return to.getText().toString();
    }

    public String getFrom() {
        return from.getText().toString();
    }

    private void updateFromLabel() {
        // The same instant is written twice, day-first into the field and year-first for the
        // request; Locale.US keeps the digits ASCII whatever the app language.
        from.setText(new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(fromCalendar.getTime()));
        fromText = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(fromCalendar.getTime());
    }

    private void updateToLabel() {
        to.setText(new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(toCalendar.getTime()));
        toText = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(toCalendar.getTime());
    }

    private void getAnalytics() {
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.please_wait));
        progressDialog.setCancelable(false);
        progressDialog.show();
        // Only a checked department button picks the department endpoint; otherwise, including
        // when neither button is checked, offence counts are requested.
        String url = departmentWise.isChecked() ? Const.GET_DEPARTMENT_ANALYTICS : Const.OFFENCE_ANALYTICS_API;

        VolleyMultipartRequest multipartRequest = new VolleyMultipartRequest(Request.Method.POST, url, new Response.Listener<NetworkResponse>() {
            @Override
            public void onResponse(NetworkResponse response) {
                String res = new String(response.data);
                Log.e(TAG, "getAnalytics Response: " + res);
                progressDialog.dismiss();
                try {
                    JSONObject object = new JSONObject(res);
                    if (object.getString("status").equals("1")) {
                        // Cleared only on a status-1 response, so an error or any other status
                        // leaves the previous rows on screen.
                        responseList.clear();
                        JSONArray dataArray = object.getJSONArray("data");
                        for (int i = 0; i < dataArray.length(); i++) {
                            JSONObject jsonObject = dataArray.getJSONObject(i);
                            HashMap<String, String> hashMap = new HashMap<>();
                            // Every key of each row is copied as a string, numbers included, so
                            // the map holds whatever fields the chosen endpoint returns.
                            Iterator<String> keys = jsonObject.keys();
                            while (keys.hasNext()) {
                                String key = keys.next();
                                hashMap.put(key, jsonObject.getString(key));
                            }
                            responseList.add(hashMap);
                        }
                        analyticsAdapter.notifyDataSetChanged();
                        // The warning shows only when a successful response has no rows.
                        warningText.setVisibility(responseList.size() == 0 ? View.VISIBLE : View.GONE);
                    } else {
                        String msg = object.getString("message");
                        // Session expiry is recognized by the message text alone.
                        if (msg.contains("Your session has expired")) {
                            Util.showSessionExpiredDialog(OffenceAnalyticsActivity.this);
                        } else {
                            Util.showAlert(OffenceAnalyticsActivity.this, msg);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Util.showAlert(OffenceAnalyticsActivity.this, getString(R.string.pta));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "onErrorResponse: " + error.getMessage());
                progressDialog.dismiss();
                Util.showAlert(OffenceAnalyticsActivity.this, getString(R.string.pta));
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("token", Prefrence.getToken(OffenceAnalyticsActivity.this));
                // Sends the year-first texts kept by the update methods, not the day-first text
                // shown in the fields.
                params.put("start_date", fromText);
                params.put("end_date", toText);
                return params;
            }
        };

        // Each attempt may take up to 50 seconds; retry rethrows, so the first failure goes
        // straight to the error listener.
        multipartRequest.setRetryPolicy(new RetryPolicy() {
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

        AppController.getInstance().addToRequestQueue(multipartRequest);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_analytics, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_filter) {
            // Each tap on the filter item switches the card between visible and gone.
            filterCard.setVisibility(filterCard.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        }
        // Returns true for every item, so any menu selection counts as handled here.
        return true;
    }
}
