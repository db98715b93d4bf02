/*
 * Pages through the user's feedback from the portal into a RecyclerView. getFeedbackList posts the
 * token and a page number, and appends each non-empty page to responseList, which
 * FeedbackListAdapter shares. The adapter's load-more callback asks for the next page after a
 * short delay. responseStatus and allDataLoadSuccessfully gate that callback: no page is requested
 * while one is in flight or after the server returns an empty page. The first request shows a
 * blocking dialog, later ones the progress bar.
 */
package com.belritra.cctv.Activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.belritra.cctv.Adapter.FeedbackListAdapter;
import com.belritra.cctv.R;
import com.belritra.cctv.Utility.AppController;
import com.belritra.cctv.Utility.Const;
import com.belritra.cctv.Utility.Prefrence;
import com.belritra.cctv.Utility.Util;
import com.belritra.cctv.Utility.VolleyMultipartRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The user's feedback, fetched page by page from the portal like the complaint lists.
 */
public class FeedbackListActivity extends AppCompatActivity {

    private static final String TAG = FeedbackListActivity.class.getSimpleName();
    Toolbar toolbar;
    RecyclerView recyclerView;
    TextView warningText;
    /**
     * Static, so the field keeps pointing at the bar of the most recently created instance of this
     * screen.
     */
    public static ProgressBar progressBar;
    FeedbackListAdapter feedbackListAdapter;
    /**
     * Shared with the adapter; pages are only ever appended to it.
     */
    ArrayList<HashMap<String, String>> responseList = new ArrayList<>();
    /**
     * The last page requested; it starts at 0 and is raised only by the load-more callback.
     */
    int pageNumber = 0;
    /**
     * False from the start of each request until a status-1 response arrives, and it also stays
     * false after an error or any other status; load-more requests nothing while it is false.
     */
    private boolean responseStatus;
    /**
     * Set once a page comes back empty; from then on load-more never requests again.
     */
    private boolean allDataLoadSuccessfully = false;
    /**
     * Only the very first request uses the blocking dialog.
     */
    boolean isFirstTime = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ProfileActivity.setLocale(this, Prefrence.getLang(this));
        setContentView(R.layout.activity_feedback_list);
        initViews();
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.feedback));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        feedbackListAdapter = new FeedbackListAdapter(this, responseList, recyclerView);
        recyclerView.setAdapter(feedbackListAdapter);
        final Handler handler = new Handler();
        feedbackListAdapter.setOnLoadMoreListener(new FeedbackListAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // After the 600 ms delay the flags are checked on the main thread, so their state
                // when the delay ends counts, not their state when the adapter called.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (responseStatus && !allDataLoadSuccessfully) {
                            // Raised before the call so the page sent is the new one; after pages
                            // 0 and 1, the next call sends pg 2.
                            pageNumber++;
                            getFeedbackList(pageNumber);
                        }
                    }
                }, 600);
            }
        });
        // Starts with page 0.
        getFeedbackList(pageNumber);
    }

    private void initViews() {
        toolbar = findViewById(R.id.toolbar);
        recyclerView = findViewById(R.id.recycler_view);
        warningText = findViewById(R.id.warning_text);
        progressBar = findViewById(R.id.progress_bar);
    }

    /**
     * The parameter shadows the field, so the request and the empty-first-page check both use the
     * page passed in.
     */
    private void getFeedbackList(final int pageNumber) {
        // Cleared first so scrolling cannot start another page while this one is in flight.
        responseStatus = false;
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.please_wait));
        progressDialog.setCancelable(false);
        // A dialog is built on every call but shown only on the first; later calls show the
        // progress bar instead.
        if (isFirstTime) {
            progressDialog.show();
            isFirstTime = false;
        } else {
            progressBar.setVisibility(View.VISIBLE);
        }

        VolleyMultipartRequest multipartRequest = new VolleyMultipartRequest(Request.Method.POST, Const.FEEDBACK_LIST_API,
                new Response.Listener<NetworkResponse>() {
                    @Override
                    public void onResponse(NetworkResponse response) {
                        String resultResponse = new String(response.data);
                        Log.e(TAG, "onResponse: Response: " + resultResponse);
                        // Hides whichever indicator this call showed; hiding a dialog that was
                        // never shown has no visible effect.
                        progressDialog.hide();
                        progressBar.setVisibility(View.INVISIBLE);
                        try {
                            JSONObject jsonObject = new JSONObject(resultResponse);
                            if (jsonObject.getString("status").equals("1")) {
                                responseStatus = true;
                                JSONArray jsonArray = jsonObject.getJSONArray("data");
                                // A non-empty page is appended, and setLoaded tells the adapter it
                                // may fire load-more again.
                                if (jsonArray.length() > 0) {
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject item = jsonArray.getJSONObject(i);
                                        HashMap<String, String> hashMap = new HashMap<>();
                                        hashMap.put("id", item.getString("id"));
                                        hashMap.put("title", item.getString("title"));
                                        hashMap.put("feedback", item.getString("feedback"));
                                        // getString turns a JSON null reply into the text "null",
                                        // which the detail screen treats as no reply.
                                        hashMap.put("reply", item.getString("reply"));
                                        hashMap.put("created_at", item.getString("created_at"));
                                        hashMap.put("update_at", item.getString("updated_at"));
                                        responseList.add(hashMap);
                                    }
                                    feedbackListAdapter.notifyDataSetChanged();
                                    feedbackListAdapter.setLoaded();
                                } else {
                                    // An empty page marks the end of the list. Only an empty page
                                    // 0 replaces the list with the warning text; an empty later
                                    // page keeps the rows already shown.
                                    allDataLoadSuccessfully = true;
                                    if (pageNumber == 0) {
                                        recyclerView.setVisibility(View.GONE);
                                        warningText.setVisibility(View.VISIBLE);
                                    }
                                }
                            } else {
                                String msg = jsonObject.getString("message");
                                // Session expiry is recognized by the message text alone.
                                if (msg.contains("Your session has expired")) {
                                    Util.showSessionExpiredDialog(FeedbackListActivity.this);
                                } else {
                                    Util.showAlert(FeedbackListActivity.this, msg);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Util.showAlert(FeedbackListActivity.this, getString(R.string.pta));
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                progressDialog.hide();
                progressBar.setVisibility(View.INVISIBLE);
                Util.showAlert(FeedbackListActivity.this, getString(R.string.pta));
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("token", Prefrence.getToken(FeedbackListActivity.this));
                // Sent as the zero-based page parameter.
                params.put("pg", String.valueOf(pageNumber));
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
}
