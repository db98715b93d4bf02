/*
 * Shows a paged list of complaints fetched from a server by POST, with an optional filter panel
 * for category, action, zone, date range and report number. In onCreate, the spinner, date-picker
 * and radio-button listeners only store the user's choices in fields. getParams reads those fields
 * when each request body is built. getComplaintList appends every returned page to responseList,
 * which DoneListAdapter displays. loadData restarts from page 0, and the adapter's load-more
 * callback advances pageNumber while the last response succeeded and no empty page has arrived.
 * Launch extras can preset the caller, action, category and date range, and a connectivity
 * receiver asks the fragment at pager index 1 to reload when the network connects.
 */
package com.belritra.cctv.Activity;

import com.belritra.cctv.Utility.Const;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.belritra.cctv.Adapter.DoneListAdapter;
import com.belritra.cctv.Adapter.PagerAdapter;
import com.belritra.cctv.Async.GetZoneAsyncTask;
import com.belritra.cctv.Connection.ConnectionDetector;
import com.belritra.cctv.Database.Database;
import com.belritra.cctv.Fragment.DoneFragment;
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
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ComplaintListActivity extends AppCompatActivity {

    private static final String TAG = ComplaintListActivity.class.getSimpleName();
    Toolbar toolbar;
    SmartTabLayout tabLayout;
    public ViewPager viewPager;
    private PagerAdapter pagerAdapter;
    String offenceId;
    ImageView warningLogo, fromCal, toCal;
    TextView warningText;
    private RecyclerView recyclerView;
    private CardView searchCard, filterContainerCard, searchCardSingle;
    RecyclerViewDisabler recyclerViewDisabler;
    /**
     * Static so other code can reach it without this instance; initViews reassigns it on every
     * onCreate, so it refers to the most recently created screen's bar.
     */
    public static ProgressBar progressBar;
    private DoneListAdapter doneListAdapter;
    /**
     * True only after the latest request answered with status "1"; each getComplaintList clears it
     * first, so the load-more callback does not page while a request is pending or after a failed
     * one.
     */
    private boolean responseStatus;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Zero-based page index sent as "pg"; loadData resets it to 0 and only the load-more callback
     * increments it.
     */
    int pageNumber = 0;
    /**
     * Set when a successful response carries an empty data array, meaning there are no more pages;
     * loadData clears it for a new search.
     */
    private boolean allDataLoadSuccessfully = false;
    /**
     * While false, a chosen category is not sent even if filterOffenceID is set; it follows the
     * filter panel's toggle and is forced true on the analytics entry path.
     */
    private boolean filterStatus;
    private Spinner categorySpinner;
    /**
     * Static flag that is true between onStart and onStop, so other code can tell whether this
     * screen is currently started.
     */
    public static boolean isComplaintListActive;
    private ConnectionDetector detector;
    /**
     * Latest list request, kept so loadData can cancel it before starting a fresh search.
     */
    private VolleyMultipartRequest multipartRequest;
    private LinearLayout sortByLayout;
    private boolean swipeRefreshBarStatus = false;
    private EditText from, to;
    Calendar fromCalendar, toCalendar;
    String fromText, toText;
    String offenceType, callFrom;
    String fromAnalytics, toAnalytics;
    EditText offenceNumberET;
    Database database;
    private LinkedHashMap<String, String> offenceMap;
    /**
     * Parallel lists behind the category spinner: index 0 holds the placeholder key "0" and the
     * prompt text, and each later index pairs an offence key with its name in the map's iteration
     * order.
     */
    private ArrayList<String> offenceKeyList, offenceValueList;
    private String filterOffenceID;
    private String filterOffenceName;
    /**
     * Shared with DoneListAdapter, which renders it; pages are appended here and the adapter is
     * told about the inserted range rather than handed a new list.
     */
    ArrayList<HashMap<String, String>> responseList = new ArrayList<>();
    int tabStatus;
    /**
     * Cleared by the first getComplaintList call; the offline branch of onCreate raises its extra
     * alert only when this is already false.
     */
    boolean isFirstTime = true;
    private Spinner actionSpinner, zoneSpinner;
    private ArrayList<String> actionList;
    private String actionSelected, zoneSelected;
    /**
     * Becomes true once either zone radio button is checked; only then are zone_id and zone_type
     * sent.
     */
    Boolean zoneStatus = false;
    RadioButton gda, nn;
    String zoneType;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The saved language is applied before setContentView so the inflated layout and the
        // strings read below use it.
        if (Prefrence.getLang(this) != null) {
            ProfileActivity.setLocale(this, Prefrence.getLang(this));
        }
        setContentView(R.layout.activity_complaint_list);
        initViews();
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.complaint_list));

        if (getIntent().getStringExtra("From") != null)
            callFrom = getIntent().getStringExtra("From");

        // The OT extra seeds both offenceType and the action filter that getParams sends.
        if (getIntent().getStringExtra("OT") != null)
            offenceType = actionSelected = getIntent().getStringExtra("OT");

        if (getIntent().getStringExtra("id") != null)
            offenceId = getIntent().getStringExtra("id");

        if (getIntent().hasExtra("TO") && getIntent().getStringExtra("TO") != null)
            toAnalytics = getIntent().getStringExtra("TO");

        // These analytics dates are copied into the date fields only when From is ANALYTICS,
        // further down.
        if (getIntent().hasExtra("FROMVAL") && getIntent().getStringExtra("FROMVAL") != null)
            fromAnalytics = getIntent().getStringExtra("FROMVAL");

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        detector = new ConnectionDetector(this);
        recyclerViewDisabler = new RecyclerViewDisabler();
        fromCalendar = Calendar.getInstance();
        toCalendar = Calendar.getInstance();

        // The default range runs from seven days ago to today, shown as dd-MM-yyyy; the request
        // reads these texts, not the Calendar fields.
        from.setText(getCalculatedDate("dd-MM-yyyy", -7));
        to.setText(getCalculatedDate("dd-MM-yyyy", 0));

        // Each picker listener updates its Calendar and then rewrites the visible text, which is
        // what getParams actually reads.
        final DatePickerDialog.OnDateSetListener fromDateListener = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                fromCalendar.set(Calendar.YEAR, year);
                fromCalendar.set(Calendar.MONTH, monthOfYear);
                fromCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateFromLabel();
            }
        };

        final DatePickerDialog.OnDateSetListener toDateListener = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                toCalendar.set(Calendar.YEAR, year);
                toCalendar.set(Calendar.MONTH, monthOfYear);
                toCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateToLabel();
            }
        };

        // Up navigation starts HomeActivity and closes this screen instead of relying on the back
        // stack.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(ComplaintListActivity.this, HomeActivity.class));
                finish();
            }
        });

        database = new Database(this);
        // A null map from the database is replaced with an empty one so the spinner still shows
        // its placeholder.
        offenceMap = database.getOffencesMap();
        if (offenceMap == null)
            offenceMap = new LinkedHashMap<>();

        offenceKeyList = new ArrayList<>();
        offenceValueList = new ArrayList<>();
        actionList = new ArrayList<>();

        // Keys and names are copied in the same order, and each list gets a placeholder at index
        // 0, so positions stay aligned. For a map {"5": "X"}, the lists become ["0","5"] and
        // [prompt,"X"], so picking position 1 yields ID "5".
        offenceKeyList.addAll(offenceMap.keySet());
        offenceKeyList.add(0, "0");
        offenceValueList.addAll(offenceMap.values());
        offenceValueList.add(0, getString(R.string.select_category));



        // Position 0 is a placeholder that the action listener turns into null; every other label
        // is sent to the server unchanged as the action value.
        actionList.add(0, "Select Action");
        actionList.add(1, "Deleted");
        actionList.add(2, "Pending");
        actionList.add(3, "Rejected");
        actionList.add(4, "Resolved");
        actionList.add(5, "Unrelated");


        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, offenceValueList);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        categorySpinner.setAdapter(dataAdapter);
        categorySpinner.setPrompt(getString(R.string.select_category));

        ArrayAdapter<String> dataAdapter2 = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, actionList);
        dataAdapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        actionSpinner.setAdapter(dataAdapter2);
        actionSpinner.setPrompt(getString(R.string.select_action));


        // Coming from analytics opens the filter panel with the caller's date range and category
        // already applied, so the first request is filtered; other callers start with the panel
        // hidden.
        if (callFrom.equalsIgnoreCase("ANALYTICS")) {
            filterContainerCard.setVisibility(View.VISIBLE);
            from.setText(fromAnalytics);
            to.setText(toAnalytics);
            filterStatus = true;
            // indexOf finds the ID among the keys, so the selected position matches the offence
            // even though the placeholder shifts every index by one.
            if (offenceId != null)
                categorySpinner.setSelection(offenceKeyList.indexOf(offenceId));
        } else {
            filterContainerCard.setVisibility(View.GONE);
        }

        categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Position 0 is the placeholder, so it clears both filter fields instead of
                // sending "0".
                if (position > 0) {
                    filterOffenceName = parent.getSelectedItem().toString();
                    filterOffenceID = offenceKeyList.get(position);
                } else {
                    filterOffenceName = null;
                    filterOffenceID = null;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        actionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // The label text itself is stored, so getParams sends a value such as "Pending";
                // position 0 resets it to null and no action is sent.
                if (position > 0) {
                    actionSelected = parent.getSelectedItem().toString();
                    Log.e("onItemSelected: ", actionSelected);

                } else {
                    actionSelected = null;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });


        zoneSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // The zone filter sends the spinner position, not the item text, as zone_id: the
                // third entry, at position 2, is sent as "2"; position 0 means no zone.
                if (position > 0) {
                    zoneSelected = String.valueOf(position);
                    Log.e("onItemSelected: ", zoneSelected);

                } else {
                    zoneSelected = null;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });


        // Both search cards run the same loadData, which restarts from page 0 with the current
        // filter fields.
        searchCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadData();
            }
        });

        searchCardSingle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadData();
            }
        });


        // Each picker opens on the date last chosen in its Calendar and is capped at the current
        // time, so future dates cannot be picked.
        fromCal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DatePickerDialog fromDatePickerDialog = new DatePickerDialog(ComplaintListActivity.this, fromDateListener, fromCalendar
                        .get(Calendar.YEAR), fromCalendar.get(Calendar.MONTH),
                        fromCalendar.get(Calendar.DAY_OF_MONTH));
                fromDatePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
                fromDatePickerDialog.show();
            }
        });

        toCal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerDialog toDatePickerDialog = new DatePickerDialog(ComplaintListActivity.this, toDateListener, toCalendar
                        .get(Calendar.YEAR), toCalendar.get(Calendar.MONTH),
                        toCalendar.get(Calendar.DAY_OF_MONTH));
                toDatePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
                toDatePickerDialog.show();
            }
        });


        // Tapping the date text fields opens the same pickers as the calendar icons.
        from.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DatePickerDialog fromDatePickerDialog = new DatePickerDialog(ComplaintListActivity.this, fromDateListener, fromCalendar
                        .get(Calendar.YEAR), fromCalendar.get(Calendar.MONTH),
                        fromCalendar.get(Calendar.DAY_OF_MONTH));
                fromDatePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
                fromDatePickerDialog.show();
            }
        });

        to.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerDialog toDatePickerDialog = new DatePickerDialog(ComplaintListActivity.this, toDateListener, toCalendar
                        .get(Calendar.YEAR), toCalendar.get(Calendar.MONTH),
                        toCalendar.get(Calendar.DAY_OF_MONTH));
                toDatePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
                toDatePickerDialog.show();
            }
        });




        // Checking a zone type records it, enables zone filtering and starts GetZoneAsyncTask with
        // Const.ZONE and that type to fill zoneSpinner; an unchecked event does nothing, so
        // checking the other button drives the switch.
        gda.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    zoneType="GDA";
                    zoneStatus=true;
                    GetZoneAsyncTask getZone = new GetZoneAsyncTask(ComplaintListActivity.this, zoneSpinner);
                    getZone.execute(Const.ZONE,  "GDA");
                }
            }
        });


        nn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    zoneType="NN";
                    zoneStatus=true;
                    GetZoneAsyncTask getZone = new GetZoneAsyncTask(ComplaintListActivity.this, zoneSpinner);
                    getZone.execute(Const.ZONE, "NN");
                }
            }
        });


        // The ViewPager and tab strip are set up separately from the recycler list; the tabStatus
        // extra picks the starting tab and defaults to 0.
        pagerAdapter = new PagerAdapter(getSupportFragmentManager(), this);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setViewPager(viewPager);

        if (getIntent() != null) {
            tabStatus = getIntent().getIntExtra("tabStatus", 0);
            viewPager.setCurrentItem(tabStatus);
        }

        Log.e(TAG, "onCreate: register reciever for connectionchange");
        // Registered here and unregistered in onDestroy; the two calls must stay paired, because
        // unregistering a receiver that was never registered throws.
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(connectionChangeReciever, intentFilter);


        // doneListAdapter is only assigned here, so on a fresh onCreate a new adapter is bound to
        // responseList and the recycler.
        if (doneListAdapter != null) {

            recyclerView.setAdapter(doneListAdapter);

        } else {
            doneListAdapter = new DoneListAdapter(this, responseList, recyclerView);
            recyclerView.setAdapter(doneListAdapter);
        }


        // Pull-to-refresh reuses loadData, so it also discards loaded pages while keeping the
        // current filters.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData();
            }
        });


        // The first page is requested after a 200 ms delay, and load-more is wired only when the
        // device is online at creation.
        if (detector.isConnectingToInternet()) {
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getComplaintList(pageNumber);
                }
            }, 200);

            // Each load-more request is delayed 600 ms and then advances only if the last response
            // succeeded and no empty page has been seen, so scrolling while a request is pending
            // does not start another one.
            doneListAdapter.setOnLoadMoreListener(new DoneListAdapter.OnLoadMoreListener() {
                @Override
                public void onLoadMore() {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (responseStatus && !allDataLoadSuccessfully) {
                                pageNumber = pageNumber + 1;
                                getComplaintList(pageNumber);
                            }

                        }
                    }, 600);
                    System.out.println("load");
                }
            });

        } else {
            // Offline at creation: the list is hidden and a no-connection message is shown
            // instead, and this list fetches nothing until the user searches or refreshes.
            if (!isFirstTime) {
                Util.showAlert(this, getString(R.string.please_check_internet));
            }
            recyclerView.setVisibility(View.GONE);
            warningLogo.setImageResource(R.drawable.wifi);
            warningText.setText(getString(R.string.no_internet_connections));
            warningLogo.setVisibility(View.VISIBLE);
            warningText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Looks up every view used elsewhere, so it must run right after setContentView and before any
     * listener setup in onCreate. The sort row and the filter panel start hidden, and the
     * report-number field is passed through Util.disableOtherCharacter.
     */
    private void initViews() {
        sortByLayout = findViewById(R.id.sortByLayout);
        sortByLayout.setVisibility(View.GONE);
        toolbar = findViewById(R.id.toolbar);
        tabLayout = findViewById(R.id.tab_layout);
        viewPager = findViewById(R.id.pager);
        warningLogo = findViewById(R.id.warning_logo1);
        warningText = findViewById(R.id.warning_text1);
        recyclerView = findViewById(R.id.recycler_view3);
        progressBar = findViewById(R.id.progress_bar);
        swipeRefreshLayout = findViewById(R.id.refresh);

        filterContainerCard = findViewById(R.id.filter_container_card);
        filterContainerCard.setVisibility(View.GONE);
        categorySpinner = findViewById(R.id.category_spinner);
        actionSpinner = findViewById(R.id.action_spinner);
        zoneSpinner = findViewById(R.id.zone_spinner);
        searchCard = findViewById(R.id.search_card);
        from = findViewById(R.id.from_et);
        to = findViewById(R.id.to_et);
        fromCal = findViewById(R.id.from_cal);
        toCal = findViewById(R.id.to_cal);

        gda = findViewById(R.id.gda);
        nn = findViewById(R.id.nn);

        offenceNumberET = findViewById(R.id.rc_no_et);
        Util.disableOtherCharacter(offenceNumberET);

        searchCardSingle = findViewById(R.id.search_card1);
    }

    /**
     * Returns today shifted by the given number of days, formatted with the pattern in the
     * device's default locale; for example, "dd-MM-yyyy" with -7 gives the date one week ago.
     * Adding to DAY_OF_YEAR carries over month and year boundaries.
     */
    public static String getCalculatedDate(String dateFormat, int days) {
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat s = new SimpleDateFormat(dateFormat);
        cal.add(Calendar.DAY_OF_YEAR, days);
        return s.format(new Date(cal.getTimeInMillis()));
    }

    /**
     * Shows the chosen start date as dd-MM-yyyy and keeps a yyyy-MM-dd copy in fromText; Locale.US
     * keeps the digits Western whatever the device language.
     */
    private void updateFromLabel() {
        String myFormat = "dd-MM-yyyy";
        String myFormat2 = "yyyy-MM-dd";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
        SimpleDateFormat sdf2 = new SimpleDateFormat(myFormat2, Locale.US);
        from.setText(sdf.format(fromCalendar.getTime()));
        fromText = sdf2.format(fromCalendar.getTime());

    }

    /**
     * Same as updateFromLabel, but for the end date, writing toText.
     */
    private void updateToLabel() {
        String myFormat = "dd-MM-yyyy";
        String myFormat2 = "yyyy-MM-dd";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
        SimpleDateFormat sdf2 = new SimpleDateFormat(myFormat2, Locale.US);
        to.setText(sdf.format(toCalendar.getTime()));
        toText = sdf2.format(toCalendar.getTime());
    }


    /**
     * Starts a fresh search: it blocks touches on the recycler, cancels any pending request,
     * clears the list and page counter, and requests page 0 with the current filters.
     */
    public void loadData() {
        if (new ConnectionDetector(ComplaintListActivity.this).isConnectingToInternet()) {
            recyclerView.addOnItemTouchListener(recyclerViewDisabler);

            if (multipartRequest != null) {
                multipartRequest.cancel();
            }

            swipeRefreshBarStatus = true;
            swipeRefreshLayout.setEnabled(true);
            responseList.clear();
            pageNumber = 0;
            // Resetting allDataLoadSuccessfully after this call still takes effect before the
            // response, because Volley delivers its callbacks later on the main thread.
            getComplaintList(0);
            allDataLoadSuccessfully = false;
            // Clearing the recycled view pool and notifying a full change drops views that were
            // still bound to the rows removed from the shared list above.
            recyclerView.getRecycledViewPool().clear();
            if (doneListAdapter != null) {
                doneListAdapter.notifyDataSetChanged();
            }
        } else {
            // When offline, the refresh spinner stops and an alert is shown; rows already loaded
            // stay in the list.
            swipeRefreshLayout.setRefreshing(false);
            warningLogo.setImageResource(R.drawable.wifi);
            warningText.setText(getString(R.string.no_internet_connections));
            Util.showAlert(this, getString(R.string.please_check_internet));
        }

    }


    /**
     * Requests one page and appends it to responseList. The parameter shadows the pageNumber
     * field, and getParams sends the parameter, so the page number is fixed when the request is
     * built. A progress dialog that cannot be cancelled is shown and is dismissed in both the
     * success and error callbacks.
     */
    private void getComplaintList(final int pageNumber) {
        responseStatus = false;
        final ProgressDialog pDialog = new ProgressDialog(this);
        pDialog.setMessage(getString(R.string.please_wait));
        pDialog.setCancelable(false);
        pDialog.show();

        if (isFirstTime)
            if (!this.isFinishing()) {
                isFirstTime = false;
            }

        multipartRequest = new VolleyMultipartRequest(Request.Method.POST, Const.COMPLAINT_LIST_API, new Response.Listener<NetworkResponse>() {
            @Override
            public void onResponse(NetworkResponse response) {
                String resultResponse = new String(response.data);
                Log.e(TAG, "onResponse: Response: " + resultResponse);
                pDialog.dismiss();
                try {

                    // Once a response arrives, the touch block is released and the refresh spinner
                    // that loadData started is stopped.
                    if (recyclerViewDisabler != null) {
                        recyclerView.removeOnItemTouchListener(recyclerViewDisabler);
                        swipeRefreshBarStatus = false;
                        swipeRefreshLayout.setRefreshing(false);
                    }

                    JSONObject jsonObject = new JSONObject(resultResponse);
                    String status = jsonObject.getString("status");

                    // Status "1" with rows appends them. Status "1" with an empty array marks the
                    // end of paging, and on page 0 it shows the no-complaint message instead of
                    // the list.
                    if (status.equals("1")) {
                        responseStatus = true;
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        if (jsonArray != null && jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                HashMap<String, String> mapArray = new HashMap<>();
                                JSONObject jObj1 = jsonArray.getJSONObject(i);
                                mapArray.put("id", jObj1.getString("id"));
                                mapArray.put("report_number", jObj1.getString("report_number"));
                                mapArray.put("createdAt", jObj1.getString("survey_date"));
                                mapArray.put("offence", jObj1.getString("offences"));
                                mapArray.put("action", jObj1.getString("action"));
                                mapArray.put("address", jObj1.getString("address"));
                                mapArray.put("latitude", jObj1.getString("latitude"));
                                mapArray.put("longitude", jObj1.getString("longitude"));
                                // reported_by joins name and email as name(email) for display.
                                mapArray.put("reported_by", jObj1.getString("name")+"("+jObj1.getString("email")+")");

                                responseList.add(mapArray);
                            }

                            // The inserted range starts at the old list size: with 10 rows already
                            // loaded and 5 new ones, the size becomes 15, so items 10 to 14 are
                            // announced.
                            doneListAdapter.notifyItemRangeInserted(responseList.size() - jsonArray.length(), jsonArray.length());
                            doneListAdapter.setLoaded();

                            progressBar.setVisibility(View.INVISIBLE);
                            recyclerView.setVisibility(View.VISIBLE);
                            warningLogo.setVisibility(View.GONE);
                            warningText.setVisibility(View.GONE);

                        } else {
                            allDataLoadSuccessfully = true;
                            progressBar.setVisibility(View.GONE);

                            // A later empty page keeps the rows already shown and only stops
                            // paging.
                            if (pageNumber == 0) {
                                recyclerView.setVisibility(View.GONE);
                                warningLogo.setImageResource(R.drawable.round_error_symbol);
                                warningText.setText(getString(R.string.no_complaint_found));
                                warningLogo.setVisibility(View.VISIBLE);
                                warningText.setVisibility(View.VISIBLE);
                            }
                        }

                    } else if (status.equals("0")) {
                        // Status "0": the server message is shown only when nothing has been
                        // loaded yet, and a message containing the session-expired text opens the
                        // session dialog instead of a plain alert. Any other status value only
                        // gets the dialog dismissed at the top.
                        String msg = jsonObject.getString("message");
                        if (msg != null) {
                            if (responseList.size() == 0)
                                if (msg.contains("Your session has expired")) {
                                    Util.showSessionExpiredDialog(ComplaintListActivity.this);
                                } else {
                                    Util.showAlert(ComplaintListActivity.this, msg);
                                }
                        } else {
                            Util.showAlert(ComplaintListActivity.this, getString(R.string.pta));
                        }

                        progressBar.setVisibility(View.INVISIBLE);
                        pDialog.dismiss();
                    }
                } catch (JSONException e) {
                    // A non-JSON body or a missing key ends here with the generic alert.
                    e.printStackTrace();
                    progressBar.setVisibility(View.INVISIBLE);
                    Util.showAlert(ComplaintListActivity.this, getString(R.string.pta));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or server errors undo the loading UI and show the generic alert;
                // responseStatus stays false, so load-more will not advance until a later request
                // succeeds.
                error.printStackTrace();
                Log.e(TAG, "onErrorResponse: " + error.getMessage());
                recyclerView.removeOnItemTouchListener(recyclerViewDisabler);
                swipeRefreshLayout.setRefreshing(false);
                progressBar.setVisibility(View.INVISIBLE);
                Util.showAlert(ComplaintListActivity.this, getString(R.string.pta));
                pDialog.dismiss();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Builds the form fields from the current filter state when Volley builds the
                // body. Token and pg are always sent, and offence needs filterStatus plus a chosen
                // category. The dates need the panel visible and both fields longer than four
                // characters, and are converted from dd-MM-yyyy to yyyy-MM-dd. Action needs a
                // label longer than three characters, zone needs a checked type and a chosen zone,
                // and report_no needs non-empty text.
                Map<String, String> params = new HashMap<>();
                params.put("token", Prefrence.getToken(ComplaintListActivity.this));
                params.put("pg", String.valueOf(pageNumber));
                if (filterStatus) {
                    if (filterOffenceID != null)
                        params.put("offence", filterOffenceID);
                }
                if (filterContainerCard.getVisibility() == View.VISIBLE) {
                    if (from.getText().toString().length() > 4 && to.getText() != null && to.getText().toString().length() > 4) {
                        params.put("start_date", Util.parseDate(from.getText().toString(), "dd-MM-yyyy", "yyyy-MM-dd"));
                        params.put("end_date", Util.parseDate(to.getText().toString(), "dd-MM-yyyy", "yyyy-MM-dd"));
                    }
                }

                if (actionSelected != null && actionSelected.length()>3) {
                    params.put("action", actionSelected);
                }

                if (zoneStatus && zoneSelected!=null ) {
                    params.put("zone_id", zoneSelected);
                    params.put("zone_type", zoneType);
                }

                if (offenceNumberET.getText()!=null && offenceNumberET.getText().toString().length()>0 ) {
                    params.put("report_no", offenceNumberET.getText().toString());
                }


                Log.d(TAG, "getParams:comp166666 " + params);
                return params;
            }
        };

        // Each attempt waits up to 50000 ms, and retry rethrows the error, so a failed attempt
        // goes straight to the error listener without a second try.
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


        // The request goes onto the app-wide queue held by AppController.
        AppController.getInstance().addToRequestQueue(multipartRequest);

    }


    /**
     * Besides the default back handling, HomeActivity is started, so leaving by back lands there.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        startActivity(new Intent(ComplaintListActivity.this, HomeActivity.class));
        finish();
    }


    @Override
    protected void onStart() {
        super.onStart();
        isComplaintListActive = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        isComplaintListActive = false;
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registerReceiver call in onCreate.
        super.onDestroy();
        unregisterReceiver(connectionChangeReciever);
    }

    /**
     * On each connectivity broadcast with an active, connected network, the page at pager index 1
     * is cast to DoneFragment and told to reload; disconnections are ignored. It does not refresh
     * this activity's own recycler list.
     */
    public BroadcastReceiver connectionChangeReciever = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager cm =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            Log.e(TAG, "onReceive: ");
            if (null != activeNetwork) {
                if (activeNetwork.isConnected()) {
                    Log.d(TAG, "onReceive: net is connected");
                    ((DoneFragment) pagerAdapter.getItem(1)).loadData();
                }
            }
        }
    };


    /**
     * Inflates the menu that supplies the filter action handled below.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Hiding the panel turns filtering off and resets the category, and because getParams
        // checks the panel's visibility, the dates stop being sent as well; action, zone and
        // report-number values are kept. Showing the panel only turns filtering on, and the list
        // reloads on the next search.
        if (id == R.id.action_filter) {
            if (filterContainerCard.getVisibility() == View.VISIBLE) {
                filterContainerCard.setVisibility(View.GONE);
                filterStatus = false;
                categorySpinner.setSelection(0);
                filterOffenceID = null;
                filterOffenceName = null;
            } else {
                filterContainerCard.setVisibility(View.VISIBLE);
                filterStatus = true;
            }
        }

        return true;
    }


}
