/*
 * Shows a paged list of completed complaints fetched from a server, with pull-to-refresh and
 * load-more paging. onActivityCreated binds the views and adapter, asks for page 0 when the list
 * is empty, and registers a load-more callback that asks for the next page after a 600 ms delay.
 * getUploadedData posts the token and page number and appends the parsed rows to responseList,
 * which the adapter displays directly. Three flags link these paths: responseStatus records that
 * the last reply succeeded, allDataLoadSuccessfully marks the end of the data, and
 * swipeRefreshBarStatus chooses which spinner shows. loadData clears the list and restarts paging
 * from page 0.
 */
package com.belritra.cctv.Fragment;

import com.belritra.cctv.Utility.Const;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.belritra.cctv.Adapter.DoneListAdapter;
import com.belritra.cctv.Connection.ConnectionDetector;
import com.belritra.cctv.Database.Database;
import com.belritra.cctv.R;
import com.belritra.cctv.Utility.AppController;
import com.belritra.cctv.Utility.Prefrence;
import com.belritra.cctv.Utility.RecyclerViewDisabler;
import com.belritra.cctv.Utility.Util;
import com.belritra.cctv.Utility.VolleyMultipartRequest;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DoneFragment extends Fragment {

    private String TAG = "DoneFragment";
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    Database database;
    ImageView warningLogo;
    TextView warningText;
    private DoneListAdapter doneListAdapter;
    private ConnectionDetector detector;
    public ProgressBar progressBar;
    private VolleyMultipartRequest multipartRequest;
    RecyclerViewDisabler recyclerViewDisabler;
    /**
     * Zero-based page index sent as "pg". Each accepted load-more raises it by one, and loadData
     * resets it to 0.
     */
    int pageNumber=0;
    /**
     * Set to false when each request starts and to true only on a status "1" reply. Load-more
     * therefore does nothing while a request is pending or after a failed reply.
     */
    private boolean responseStatus;
    /**
     * Becomes true once a successful reply carries an empty data array, and then load-more stops
     * asking for pages. loadData clears it.
     */
    private boolean allDataLoadSuccessfully=false;
    private boolean swipeRefreshBarStatus = false;

    /**
     * The adapter holds this same list, so rows added or cleared here show after a notify call.
     * Each map holds the keys filled in onResponse.
     */
    ArrayList<HashMap<String, String>> responseList = new ArrayList<>();

    /**
     * Stays true until the first request shows the blocking dialog. It also stops the offline
     * alert from appearing on the very first setup, where only the inline warning shows.
     */
    boolean isFirstTime=true;



    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_done, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        database= new Database(getActivity());
        // The views are looked up in the activity's hierarchy, not the fragment's own view, so
        // these ids must exist there.
        this.warningLogo= getActivity().findViewById(R.id.warning_logo1);
        this.warningText=  getActivity().findViewById(R.id.warning_text1);

        this.recyclerView=  getActivity().findViewById(R.id.recycler_view2);
        this.progressBar=   getActivity().findViewById(R.id.progress_bar);
        this.swipeRefreshLayout=   getActivity().findViewById(R.id.refresh);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        detector=new ConnectionDetector(getContext());
        recyclerViewDisabler = new RecyclerViewDisabler();
        // The adapter field outlives a destroyed view, so a recreated view reattaches it and keeps
        // its rows.
        if (doneListAdapter != null) {
            recyclerView.setAdapter(doneListAdapter);
        }else {
            doneListAdapter = new DoneListAdapter(getActivity(), responseList, recyclerView);
            recyclerView.setAdapter(doneListAdapter);
        }

        // for swipe...
        this.swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                    loadData();
            }
        });
        // The load-more listener is registered only if the device is online when the view is set
        // up. A recreated view keeps the rows already loaded, so only an empty list asks for its page.
        if(detector.isConnectingToInternet()){
            if (responseList.isEmpty()) {
                getUploadedData(pageNumber);
            }
            final Handler handler = new Handler();
            doneListAdapter.setOnLoadMoreListener(new DoneListAdapter.OnLoadMoreListener() {
                @Override
                public void onLoadMore() {
                    // The delay runs on the main thread, so the flag checks below see the state
                    // after any reply delivered in the meantime.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (responseStatus) {
                                if (!allDataLoadSuccessfully) {
                                    pageNumber++;
                                    getUploadedData(pageNumber);
                                }
                            }
                        }
                    }, 600);
                    System.out.println("load");

                }
            });
        }else{
            if(!isFirstTime) {
                Util.showAlert(getActivity(), getString(R.string.please_check_internet));
            }
            recyclerView.setVisibility(View.GONE);
            warningLogo.setImageResource(R.drawable.wifi);
            warningText.setText(getString(R.string.no_internet_connections));
            warningLogo.setVisibility(View.VISIBLE);
            warningText.setVisibility(View.VISIBLE);

        }

    }

    public void loadData(){
        if (getActivity() != null) {
            ConnectionDetector connectionDetector = new ConnectionDetector(getActivity());
            if (connectionDetector.isConnectingToInternet()) {
                // Blocks touches on the list while it is cleared and refilled. The reply or error
                // handler removes the blocker.
                recyclerView.addOnItemTouchListener(recyclerViewDisabler);
                // Cancels a request still in flight, so its reply cannot append old rows to the
                // list that is about to be cleared.
                if (multipartRequest != null) {
                    multipartRequest.cancel();
                }
                // Tells getUploadedData that the swipe spinner is showing, so the inline progress
                // bar stays hidden.
                swipeRefreshBarStatus = true;
                swipeRefreshLayout.setEnabled(true);
                responseList.clear();
                pageNumber = 0;
                getUploadedData(pageNumber);
                // The request is only queued above, and its reply is delivered later on this
                // thread, so this reset still happens before that reply is handled.
                allDataLoadSuccessfully = false;
                // Drops recycled row views, so no holder built for the old rows is reused after
                // the clear.
                recyclerView.getRecycledViewPool().clear();
                doneListAdapter.notifyDataSetChanged();
            } else {
                // Stops the pull spinner here, because no request will be sent to stop it.
                swipeRefreshLayout.setRefreshing(false);
                warningLogo.setImageResource(R.drawable.wifi);
                warningText.setText(getString(R.string.no_internet_connections));
                Util.showAlert(getActivity(), getContext().getString(R.string.please_check_internet));
            }
        }
    }



    private void getUploadedData(final int pageNumber) {
        // Closes the load-more gate until this reply succeeds.
        responseStatus = false;
        final ProgressDialog progressDialog=new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.please_wait));
        progressDialog.setCancelable(false);

        // Only the first request shows the blocking dialog, and only while the activity is not
        // finishing. Later requests show the inline bar, unless the swipe spinner is already
        // showing.
        if (isFirstTime && !getActivity().isFinishing()) {
            progressDialog.show();
            isFirstTime = false;
        } else {
            if (swipeRefreshBarStatus) {
                progressBar.setVisibility(View.INVISIBLE);
            } else {
                progressBar.setVisibility(View.VISIBLE);
            }
        }

        // The pageNumber parameter is final and captured by getParams, so each request asks for
        // the page it was built for, even if the field changes before sending.
        multipartRequest=new VolleyMultipartRequest(Request.Method.POST, Const.COMPLAINT_LIST_API,
                new com.android.volley.Response.Listener<NetworkResponse>() {
                    @Override
                    public void onResponse(NetworkResponse response) {
                        // Decodes the body with the platform default charset.
                        String resultResponse = new String(response.data);
                        Log.e(TAG, "onResponse: Response: " + resultResponse);
                        // A reply that comes after the user left has no screen left to update.
                        if (getActivity() == null) return;
                        progressDialog.dismiss();
                        try {
                            // Ends a swipe refresh, whether or not the reply succeeded.
                            if (recyclerViewDisabler != null){
                                recyclerView.removeOnItemTouchListener(recyclerViewDisabler);
                                swipeRefreshBarStatus = false;
                                swipeRefreshLayout.setRefreshing(false);
                            }

                            JSONObject jsonObject = new JSONObject(resultResponse);
                            String status = jsonObject.getString("status");
                            if(status.equals("1")){
                                responseStatus = true;
                                JSONArray jsonArray=jsonObject.getJSONArray("data");
                                // For example, with 10 rows held and 5 received, the list grows to
                                // 15 and the insert notice covers positions 10 to 14.
                                if(jsonArray!=null && jsonArray.length()>0){
                                    for(int i=0;i<jsonArray.length();i++){
                                        HashMap<String, String> hashMap = new HashMap<>();
                                        JSONObject jsonObject1=jsonArray.getJSONObject(i);
                                        hashMap.put("id",jsonObject1.getString("id"));
                                        hashMap.put("createdAt",jsonObject1.getString("survey_date"));
                                        hashMap.put("rcNumber",jsonObject1.getString("rc_number"));
                                        hashMap.put("offence",jsonObject1.getString("offences"));
                                        hashMap.put("action",jsonObject1.getString("action"));
                                        hashMap.put("report_number",jsonObject1.getString("report_number"));
                                        hashMap.put("address",jsonObject1.getString("address"));
                                        hashMap.put("latitude",jsonObject1.getString("latitude"));
                                        hashMap.put("longitude",jsonObject1.getString("longitude"));
                                        // Joined as name(email) for display.
                                        hashMap.put("reported_by",jsonObject1.getString("name")+"("+jsonObject1.getString("email")+")");
                                        responseList.add(hashMap);

                                    }

                                    doneListAdapter.notifyItemRangeInserted(responseList.size() - jsonArray.length(), jsonArray.length());
                                    doneListAdapter.setLoaded();
                                    progressBar.setVisibility(View.INVISIBLE);
                                    recyclerView.setVisibility(View.VISIBLE);
                                    warningLogo.setVisibility(View.GONE);
                                    warningText.setVisibility(View.GONE);
                                } else{
                                    allDataLoadSuccessfully = true;
                                    progressBar.setVisibility(View.INVISIBLE);

                                    // An empty first page means there is nothing to show, so the
                                    // list is swapped for a warning. An empty later page only
                                    // marks the end of the data.
                                    if (pageNumber == 0) {
                                        recyclerView.setVisibility(View.GONE);
                                        warningLogo.setImageResource(R.drawable.round_error_symbol);
                                        warningText.setText(getString(R.string.no_complaint_found));
                                        warningLogo.setVisibility(View.VISIBLE);
                                        warningText.setVisibility(View.VISIBLE);
                                    }
                                }
                            }else if (status.equals("0")) {
                                String msg = jsonObject.getString("message");

                                if (msg != null) {
                                    // The session dialog appears only when nothing has loaded yet,
                                    // so an expiry reply to a later page is passed over silently.
                                    if ((responseList.size() == 0) && (msg.contains("Your session has expired"))) {

                                        Util.showSessionExpiredDialog(getActivity());
                                    }
                                } else {
                                    Util.showAlert(getActivity(), getString(R.string.pta));
                                }
                                progressBar.setVisibility(View.INVISIBLE);
                                progressDialog.dismiss();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            progressBar.setVisibility(View.INVISIBLE);
                            Util.showAlert(getActivity(), getString(R.string.pta));
                        }
                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                Log.e(TAG, "onErrorResponse: "+error.getMessage());
                if (getActivity() == null) return;
                // Ends a swipe refresh as a reply does.
                recyclerView.removeOnItemTouchListener(recyclerViewDisabler);
                swipeRefreshBarStatus = false;
                swipeRefreshLayout.setRefreshing(false);
                progressBar.setVisibility(View.INVISIBLE);
                Util.showAlert(getContext(), getString(R.string.pta));
                progressDialog.dismiss();


            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("token", Prefrence.getToken(getActivity()));
                params.put("pg",String.valueOf(pageNumber));
                Log.e(TAG, "getParams: page: " + pageNumber);
                return params;
            }
        };
        // A timeout of 50000 ms is used, and retry rethrows the error, so a failed attempt goes
        // straight to onErrorResponse and is not sent again.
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
        // Sends the request through the app-wide queue. It is also kept in multipartRequest, so
        // loadData can cancel it.
        AppController.getInstance().addToRequestQueue(multipartRequest);
    }


}
