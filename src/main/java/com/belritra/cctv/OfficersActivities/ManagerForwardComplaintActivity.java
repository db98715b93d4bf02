/*
 * Lets the user transfer one complaint, given by the "complaint_id" intent extra, to a member
 * picked by department and user type. onCreate queues two POST requests, one for departments and
 * one for user types, and their callbacks fill the lists and adapters. When a department id and a
 * user type code are both set, a third request loads that department's members. Every listener
 * shares the selection state in selectedDeptId, selectUserType and selectedMemberId. Submit
 * validates that state, posts the forward request, and returns to the complaint list on success.
 */
package com.belritra.cctv.OfficersActivities;

import com.belritra.cctv.Utility.Const;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.belritra.cctv.Connection.ConnectionDetector;
import com.belritra.cctv.R;
import com.belritra.cctv.Utility.AppController;
import com.belritra.cctv.Utility.Prefrence;
import com.belritra.cctv.Utility.Util;
import com.belritra.cctv.Utility.VolleyMultipartRequest;
import com.belritra.cctv.model.DeptMemberData;
import com.belritra.cctv.model.UserType;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The four request methods share one pattern. Each shows a non-cancelable progress dialog, POSTs a
 * multipart request with the stored token, and parses a JSON body whose string "status" is "1" for
 * success or "0" for failure. A "0" message containing the session-expired phrase opens the
 * session-expired dialog instead of a plain alert.
 */
