/*
 * Shows a manager's paged list of complaints fetched from the complaint-list endpoint, along with
 * a filter panel for category, action, zone, department, date range, report number and sort order.
 * Each filter selection is stored in a field and read back when each request builds its
 * parameters. onCreate reads intent extras that can prefill those filters, starts the department
 * request, wires the spinners and date pickers, sets up the tab pager and a connectivity receiver,
 * and, when online, requests page 0 after a short delay. loadData clears the shared responseList
 * and restarts from page 0. The adapter's load-more callback asks for the next page only after the
 * previous one succeeded and before an empty page has ended the list.
 */
package com.belritra.cctv.OfficersActivities;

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
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.belritra.cctv.Activity.ComplaintListActivity;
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
import com.belritra.cctv.model.DeptMemberData;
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
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ManagerComplaintListActivity extends AppCompatActivity {

    /**
     * Log tag taken from ComplaintListActivity's simple name, so log lines from this screen appear
     * under that name.
     */
    private static final String TAG = ComplaintListActivity.class.getSimpleName();
    private RecyclerView recyclerView;
    /**
     * Static so other classes can reach it; initViews reassigns it each time an instance is
     * created, and the page callbacks hide it.
     */
    public static ProgressBar progressBar;
    private ConnectionDetector detector;
    /**
     * False from the moment a page request is sent until that request returns status "1". The
     * load-more gate checks it, so no further page is requested while one is pending or after one
     * has failed.
     */
    private boolean responseStatus;
    /**
     * Zero-based page index for the list; loadData resets it to 0 and each load-more step adds one
     * before requesting.
     */
    int pageNumber = 0;
    /**
     * Set once a page comes back with an empty data array, which stops further load-more requests;
     * loadData clears it for a fresh listing.
     */
    private boolean allDataLoadSuccessfully = false;
    private SwipeRefreshLayout swipeRefreshLayout;
    private boolean swipeRefreshBarStatus = false;
    /**
     * Backing list handed to ManagerDoneListAdapter at construction. It is cleared in loadData and
     * appended to per page, so the adapter must be notified after each change.
     */
    ArrayList<HashMap<String, String>> responseList = new ArrayList<>();
    private CardView filterContainerCard, searchCard;
    String callFrom;
    private Spinner categorySpinner, actionSpinner, zoneSpinner;
    private EditText from, to;
    /**
     * startDate and endDate gate whether a date range is sent. filterOffenceID comes from the "id"
     * extra or the category spinner, and actionSelected from the "OT" extra or the action spinner.
     */
    private String startDate, endDate, filterOffenceID, filterOffenceName, actionSelected;
    String sortBySelected;
    private boolean filterStatus = false;
    Database database;
    ImageView fromCal, toCal;
    Calendar fromCalendar, toCalendar;
    String fromText, toText;
    ImageView warningLogo;
    TextView warningText;
    RadioButton gda, nn;
    String deptId;
    String zoneType, zoneSelected;
    EditText offenceNumberET;
    /**
     * 0 means no department filter: getParams omits dept_id while it is 0, and hiding the filter
     * panel resets it to 0.
     */
    private int selectedDeptId;
    private List<DeptMemberData> departmentList;
    private VolleyMultipartRequest multipartRequest;
    private RecyclerViewDisabler recyclerViewDisabler;
    /**
     * Set by the main search button so that a successful response collapses the filter panel
     * afterwards.
     */
    private boolean isSearchClick;
    /**
     * Becomes true once either zone radio button is checked; only then can zone_id and zone_type
     * be sent.
     */
    Boolean zoneStatus = false;
    private Spinner deptSpinner, spinnerSortBy;
    Toolbar toolbar;
    public ViewPager viewPager;
    SmartTabLayout tabLayout;
    private PagerAdapter pagerAdapter;
    private LinkedHashMap<String, String> offenceMap;
    /**
     * Cleared by the first page request of this instance.
     */
    boolean isFirstTime = true;
    /**
     * offenceKeyList and offenceValueList run in parallel with a placeholder at index 0, so a
     * category spinner position indexes both directly.
     */
    private ArrayList<String> offenceValueList, offenceKeyList, actionList;
    /**
     * True between onStart and onStop, letting other classes tell whether this screen is visible.
     */
    public static boolean isComplaintListActive;
    CardView searchCardSingle;

    /**
     * On each connectivity broadcast that reports an active, connected network, reloads the
     * DoneFragment at pager position 1. The cast fails if that position holds another type. The
     * receiver is registered only after pagerAdapter exists, which this callback relies on.
     */
    public BroadcastReceiver connectionChangeReciever = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeInfo = connectivityManager.getActiveNetworkInfo();
            Log.e(TAG, "onReceive: ");
            if (activeInfo != null && activeInfo.isConnected()) {
                Log.d(TAG, "onReceive: net is connected");
                ((DoneFragment) pagerAdapter.getItem(1)).loadData();
            }
        }
    };
    String toAnalytics, fromAnalytics, offenceType;
    String offenceId;
    /**
     * Pager page to open first, from the "tabStatus" extra, defaulting to 0.
     */
    int tabStatus;
    private ManagerDoneListAdapter doneListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complaint_list);
        initViews();
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.complaint_list));
        departmentList = new ArrayList<>();
        // "From" decides below whether analytics prefilling applies.
        if (getIntent().getStringExtra("From") != null) {
            callFrom = getIntent().getStringExtra("From");
        }
        // "OT" sets both offenceType and the action filter sent as "action".
        if (getIntent().getStringExtra("OT") != null) {
            actionSelected = offenceType = getIntent().getStringExtra("OT");
        }
        if (getIntent().getStringExtra("id") != null) {
            // "id" sets both offenceId and the category filter sent as "offence".
            filterOffenceID = offenceId = getIntent().getStringExtra("id");
        }
        // The extra must hold digits: Integer.parseInt throws NumberFormatException on anything
        // else, including a null value. The parsed id becomes the department filter and is also
        // used later to preselect the department spinner.
        if (getIntent().hasExtra("deptId")) {
            deptId = getIntent().getStringExtra("deptId");
            selectedDeptId = Integer.parseInt(deptId);
        }
        Log.d(TAG, "onCreate: " + deptId + " " + selectedDeptId);
        // Analytics date strings are used verbatim as field text, so they must be in the
        // dd-MM-yyyy form that getParams converts.
        if (getIntent().hasExtra("TO") && getIntent().getStringExtra("TO") != null) {
            toAnalytics = getIntent().getStringExtra("TO");
        }
        if (getIntent().hasExtra("FROMVAL") && getIntent().getStringExtra("FROMVAL") != null) {
            fromAnalytics = getIntent().getStringExtra("FROMVAL");
        }
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        detector = new ConnectionDetector(this);
        recyclerViewDisabler = new RecyclerViewDisabler();
        fromCalendar = Calendar.getInstance();
        toCalendar = Calendar.getInstance();

        // Writes the picked day into fromCalendar and refreshes the field. monthOfYear is
        // zero-based, which matches Calendar.MONTH, so it is stored without adjustment.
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

        // Asynchronous; the department spinner is filled only when this response arrives.
        getDepartmentListAPI();

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens ManagerHomeActivity and closes this screen instead of returning to
                // whatever screen opened it.
                startActivity(new Intent(ManagerComplaintListActivity.this, ManagerHomeActivity.class));
                finish();
            }
        });

        database = new Database(this);
        offenceMap = database.getOffencesMap();
        // With no stored offences the category spinner holds only its placeholder.
        if (offenceMap == null) {
            offenceMap = new LinkedHashMap<>();
        }
        offenceKeyList = new ArrayList<>();
        offenceValueList = new ArrayList<>();
        actionList = new ArrayList<>();
        // Key "0" and the "select category" label are put at index 0 so spinner positions match
        // list indexes. For example, a map {"5":"Noise","9":"Litter"} gives keys ["0","5","9"] and
        // labels [placeholder,"Noise","Litter"], so position 2 selects id "9".
        offenceKeyList.addAll(offenceMap.keySet());
        offenceKeyList.add(0, "0");
        offenceValueList.addAll(offenceMap.values());
        offenceValueList.add(0, getString(R.string.select_category));

        // These labels are sent verbatim as the "action" parameter; position 0 is the placeholder
        // and clears the filter.
        actionList.add(0, "Select Action");
        actionList.add(1, "Deleted");
        actionList.add(2, "Pending");
        actionList.add(3, "Rejected");
        actionList.add(4, "Resolved");
        actionList.add(5, "Unrelated");

        ArrayAdapter<String> categorySpinnerAdapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_item, offenceValueList);
        categorySpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        categorySpinner.setAdapter(categorySpinnerAdapter);
        categorySpinner.setPrompt(getString(R.string.select_category));

        ArrayAdapter<String> actionListSpinnerAdapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_item, actionList);
        actionListSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        actionSpinner.setAdapter(actionListSpinnerAdapter);
        actionSpinner.setPrompt(getString(R.string.select_action));

        // Coming from analytics, the dates are copied into both the fields and startDate/endDate
        // so they pass the date gate in getParams. The category is preselected by finding
        // offenceId's index in the key list. Any other caller keeps the filter panel hidden.
        if (callFrom.equalsIgnoreCase("ANALYTICS")) {
            from.setText(startDate = fromAnalytics);
            to.setText(endDate = toAnalytics);
            filterStatus = true;
            if (offenceId != null) {
                categorySpinner.setSelection(offenceKeyList.indexOf(offenceId));
            }
        } else {
            filterContainerCard.setVisibility(View.GONE);
        }


        categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the placeholder, so it clears both the name and the id filter.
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
                // Placeholder position 0 clears the action filter so no "action" parameter is
                // sent.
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
                // The value sent as zone_id is the spinner position itself as text, not an id
                // taken from the zone list. For example, picking the third zone (position 3) sends
                // "3".
                if (position > 0) {
                    zoneSelected = String.valueOf(position);
                    Log.e("onItemSelected: ", "" + zoneSelected);
                } else {
                    zoneSelected = null;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spinnerSortBy.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Positions 1 to 3 map to the server's sort column names and 0 clears the sort.
                // Any higher position leaves the previous value unchanged.
                if (position > 0) {
                    if (position == 1) {
                        sortBySelected = "transfer_at";
                    } else if (position == 2) {
                        sortBySelected = "action_at";
                    } else if (position == 3) {
                        sortBySelected = "survey_date";
                    }
                } else {
                    sortBySelected = null;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        deptSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long arg3) {
                // Offline, it shows a toast and leaves selectedDeptId as it was. Position 0 also
                // leaves it unchanged rather than resetting it to 0.
                if (detector.isConnectingToInternet()) {
                    if (pos != 0) {
                        String select_name = parent.getItemAtPosition(pos).toString().trim();

                        // Finds the department by its label, case-insensitively, and takes the id
                        // of the first match.
                        for (int i = 0; i < departmentList.size(); i++) {
                            if (select_name.equalsIgnoreCase(departmentList.get(i).getName())) {
                                selectedDeptId = departmentList.get(i).getId();
                                break;
                            }
                        }
                    }
                } else {
                    Toast.makeText(ManagerComplaintListActivity.this, getString(R.string.con_fail), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

        searchCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies the field text into startDate/endDate before reloading, because getParams
                // checks these fields, not the text boxes, to decide whether to send dates.
                isSearchClick = true;
                startDate = from.getText().toString().trim();
                endDate = to.getText().toString().trim();
                loadData();
            }
        });

        searchCardSingle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reloads with the current filters but does not re-read the date fields into
                // startDate/endDate.
                loadData();
            }
        });

        fromCal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens at the date last chosen, or today, and cannot go past today.
                DatePickerDialog datePickerDialog = new DatePickerDialog(ManagerComplaintListActivity.this, fromDateListener, fromCalendar
                        .get(Calendar.YEAR), fromCalendar.get(Calendar.MONTH),
                        fromCalendar.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
                datePickerDialog.show();
            }
        });
        toCal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same as the from picker, but for toCalendar.
                DatePickerDialog datePickerDialog = new DatePickerDialog(ManagerComplaintListActivity.this, toDateListener, toCalendar
                        .get(Calendar.YEAR), toCalendar.get(Calendar.MONTH),
                        toCalendar.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
                datePickerDialog.show();
            }
        });

        from.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerDialog datePickerDialog = new DatePickerDialog(ManagerComplaintListActivity.this, fromDateListener, fromCalendar
                        .get(Calendar.YEAR), fromCalendar.get(Calendar.MONTH),
                        fromCalendar.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
                datePickerDialog.show();
            }
        });
        to.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerDialog datePickerDialog = new DatePickerDialog(ManagerComplaintListActivity.this, toDateListener, toCalendar
                        .get(Calendar.YEAR), toCalendar.get(Calendar.MONTH),
                        toCalendar.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
                datePickerDialog.show();
            }
        });

        // The fragment pager and tab strip are separate from the activity's own RecyclerView list.
        pagerAdapter = new PagerAdapter(getSupportFragmentManager(), this);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setViewPager(viewPager);
        if (getIntent() != null) {
            tabStatus = getIntent().getIntExtra("tabStatus", 0);
            viewPager.setCurrentItem(tabStatus);
        }

        Log.e(TAG, "onCreate: register reciever for connectionchange");
        // Registered here and unregistered in onDestroy, so each created instance holds exactly
        // one registration.
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(connectionChangeReciever, intentFilter);


        gda.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking a radio button records the zone type and starts GetZoneAsyncTask with
                // Const.ZONE and that type; the task fills zoneSpinner. zoneSelected keeps its old
                // position until the spinner reports a new selection.
                if (isChecked) {
                    zoneType = "GDA";
                    zoneStatus = true;
                    GetZoneAsyncTask myAsyncTask = new GetZoneAsyncTask(ManagerComplaintListActivity.this, zoneSpinner);
                    myAsyncTask.execute(Const.ZONE, "GDA");
                }
            }
        });

        nn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    zoneType = "NN";
                    zoneStatus = true;
                    GetZoneAsyncTask myAsyncTask = new GetZoneAsyncTask(ManagerComplaintListActivity.this, zoneSpinner);
                    myAsyncTask.execute(Const.ZONE, "NN");
                }
            }
        });


        // On a fresh instance the field is still null here, so the else branch builds the adapter
        // over responseList.
        if (doneListAdapter != null) {
            recyclerView.setAdapter(doneListAdapter);
        } else {
            doneListAdapter = new ManagerDoneListAdapter(ManagerComplaintListActivity.this, responseList, recyclerView);
            recyclerView.setAdapter(doneListAdapter);
        }

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull-to-refresh discards the loaded pages and starts again from page 0.
                loadData();
            }
        });

        if (detector.isConnectingToInternet()) {
            // Online: page 0 is requested after 200 ms, and each load-more request waits 600 ms
            // before checking the gate.
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getUploadData(pageNumber);
                }
            }, 200);

            doneListAdapter.setOnLoadMoreListener(new ManagerDoneListAdapter.OnLoadMoreListener() {
                @Override
                public void onLoadMore() {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // fetch the next page only after a successful response and while pages remain
                            if (responseStatus && !allDataLoadSuccessfully) {
                                // The field is advanced before the request, so the next call
                                // continues from the new page.
                                pageNumber = pageNumber + 1;
                                getUploadData(pageNumber);
                            }
                        }
                    }, 600);
                    System.out.println("load");
                }
            });
        } else {
            // Offline: the list is hidden behind a no-internet warning. No load-more listener is
            // attached in this branch, so this instance does not page.
            if (!isFirstTime) {
                Util.showAlert(ManagerComplaintListActivity.this, getString(R.string.please_check_internet));
            }
            recyclerView.setVisibility(View.GONE);
            warningLogo.setImageResource(R.drawable.wifi);
            warningText.setText(getString(R.string.no_internet_connections));
            warningLogo.setVisibility(View.VISIBLE);
            warningText.setVisibility(View.VISIBLE);
        }

    }

    private void initViews() {
        deptSpinner = findViewById(R.id.department_spinner);
        spinnerSortBy = findViewById(R.id.sort_spinner);
        toolbar = findViewById(R.id.toolbar);
        tabLayout = findViewById(R.id.tab_layout);
        viewPager = findViewById(R.id.pager);
        warningLogo = findViewById(R.id.warning_logo1);
        warningText = findViewById(R.id.warning_text1);
        recyclerView = findViewById(R.id.recycler_view3);
        // Shared with ComplaintListActivity through the assignment that follows.
        progressBar = findViewById(R.id.progress_bar);
        // the pager's DoneFragment lists through DoneListAdapter, which hides ComplaintListActivity's bar
        ComplaintListActivity.progressBar = progressBar;
        swipeRefreshLayout = findViewById(R.id.refresh);

        filterContainerCard = findViewById(R.id.filter_container_card);
        // The filter panel starts hidden; the filter menu item toggles it.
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
     * Posts the session token and, on status "1", rebuilds departmentList and the department
     * spinner. An empty list, a transport error or a status "0" message shows an alert instead. A
     * message containing the session-expired text opens the session dialog. The non-cancelable
     * progress dialog is dismissed at the start of every response and in the error path.
     */
    private void getDepartmentListAPI() {
        final ProgressDialog progressDialog = new ProgressDialog(ManagerComplaintListActivity.this);
        progressDialog.setMessage(getString(R.string.please_wait));
        progressDialog.setCancelable(false);
        progressDialog.show();

        multipartRequest = new VolleyMultipartRequest(Request.Method.POST, Const.DEPARTMENT_LIST_API, new Response.Listener<NetworkResponse>() {
            @Override
            public void onResponse(NetworkResponse response) {
                String res = new String(response.data);
                Log.e(TAG, "getDepartmentListAPI API: http://api.example/api/get-department");
                Log.e(TAG, "getDepartmentListAPI Response: " + res);
                progressDialog.dismiss();
                try {
                    // Clearing before parsing keeps a repeated call from duplicating departments.
                    if (departmentList != null) {
                        departmentList.clear();
                    }
                    JSONObject object = new JSONObject(res);
                    String statusCode = object.getString("status");

                    if (statusCode.equals("1")) {

                        JSONArray jsonArray = object.getJSONArray("data");
                        if (jsonArray != null && jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                int id = jsonObject.getInt("id");
                                String name = jsonObject.getString("name");
                                departmentList.add(new DeptMemberData(name, id));
                            }
                            setDepartmentSpinnerData();
                        } else {
                            Util.showAlert(ManagerComplaintListActivity.this, getString(R.string.pta));
                        }
                    } else if (statusCode.equals("0")) {

                        String msg = object.getString("message");
                        if (msg != null) {
                            if (msg.contains("Your session has expired")) {
                                Util.showSessionExpiredDialog(ManagerComplaintListActivity.this);
                            } else {
                                Util.showAlert(ManagerComplaintListActivity.this, msg);
                            }
                        } else {
                            Util.showAlert(ManagerComplaintListActivity.this, getString(R.string.pta));
                        }
                        progressDialog.dismiss();
                    }
                } catch (JSONException e) {
                    // A malformed body is only logged; the dialog was already dismissed above.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                Log.e(TAG, "onErrorResponse: " + error.getMessage());
                Util.showAlert(ManagerComplaintListActivity.this, getString(R.string.pta));
                progressDialog.dismiss();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("token", Prefrence.getToken(ManagerComplaintListActivity.this));
                return params;
            }
        };

        // Each attempt may wait up to 50000 ms. Because retry rethrows the error, Volley makes no
        // second attempt and passes the failure straight to the error listener.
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


    /**
     * Builds the labels as "Select Department" followed by each department name, so department i
     * sits at spinner position i + 1. If departmentList is empty, no adapter is set. For example,
     * [(Roads,4),(Water,7)] with deptId "7" gives [placeholder,Roads,Water] and selects position
     * 2. The spinner is enabled only for user types "ministry" or "state_admin", compared
     * case-insensitively.
     */
    private void setDepartmentSpinnerData() {
        List<String> lables = new ArrayList<String>();
        if (departmentList.size() > 0) {
            lables.add("Select Department");

            for (int i = 0; i < departmentList.size(); i++) {
                lables.add(departmentList.get(i).getName());
            }
        }
        if (lables.size() > 0) {
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(ManagerComplaintListActivity.this,
                    android.R.layout.simple_list_item_1, lables);
            deptSpinner.setAdapter(dataAdapter);
            if (deptId != null && deptId.length() > 0) {
                for (int i = 0; i < departmentList.size(); i++) {
                    int id = departmentList.get(i).getId();
                    if (id == Integer.parseInt(deptId)) {
                        Log.d(TAG, "setDepartmentSpinnerData: " + id + " " + deptId + " pos: " + i);
                        deptSpinner.setSelection(i + 1);
                    }
                }
            }

            if (Prefrence.getUser_Type(ManagerComplaintListActivity.this).equalsIgnoreCase("ministry") || Prefrence.getUser_Type(ManagerComplaintListActivity.this).equalsIgnoreCase("state_admin")) {
                deptSpinner.setEnabled(true);
            } else {
                deptSpinner.setEnabled(false);
            }
        }
    }


    /**
     * Returns today's date shifted by the given number of days, formatted with the pattern in the
     * default locale. A negative count moves backwards, and Calendar.add carries across month and
     * year boundaries.
     */
    public static String getCalculatedDate(String dateFormat, int days) {
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat s = new SimpleDateFormat(dateFormat);
        cal.add(Calendar.DAY_OF_YEAR, days);
        return s.format(new Date(cal.getTimeInMillis()));
    }

    /**
     * Shows the date as dd-MM-yyyy in the field, which getParams converts, and keeps the
     * yyyy-MM-dd form in fromText.
     */
    private void updateFromLabel() {

        SimpleDateFormat displayFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
        SimpleDateFormat isoFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

        from.setText(displayFormat.format(fromCalendar.getTime()));
        fromText = isoFormat.format(fromCalendar.getTime());

    }

    /**
     * Shows the date as dd-MM-yyyy in the field and keeps the yyyy-MM-dd form in toText.
     */
    private void updateToLabel() {

        SimpleDateFormat displayFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
        SimpleDateFormat isoFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

        to.setText(displayFormat.format(toCalendar.getTime()));
        toText = isoFormat.format(toCalendar.getTime());

    }


    /**
     * Restarts the listing. It blocks list touches until the response removes the disabler, and
     * cancels the request last stored in multipartRequest, which may be the department request or
     * a page. It then clears the rows, resets to page 0 and fetches again. The end flag is cleared
     * right after the request is queued; this is safe because Volley delivers responses later on
     * the main thread.
     */
    public void loadData() {
        ConnectionDetector detector = new ConnectionDetector(ManagerComplaintListActivity.this);
        if (detector.isConnectingToInternet()) {
            recyclerView.addOnItemTouchListener(recyclerViewDisabler);
            if (multipartRequest != null)
                multipartRequest.cancel();
            swipeRefreshBarStatus = true;
            swipeRefreshLayout.setEnabled(true);
            responseList.clear();
            pageNumber = 0;
            getUploadData(0);
            allDataLoadSuccessfully = false;
            // Dropping recycled views and notifying the adapter keeps rows from the discarded
            // pages from being shown.
            recyclerView.getRecycledViewPool().clear();
            if (doneListAdapter != null)
                doneListAdapter.notifyDataSetChanged();


        } else {
            // Offline, it only stops the refresh spinner, sets the warning content and shows an
            // alert; the loaded rows stay in place.
            swipeRefreshLayout.setRefreshing(false);
            warningLogo.setImageResource(R.drawable.wifi);
            warningText.setText(getString(R.string.no_internet_connections));
            Util.showAlert(ManagerComplaintListActivity.this, getString(R.string.please_check_internet));
        }
    }

    /**
     * Requests one page and appends its rows to responseList. The pageNumber parameter shadows the
     * field, so getParams sends the page this call was made for. Each call shows its own
     * non-cancelable progress dialog, which every response and the error path dismiss.
     */
    private void getUploadData(final int pageNumber) {
        responseStatus = false;
        final ProgressDialog progressDialog = new ProgressDialog(ManagerComplaintListActivity.this);
        progressDialog.setMessage(getString(R.string.please_wait));
        progressDialog.setCancelable(false);
        progressDialog.show();
        if (isFirstTime && !isFinishing()) {
            isFirstTime = false;
        }

        multipartRequest =
                new VolleyMultipartRequest(Request.Method.POST, Const.COMPLAINT_LIST_API1, new Response.Listener<NetworkResponse>() {
                    @Override
                    public void onResponse(NetworkResponse response) {
                        String responseString = new String(response.data);
                        Log.e(TAG, "onResponse: Response: " + responseString);
                        progressDialog.dismiss();

                        try {
                            // Every response, whatever its status, re-enables list touches and
                            // stops the swipe-refresh spinner.
                            if (recyclerViewDisabler != null) {
                                recyclerView.removeOnItemTouchListener(recyclerViewDisabler);
                                swipeRefreshBarStatus = false;
                                swipeRefreshLayout.setRefreshing(false);
                            }
                            JSONObject object = new JSONObject(responseString);
                            String statusCode = object.getString("status");

                            if (statusCode.equals("1")) {
                                responseStatus = true;
                                // Only a search started with the main button collapses the panel
                                // after success.
                                if (isSearchClick && filterContainerCard.getVisibility() == View.VISIBLE) {
                                    filterContainerCard.setVisibility(View.GONE);
                                }

                                JSONArray jsonArray = object.getJSONArray("data");
                                if (jsonArray != null && jsonArray.length() > 0) {
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        HashMap<String, String> hashMap = new HashMap<>();
                                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                                        String id = jsonObject.getString("id");
                                        String report_no = jsonObject.getString("report_number");
                                        String createdAt = jsonObject.getString("survey_date");
                                        String offence_type = jsonObject.getString("offences");
                                        String action = jsonObject.getString("action");
                                        String address = jsonObject.getString("address");
                                        String latitude = jsonObject.getString("latitude");
                                        String longitude = jsonObject.getString("longitude");
                                        // The reporter shows as the name followed by "(email)"
                                        // when the email is not JSON null. For example, name "A"
                                        // and email "a@x" give "A(a@x)", and a null email gives
                                        // just "A".
                                        String reported_by = jsonObject.getString("name") + (jsonObject.isNull("email") ? "" : "(" + jsonObject.getString("email") + ")");

                                        hashMap.put("id", id);
                                        hashMap.put("report_number", report_no);
                                        hashMap.put("createdAt", createdAt);
                                        hashMap.put("offence", offence_type);
                                        hashMap.put("action", action);
                                        hashMap.put("address", address);
                                        hashMap.put("latitude", latitude);
                                        hashMap.put("longitude", longitude);
                                        hashMap.put("reported_by", reported_by);
                                        responseList.add(hashMap);
                                    }

                                    // The new rows sit at the end of the list. For example, 20
                                    // existing rows plus a page of 10 give size 30, so rows 20 to
                                    // 29 are reported as inserted.
                                    doneListAdapter.notifyItemRangeInserted(responseList.size() - jsonArray.length(), jsonArray.length());
                                    doneListAdapter.setLoaded();
                                    progressBar.setVisibility(View.INVISIBLE);
                                    recyclerView.setVisibility(View.VISIBLE);
                                    warningLogo.setVisibility(View.GONE);
                                    warningText.setVisibility(View.GONE);
                                } else {
                                    // An empty page ends paging. Only when page 0 is empty is the
                                    // list replaced by the no-complaints warning; later empty
                                    // pages keep the rows already shown.
                                    allDataLoadSuccessfully = true;
                                    progressBar.setVisibility(View.GONE);
                                    if (pageNumber == 0) {
                                        recyclerView.setVisibility(View.GONE);
                                        warningLogo.setImageResource(R.drawable.round_error_symbol);
                                        warningText.setText(getString(R.string.no_complaint_found));
                                        warningLogo.setVisibility(View.VISIBLE);
                                        warningText.setVisibility(View.VISIBLE);
                                    }
                                }
                            } else if (statusCode.equals("0")) {

                                String msg = object.getString("message");
                                if (msg != null) {
                                    // Server messages are shown only while nothing is listed, so a
                                    // failure on a later page stays silent. A status other than
                                    // "1" or "0" changes nothing here apart from the dismissed
                                    // dialog.
                                    if (responseList.size() == 0) {
                                        if (msg.contains("Your session has expired")) {
                                            Util.showSessionExpiredDialog(ManagerComplaintListActivity.this);
                                        } else {
                                            Util.showAlert(ManagerComplaintListActivity.this, msg);
                                        }
                                    }
                                } else {
                                    Util.showAlert(ManagerComplaintListActivity.this, getString(R.string.pta));
                                }
                                progressBar.setVisibility(View.INVISIBLE);
                                progressDialog.dismiss();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // responseStatus stays false after an error, so load-more stops until
                        // loadData starts over.
                        error.printStackTrace();
                        Log.e(TAG, "onErrorResponse: " + error.getMessage());
                        progressBar.setVisibility(View.INVISIBLE);
                        Util.showAlert(ManagerComplaintListActivity.this, getString(R.string.pta));
                        progressDialog.dismiss();
                    }
                }) {

                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<>();
                        params.put("token", Prefrence.getToken(ManagerComplaintListActivity.this));
                        params.put("pg", String.valueOf(pageNumber));

                        Log.d(TAG, "getParams: " + selectedDeptId + " " + filterOffenceID);
                        // Filters are added only when set, so an unfiltered request carries just
                        // the token and "pg".
                        if (selectedDeptId != 0) {
                            params.put("dept_id", selectedDeptId + "");
                        }
                        if (filterOffenceID != null) {
                            params.put("offence", filterOffenceID);
                        }
                        // Both dates must be longer than 4 characters, yet the values sent are
                        // read from the text fields and converted from dd-MM-yyyy to yyyy-MM-dd.
                        if (startDate != null && startDate.length() > 4 && endDate != null
                                && endDate.length() > 4) {
                            params.put("start_date", Util.parseDate(from.getText().toString(), "dd-MM-yyyy", "yyyy-MM-dd"));
                            params.put("end_date", Util.parseDate(to.getText().toString(), "dd-MM-yyyy", "yyyy-MM-dd"));
                        }
                        // Every action label is longer than 3 characters, so any chosen action
                        // passes; only null is excluded.
                        if (actionSelected != null && actionSelected.length() > 3) {
                            params.put("action", actionSelected);
                        }
                        // Both zone parameters are sent together, and only after a zone type was
                        // picked and a non-placeholder zone selected.
                        if (zoneStatus && zoneSelected != null) {
                            params.put("zone_id", zoneSelected);
                            params.put("zone_type", zoneType);
                        }
                        if (offenceNumberET.getText()!=null&&offenceNumberET.getText().toString().length()>0){
                            params.put("report_no",offenceNumberET.getText().toString());
                        }
                        if (sortBySelected != null && sortBySelected.length() > 0) {
                            params.put("sort_by", sortBySelected);
                        }
                        // the session token is left out of the log
                        Map<String, String> loggedParams = new HashMap<>(params);
                        loggedParams.remove("token");
                        Log.d(TAG, "getParams: " + loggedParams);
                        return params;
                    }
                };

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
    public void onBackPressed() {
        // Leaves by opening ManagerHomeActivity, like the toolbar's up button.
        super.onBackPressed();
        startActivity(new Intent(ManagerComplaintListActivity.this, ManagerHomeActivity.class));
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
        super.onDestroy();
        // Balances the registration made in onCreate.
        unregisterReceiver(connectionChangeReciever);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_analytics, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        // Hiding the panel resets the category and department filters but keeps dates, action,
        // zone, report number and sort. It does not reload the list, so the new filters apply on
        // the next load. Every menu item returns true.
        if (id == R.id.action_filter) {
            if (filterContainerCard.getVisibility() == View.VISIBLE) {
                filterContainerCard.setVisibility(View.GONE);
                filterStatus = false;
                categorySpinner.setSelection(0);
                deptSpinner.setSelection(0);
                selectedDeptId = 0;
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