public class ManagerForwardComplaintActivity extends AppCompatActivity {
    private static final String TAG = ManagerForwardComplaintActivity.class.getCanonicalName();
    private Button submitBtn;
    private Toolbar toolbar;
    private Spinner spinnerDepartment, spinnerMember;
    /**
     * Id of the chosen member, where 0 means none; isValidate will not submit while it is 0. The
     * department autocomplete and the user type listener reset it to 0 before they reload members.
     */
    private int selectedMemberId = 0;
    private ConnectionDetector detector;
    /**
     * Id of the chosen department, where 0 means none. Either department control sets it, or the
     * saved department does for officers. The member request sends it as the "department"
     * parameter.
     */
    private int selectedDeptId = 0;
    /**
     * Departments from the last department response, kept in server order while the adapters show
     * them sorted. It is cleared before each parse, so a refetch replaces entries instead of
     * adding to them.
     */
    private List<DeptMemberData> departmentList;
    /**
     * Members from the last member response, cleared at the start of every member response
     * whatever its status.
     */
    private List<DeptMemberData> memberList;
    /**
     * User types in server order, each pairing the display name shown in the spinner with the
     * user_type code sent to the server.
     */
    private List<UserType> userTypeList;
    /**
     * Holds whichever request was built last; each API method overwrites it before queueing, so it
     * does not point to any one in-flight call.
     */
    private VolleyMultipartRequest multipartRequest;
    /**
     * Maps department id to name, filled in setDepartmentSpinnerData; a repeated id keeps the
     * later name.
     */
    private HashMap<Integer, String> deptMap = new HashMap<>();
    private EditText reasonET;
    /**
     * Read from the "isInternal" extra, false when the extra is absent.
     */
    private boolean isInternal;
    /**
     * Complaint number from the intent, sent as "complaint_no"; 0 when the extra is absent.
     */
    private int complaintId;
    private Spinner spinerUserType;
    /**
     * The user_type code of the chosen type, not its display name. It is null until a type is
     * chosen and "" after the placeholder row is picked; isValidate treats both as unset.
     */
    private String selectUserType;
    private AutoCompleteTextView autoSelectMember, autoSelectDepartment;
    private String userLoginType;
    private List<String> memberNameList;
    /**
     * Department id stored in preferences, compared as a string with each loaded department id so
     * an officer's department can be filled in automatically.
     */
    private String savedDeptId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manager_forward_complaint);
        initViews();
        getIntents();
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Transfer Report");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The lists are created before the requests below are queued, because the response
        // callbacks add to them and the touch guards read departmentList.size().
        departmentList = new ArrayList<DeptMemberData>();
        memberList = new ArrayList<DeptMemberData>();
        userTypeList = new ArrayList<UserType>();
        Log.e(TAG, "isInternal: " + isInternal);
        // Dependent controls start disabled. setDepartmentSpinnerData enables the user type
        // spinner once departments arrive, and the member controls are enabled only when a member
        // fetch starts.
        spinerUserType.setEnabled(false);
        spinnerMember.setEnabled(false);
        autoSelectMember.setEnabled(false);
        // Both requests are queued together, each with its own progress dialog. Their responses
        // can arrive in either order; each callback fills only its own list and spinner.
        getDepartmentListAPI();
        getUserTypeAPI();
        handleEvents();
    }

    private void initViews() {
        reasonET = findViewById(R.id.reason_et);
        submitBtn = findViewById(R.id.submit);
        spinnerMember = findViewById(R.id.spinner_assign_member);
        spinnerDepartment = findViewById(R.id.spinner_assign_department);
        toolbar = findViewById(R.id.toolbar);
        detector = new ConnectionDetector(this);
        spinerUserType = findViewById(R.id.spinner_user_type_department);
        userLoginType = Prefrence.getUser_Type(this);
        autoSelectMember = findViewById(R.id.autoSelectMember);
        Util.disableOtherCharacter(reasonET);
        autoSelectDepartment = findViewById(R.id.autoSelectDepartment);
        savedDeptId = Prefrence.getDepartmentID(this);
        Log.d(TAG, "initViews: " + savedDeptId);

    }

    private void handleEvents() {
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validation runs before the connectivity check, so missing fields are reported
                // even offline; the keyboard is hidden only after validation passes.
                if (isValidate()) {
                    Util.hideKeyboard(ManagerForwardComplaintActivity.this, reasonET);
                    if (detector.isConnectingToInternet()) {
                        forwardComplaintToOtherDeptAPI();
                    } else {
                        Toast.makeText(ManagerForwardComplaintActivity.this, getString(R.string.con_fail), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        spinnerDepartment.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // A department adapter with fewer than two entries counts as not loaded: the
                    // tap triggers a refetch and returns true, so the dropdown does not open.
                    if (spinnerDepartment.getAdapter().getCount() < 2) {
                        getDepartmentListAPI();
                        return true;
                    }
                }

                return false;
            }
        });

        spinnerDepartment.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Offline, the selection is ignored and selectedDeptId keeps its previous value.
                if (detector.isConnectingToInternet()) {
                    // Position 0 clears the department id instead of looking it up.
                    if (i != 0) {
                        // The row text is looked up case-insensitively in departmentList. The
                        // adapter is sorted and the list is not, so matching by name, not by
                        // index, is what maps a row to its id. With duplicate names the first in
                        // server order wins.
                        String selectedDept = adapterView.getItemAtPosition(i).toString().trim();
                        for (int j = 0; j < departmentList.size(); j++) {
                            if (selectedDept.equalsIgnoreCase(departmentList.get(j).getName())) {
                                selectedDeptId = departmentList.get(j).getId();
                                // Members are fetched only when a user type is already chosen.
                                // Otherwise only the id is stored, and the user type listener
                                // starts the fetch later.
                                if (selectUserType != null && selectUserType.length() > 0 && selectedDeptId != 0) {
                                    autoSelectMember.setText("");
                                    getMembersListAPI();
                                    // The member spinner is moved back to its first row, and both
                                    // member controls are unlocked while the reload runs.
                                    spinnerMember.setSelection(0);
                                    spinnerMember.setEnabled(true);
                                    autoSelectMember.setEnabled(true);
                                }
                                break;
                            }
                        }
                    } else {
                        selectedDeptId = 0;
                    }
                } else {
                    Toast.makeText(ManagerForwardComplaintActivity.this, getString(R.string.con_fail), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Same name lookup for a suggestion picked from the department autocomplete, without the
        // connectivity check. It also clears selectedMemberId, because the member list is about to
        // be replaced.
        autoSelectDepartment.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                String selectedDept = adapterView.getItemAtPosition(i).toString().trim();
                for (int j = 0; j < departmentList.size(); j++) {
                    if (selectedDept.equalsIgnoreCase(departmentList.get(j).getName())) {
                        selectedDeptId = departmentList.get(j).getId();
                        if (selectUserType != null && selectUserType.length() > 0 && selectedDeptId != 0) {
                            autoSelectMember.setText("");
                            selectedMemberId = 0;
                            getMembersListAPI();
                            spinnerMember.setSelection(0);
                            spinnerMember.setEnabled(true);
                            autoSelectMember.setEnabled(true);
                        }
                        break;
                    }
                }
            }
        });

        // Position 0 is the "Select User type" placeholder added by setUserTypeSpinnerData, and
        // picking it sets selectUserType to "".
        spinerUserType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (detector.isConnectingToInternet()) {
                    if (i != 0) {
                        // The display name is matched case-insensitively in userTypeList, and that
                        // entry's user_type code is stored, not the name.
                        String selectedUserType = adapterView.getItemAtPosition(i).toString().trim();
                        for (int j = 0; j < userTypeList.size(); j++) {
                            if (selectedUserType.equalsIgnoreCase(userTypeList.get(j).getName())) {
                                selectUserType = userTypeList.get(j).getUser_type();
                                // A department is needed first. When one is already set, including
                                // an officer's preset department, choosing a user type is what
                                // starts the member fetch.
                                if (selectedDeptId != 0) {
                                    autoSelectMember.setText("");
                                    selectedMemberId = 0;
                                    getMembersListAPI();
                                    spinnerMember.setSelection(0);
                                    spinnerMember.setEnabled(true);
                                    autoSelectMember.setEnabled(true);
                                }
                                break;
                            }
                        }
                    } else {
                        selectUserType = "";
                    }
                } else {
                    Toast.makeText(ManagerForwardComplaintActivity.this, getString(R.string.con_fail), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        spinnerMember.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // While no departments are loaded, the member spinner will not open: it shows
                    // the select-department alert and consumes the tap.
                    if (departmentList.size() == 0) {
                        Util.showAlert(ManagerForwardComplaintActivity.this, getString(R.string.select_department));
                        return true;
                    }
                }
                return false;
            }
        });

        spinerUserType.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Same guard for the user type spinner.
                    if (departmentList.size() == 0) {
                        Util.showAlert(ManagerForwardComplaintActivity.this, getString(R.string.select_department));
                        return true;
                    }
                }
                return false;
            }
        });
        spinnerMember.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Position 0 clears the member id. Other rows need a department and a user type
                // before a name lookup in memberList sets selectedMemberId.
                if (i == 0) {
                    selectedMemberId = 0;
                } else if (selectedDeptId == 0) {
                    Toast.makeText(ManagerForwardComplaintActivity.this, "Please select department ", Toast.LENGTH_SHORT).show();
                } else {
                    if (!selectUserType.equals("")) {
                        String selectedMember = adapterView.getItemAtPosition(i).toString().trim();
                        for (int j = 0; j < memberList.size(); j++) {
                            if (selectedMember.equalsIgnoreCase(memberList.get(j).getName())) {
                                selectedMemberId = memberList.get(j).getId();
                                break;
                            }
                        }
                    } else {
                        Toast.makeText(ManagerForwardComplaintActivity.this, "Please select department ", Toast.LENGTH_SHORT).show();
                    }

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        autoSelectMember.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This only warns; the field stays usable, and isValidate still requires a member.
                if (selectedDeptId == 0 || selectUserType == null || selectUserType.equals("")) {
                    Toast.makeText(ManagerForwardComplaintActivity.this, "Please select department id and " + "user type", Toast.LENGTH_SHORT).show();
                }
            }
        });

        autoSelectMember.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // A picked suggestion is matched by name in memberList, and the first match wins.
                // Typed text that is never picked changes nothing, so selectedMemberId keeps its
                // last value.
                String selectedMember = adapterView.getItemAtPosition(i).toString().trim();
                for (int j = 0; j < memberList.size(); j++) {
                    if (selectedMember.equalsIgnoreCase(memberList.get(j).getName())) {
                        selectedMemberId = memberList.get(j).getId();
                        Log.d(TAG, "onItemSelected: selectedMemberId " + selectedMemberId);
                        break;
                    }
                }
            }
        });

    }

    /**
     * Checks run in a fixed order and stop at the first failure: department, user type, member,
     * then a non-blank reason. The first three show an alert, and the reason gets an inline error.
     * For example, with department 7 and a user type set but no member, only the member alert
     * appears and the reason is not checked.
     */
    private boolean isValidate() {
        if (selectedDeptId == 0) {
            Util.showAlert(ManagerForwardComplaintActivity.this, getString(R.string.select_department));
            return false;
        } else if (selectUserType == null || selectUserType.equals("")) {
            Util.showAlert(ManagerForwardComplaintActivity.this, getString(R.string.select_user_type));
            return false;
        } else if (selectedMemberId == 0) {
            Util.showAlert(ManagerForwardComplaintActivity.this, getString(R.string.please_select_member));
            return false;
        } else if (reasonET.getText().toString().trim().isEmpty()) {
            reasonET.setError("Please provide the Reason!");
            return false;
        } else {
            return true;
        }
    }

    private void getUserTypeAPI() {
        final ProgressDialog progressDialog = new ProgressDialog(ManagerForwardComplaintActivity.this);
        progressDialog.setMessage(getString(R.string.please_wait));
        progressDialog.setCancelable(false);
        progressDialog.show();

        multipartRequest = new VolleyMultipartRequest(Request.Method.POST, Const.USER_TYPE, new Response.Listener<NetworkResponse>() {
            @Override
            public void onResponse(NetworkResponse response) {
                // Dismissing before parsing means a malformed body, caught below, still leaves no
                // dialog on screen.
                String resultResponse = new String(response.data);
                progressDialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(resultResponse);
                    String status = jsonObject.getString("status");
                    // Status is compared as a string, so any value other than "1" or "0" shows
                    // nothing. A missing "status" key throws a JSONException that is only printed.
                    if (status.equals("1")) {
                        JSONArray dataJsonArray = jsonObject.getJSONArray("data");
                        // Status "1" with empty data shows the generic alert and leaves the user
                        // type spinner without entries.
                        if (dataJsonArray != null && dataJsonArray.length() > 0) {
                            for (int i = 0; i < dataJsonArray.length(); i++) {
                                JSONObject dataObject = dataJsonArray.getJSONObject(i);
                                String user_type = dataObject.getString("user_type");
                                String name = dataObject.getString("name");
                                // The UserType constructor takes the code first and the display
                                // name second.
                                UserType userType = new UserType(user_type, name);
                                userTypeList.add(userType);
                            }
                            setUserTypeSpinnerData();
                        } else {
                            Util.showAlert(ManagerForwardComplaintActivity.this, getString(R.string.pta));
                        }
                    } else if (status.equals("0")) {
                        String message = jsonObject.getString("message");
                        if (message != null) {
                            // The session-expired case is recognised by a substring of the server
                            // message, so any other wording falls through to the plain alert.
                            if (message.contains("Your session has expired")) {
                                Util.showSessionExpiredDialog(ManagerForwardComplaintActivity.this);
                            } else {
                                Util.showAlert(ManagerForwardComplaintActivity.this, message);
                            }
                        } else {
                            Util.showAlert(ManagerForwardComplaintActivity.this, getString(R.string.pta));
                        }
                        progressDialog.dismiss();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                Log.e(TAG, "onErrorResponse: " + error.getMessage());
                Util.showAlert(ManagerForwardComplaintActivity.this, getString(R.string.pta));
                progressDialog.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                String token = Prefrence.getToken(ManagerForwardComplaintActivity.this);
                params.put("token", token);
                return params;
            }

        };
        // Each attempt times out after 50000 ms. retry rethrows the error, so Volley makes no
        // second attempt and the failure goes straight to the error listener.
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
     * Also called from the department spinner's touch guard to retry loading.
     */
    private void getDepartmentListAPI() {
        final ProgressDialog progressDialog = new ProgressDialog(ManagerForwardComplaintActivity.this);
        progressDialog.setMessage(getString(R.string.please_wait));
        progressDialog.setCancelable(false);
        progressDialog.show();
        multipartRequest = new VolleyMultipartRequest(Request.Method.POST, Const.DEPARTMENT_LIST_API, new Response.Listener<NetworkResponse>() {
            @Override
            public void onResponse(NetworkResponse response) {
                String resultResponse = new String(response.data);
                Log.e(TAG, "getDepartmentListAPI API: http://api.example/api/get-department");
                Log.e(TAG, "getDepartmentListAPI Response: " + resultResponse);
                progressDialog.dismiss();

                try {
                    // The list is cleared before parsing, even when the response turns out to be
                    // an error. An error response therefore leaves it empty, and the touch guards
                    // then block the member and user type spinners.
                    if (departmentList != null) {
                        departmentList.clear();
                    }
                    JSONObject jsonObject = new JSONObject(resultResponse);
                    String status = jsonObject.getString("status");
                    if (status.equals("1")) {
                        JSONArray dataJsonArray = jsonObject.getJSONArray("data");
                        if (dataJsonArray != null && dataJsonArray.length() > 0) {
                            for (int i = 0; i < dataJsonArray.length(); i++) {
                                JSONObject dataObject = dataJsonArray.getJSONObject(i);
                                int id = dataObject.getInt("id");
                                String deptName = dataObject.getString("name");
                                DeptMemberData deptMemberData = new DeptMemberData(deptName, id);
                                departmentList.add(deptMemberData);
                            }
                            // Adapters are built only for non-empty data; an empty array shows the
                            // generic alert.
                            setDepartmentSpinnerData();
                        } else {
                            Util.showAlert(ManagerForwardComplaintActivity.this, getString(R.string.pta));
                        }
                    } else if (status.equals("0")) {
                        String message = jsonObject.getString("message");
                        if (message != null) {
                            if (message.contains("Your session has expired")) {
                                Util.showSessionExpiredDialog(ManagerForwardComplaintActivity.this);
                            } else {
                                Util.showAlert(ManagerForwardComplaintActivity.this, message);
                            }
                        } else {
                            Util.showAlert(ManagerForwardComplaintActivity.this, getString(R.string.pta));
                        }
                        progressDialog.dismiss();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                Log.e(TAG, "onErrorResponse: " + error.getMessage());
                Util.showAlert(ManagerForwardComplaintActivity.this, getString(R.string.pta));
                progressDialog.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                String token = Prefrence.getToken(ManagerForwardComplaintActivity.this);
                params.put("token", token);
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

    /**
     * Reached only from submit, after isValidate passed and a connection was detected.
     */
    private void forwardComplaintToOtherDeptAPI() {
        final ProgressDialog progressDialog = new ProgressDialog(ManagerForwardComplaintActivity.this);
        progressDialog.setMessage(getString(R.string.please_wait));
        progressDialog.setCancelable(false);
        progressDialog.show();
        multipartRequest = new VolleyMultipartRequest(Request.Method.POST, Const.FORWARD_COMPLAIN_API, new Response.Listener<NetworkResponse>() {
            @Override
            public void onResponse(NetworkResponse response) {
                String resultResponse = new String(response.data);
                Log.e(TAG, "forwardComplaintToOtherDeptAPI API: http://api.example/api/members-list");
                Log.e(TAG, "forwardComplaintToOtherDeptAPI Response: " + resultResponse);
                progressDialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(resultResponse);
                    String status = jsonObject.getString("status");
                    // On success a non-cancelable dialog shows the server message, and the OK
                    // button is the only way out.
                    if (status.equals("1")) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(ManagerForwardComplaintActivity.this);
                        builder.setMessage(jsonObject.getString("message"));
                        builder.setCancelable(false);
                        builder.setPositiveButton(
                                getResources().getString(R.string.Ok),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Returns to the complaint list, marked as coming from a forward
                                        dialog.dismiss();
                                        Intent intent = new Intent(ManagerForwardComplaintActivity.this, ManagerComplaintListActivity.class);
                                        intent.putExtra("From", "FORWARD");
                                        startActivity(intent);
                                        // Uses the back-style transition, matching a return to the
                                        // list rather than a forward move.
                                        overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
                                        finish();
                                    }
                                });
                        builder.show();
                    } else if (status.equals("0")) {
                        String message = jsonObject.getString("message");
                        if (message != null) {
                            if (message.contains("Your session has expired")) {
                                Util.showSessionExpiredDialog(ManagerForwardComplaintActivity.this);
                            } else {
                                Util.showAlert(ManagerForwardComplaintActivity.this, message);
                            }
                        } else {
                            Util.showAlert(ManagerForwardComplaintActivity.this, "There is some connectivity error. Please try again.");
                        }
                        progressDialog.dismiss();
                    }
                } catch (JSONException e) {
                    Log.d(TAG, "onResponse: " + e.getMessage());
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                Log.d(TAG, "onErrorResponse: " + error.getMessage());
                Log.e(TAG, "forwardComplaintToOtherDeptAPI onErrorResponse: " + error.getMessage());
                Util.showAlert(ManagerForwardComplaintActivity.this, getString(R.string.pta));
                progressDialog.dismiss();
            }
        }) {
            // Values are read when Volley builds the body: the trimmed reason text,
            // selectedMemberId and complaintId. For example, complaint 42 and member 15 send
            // complaint_no "42" and id "15"; the member goes under the key "id".
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                String token = Prefrence.getToken(ManagerForwardComplaintActivity.this);
                params.put("complaint_no", String.valueOf(complaintId));
                params.put("id", String.valueOf(selectedMemberId));
                params.put("comment", reasonET.getText().toString().trim());
                Log.d(TAG, "getParams: " + params);
                // token is added after logging so it never reaches the log
                params.put("token", token);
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

    /**
     * Member names are sorted in case-sensitive String order, so uppercase sorts before lowercase;
     * for example "alpha" and "Beta" become "Beta", "alpha".
     */
    private void setMemberSpinnerData() {
        List<String> spinnerName = new ArrayList<>();
        if (memberList.size() > 0) {
            for (int i = 0; i < memberList.size(); i++) {
                spinnerName.add(memberList.get(i).getName());
            }
        }
        Collections.sort(spinnerName);
        // The spinner adapter is replaced only for a non-empty list, so an empty response leaves
        // the spinner's previous names. The autocomplete below always gets a fresh adapter, which
        // may be empty.
        if (spinnerName.size() > 0) {
            spinnerMember.setAdapter(null);
            ArrayAdapter spinnerAdapter = new ArrayAdapter(ManagerForwardComplaintActivity.this, android.R.layout.simple_list_item_1, spinnerName);
            spinnerMember.setAdapter(spinnerAdapter);
        }
        // for autoselectTextView
        ArrayAdapter<String> memberAdapter = new ArrayAdapter<>(ManagerForwardComplaintActivity.this, android.R.layout.select_dialog_item, spinnerName);
        // Threshold 1 shows suggestions after one typed character, and showDropDown opens the list
        // at once without typing.
        autoSelectMember.setThreshold(1);
        autoSelectMember.setAdapter(memberAdapter);
        autoSelectMember.showDropDown();

    }

    private void setDepartmentSpinnerData() {
        List<String> deptName = new ArrayList<>();
        // The user type spinner is enabled as soon as any department response is parsed, even if
        // it held no departments.
        spinerUserType.setEnabled(true);
        if (departmentList.size() > 0) {
            for (int i = 0; i < departmentList.size(); i++) {
                deptMap.put(departmentList.get(i).getId(), departmentList.get(i).getName());
                deptName.add(departmentList.get(i).getName());
            }

        }
        // Names are sorted without a placeholder row; the spinner and the autocomplete get
        // separate adapters over the same sorted list.
        Collections.sort(deptName);
        if (deptName.size() > 0) {
            ArrayAdapter spinnerAdapter = new ArrayAdapter(ManagerForwardComplaintActivity.this, android.R.layout.simple_list_item_1, deptName);
            spinnerDepartment.setAdapter(spinnerAdapter);
            // for autoSelectTextView
            ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(ManagerForwardComplaintActivity.this, android.R.layout.select_dialog_item, deptName);
            autoSelectDepartment.setThreshold(1);
            autoSelectDepartment.setAdapter(arrayAdapter);
            // Non-officers see the suggestion list open at once. Officers do not, because their
            // department is filled in below.
            if (!Prefrence.getUser_Type(this).equalsIgnoreCase("officer")) {
                autoSelectDepartment.showDropDown();
            }

            // an officer is locked to the saved department
            if (Prefrence.getUser_Type(ManagerForwardComplaintActivity.this).equalsIgnoreCase("officer")) {
                for (int i = 0; i < departmentList.size(); i++) {
                    // The id is turned into a string to compare with savedDeptId; id 7 becomes
                    // "7", matches a saved "7", and selectedDeptId is parsed back to 7. setText
                    // does not fire the item-click listener, so the member fetch waits for the
                    // user type listener, which then sees the nonzero id.
                    String id = departmentList.get(i).getId() + "";
                    Log.d(TAG, "setDepartmentSpinnerData: " + savedDeptId);
                    if (savedDeptId != null) {
                        if (id.equals(savedDeptId)) {
                            String name = departmentList.get(i).getName();
                            Log.d(TAG, "departname: " + name);
                            autoSelectDepartment.setText(name);
                            autoSelectDepartment.setEnabled(false);
                            selectedDeptId = Integer.parseInt(savedDeptId);
                            Log.d(TAG, "setDepartmentSpinnerData: selectedDeptId" + selectedDeptId);
                            break;
                        }
                    }
                }
            }
        }

    }

    /**
     * The placeholder goes at index 0 only when at least one type exists, so spinner row i stands
     * for userTypeList entry i-1. With two types the rows are placeholder, first, second.
     */
    private void setUserTypeSpinnerData() {
        List<String> userTypeName = new ArrayList<>();
        if (userTypeList.size() > 0) {
            userTypeName.add("Select User type");
            for (int i = 0; i < userTypeList.size(); i++) {
                userTypeName.add(userTypeList.get(i).getName());
            }
        }
        if (userTypeList.size() > 0) {
            ArrayAdapter spinnerAdapter = new ArrayAdapter(ManagerForwardComplaintActivity.this, android.R.layout.simple_list_item_1, userTypeName);
            spinerUserType.setAdapter(spinnerAdapter);
        }
    }

    /**
     * Posts the current selectedDeptId and selectUserType, read when the body is built. Unlike the
     * other fetches, it dismisses its dialog only after the member controls are rebuilt.
     */
    private void getMembersListAPI() {
        final ProgressDialog progressDialog = new ProgressDialog(ManagerForwardComplaintActivity.this);
        progressDialog.setMessage(getString(R.string.please_wait));
        progressDialog.setCancelable(false);
        progressDialog.show();
        multipartRequest = new VolleyMultipartRequest(Request.Method.POST, Const.MEMBER_LIST_API, new Response.Listener<NetworkResponse>() {
            @Override
            public void onResponse(NetworkResponse response) {
                String resultResponse = new String(response.data);
                Log.e(TAG, "getMembersListAPI API: http://api.example/api/members-list");
                Log.e(TAG, "getMembersListAPI Response: " + resultResponse);
                // Cleared before parsing, so each response replaces the previous department's
                // members.
                if (memberList != null) {
                    memberList.clear();
                }

                try {
                    JSONObject jsonObject = new JSONObject(resultResponse);
                    String status = jsonObject.getString("status");
                    if (status.equals("1")) {
                        JSONArray dataJsonArray = jsonObject.getJSONArray("data");
                        if (dataJsonArray != null && dataJsonArray.length() > 0) {
                            for (int i = 0; i < dataJsonArray.length(); i++) {
                                JSONObject dataObject = dataJsonArray.getJSONObject(i);
                                int id = dataObject.getInt("id");
                                String name = dataObject.getString("name");
                                DeptMemberData deptMemberData = new DeptMemberData(name, id);
                                memberList.add(deptMemberData);
                            }
                        }
                    } else if (status.equals("0")) {
                        String message = jsonObject.getString("message");
                        if (message != null) {
                            if (message.contains("Your session has expired")) {
                                Util.showSessionExpiredDialog(ManagerForwardComplaintActivity.this);
                            } else {
                                Util.showAlert(ManagerForwardComplaintActivity.this, message);
                            }
                        } else {
                            Util.showAlert(ManagerForwardComplaintActivity.this, getString(R.string.pta));
                        }
                    }
                    // Runs for any parsed status, so a "0" response or empty data still rebuilds
                    // the member controls from the emptied list.
                    setMemberSpinnerData();
                    progressDialog.dismiss();
                } catch (JSONException e) {
                    // On a parse error the dialog is dismissed here and the member controls are
                    // left unchanged.
                    progressDialog.dismiss();
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                Log.e(TAG, "onErrorResponse: " + error.getMessage());
                Util.showAlert(ManagerForwardComplaintActivity.this, getString(R.string.pta));
                progressDialog.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                String token = Prefrence.getToken(ManagerForwardComplaintActivity.this);
                // The department id goes as a decimal string (7 becomes "7") and user_type as the
                // stored code.
                params.put("department", String.valueOf(selectedDeptId));
                params.put("user_type", selectUserType);
                Log.d(TAG, "getParams: " + params);
                // token is added after logging so it never reaches the log
                params.put("token", token);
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

    /**
     * Reads the complaint number and the internal flag, defaulting to 0 and false when the extras
     * are absent.
     */
    private void getIntents() {
        if (getIntent() != null) {
            complaintId = getIntent().getIntExtra("complaint_id", 0);
            isInternal = getIntent().getBooleanExtra("isInternal", false);
        }
    }
}
