/*
 * Registers a new user from a name, an email and a district chosen from the local database, using
 * a phone number supplied by the launching intent. The city spinner is backed by three parallel
 * lists: English names, Hindi names and ids. Each list starts with a placeholder at index 0, so
 * any spinner position indexes all three lists alike. Continue validates name, email and city in
 * that order, then posts to the register endpoint. On success the returned token and profile are
 * saved to preferences and HomeActivity opens.
 */
package com.belritra.cctv.Activity;

import com.belritra.cctv.Utility.Const;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;

import com.belritra.cctv.Database.Database;
import com.belritra.cctv.R;
import com.belritra.cctv.Utility.AppController;
import com.belritra.cctv.Utility.CommonUtilities;
import com.belritra.cctv.Utility.Prefrence;
import com.belritra.cctv.Utility.Util;
import com.belritra.cctv.Utility.VolleyMultipartRequest;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistrationActivity extends AppCompatActivity {

    EditText  name;
    EditText email;
    String phoneNumber;
    private TextView statusTxt;
    private EditText referenceNumber;
    AppCompatButton continueButton;
    ArrayList<HashMap<String, String>> cityList;
    /**
     * city, cityHindi and cityId stay aligned by index. Position p in the spinner maps to row p-1
     * of cityList.
     */
    List<String> city = new ArrayList<>();
    List<String> cityHindi = new ArrayList<>();
    List<String> cityId = new ArrayList<>();
    Spinner citySpinner;
    /**
     * Stays null until a position other than 0 is chosen, and the null value is what triggers the
     * "Please select city" dialog.
     */
    String cityValue;
    String cityIDValue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The locale is applied before setContentView so the layout and strings load in the saved
        // language.
        if (Prefrence.getLang(this) != null) {
            ProfileActivity.setLocale(this, Prefrence.getLang(this));
        }
        setContentView(R.layout.activity_registration);
        initViews();

        if (getIntent() != null) {
            phoneNumber = getIntent().getStringExtra("PHONE_NUMBER");
        }
        // The phone number from the intent is shown in the reference field. The text watcher is
        // attached later, so this initial fill does not trigger it.
        referenceNumber.setText(phoneNumber);

        Database db = new Database(RegistrationActivity.this);
        cityList = db.getActiveStateList();
        // When the database returns no rows, all three lists stay empty. The spinner then has no
        // items and cityValue stays null.
        if (cityList != null && cityList.size() > 0) {
            city.clear();
            city.add(getResources().getString(R.string.select_district));
            cityHindi.clear();
            cityHindi.add(getResources().getString(R.string.select_district));
            cityId.clear();
            // The placeholder id "-1" keeps cityId aligned with the placeholder labels at index 0.
            cityId.add("-1");
            for (int i = 0; i < cityList.size(); i++) {
                city.add(cityList.get(i).get("city"));
                cityId.add(cityList.get(i).get("city_id"));
                cityHindi.add(cityList.get(i).get("city_hindi"));
            }
        }
        // Only the language code "en" (any case) shows English names; every other code shows the
        // Hindi list. Either way the selection stores the English name and id.
        if (Prefrence.getLang(RegistrationActivity.this).equalsIgnoreCase("en")) {
            ArrayAdapter<String> stateAdapter = new ArrayAdapter<>(RegistrationActivity.this,
                    R.layout.spinner_item1, city);
            stateAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            citySpinner.setAdapter(stateAdapter);
        } else {
            ArrayAdapter<String> stateAdapter = new ArrayAdapter<>(RegistrationActivity.this,
                    R.layout.spinner_item1, cityHindi);
            stateAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            citySpinner.setAdapter(stateAdapter);
        }

        citySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the placeholder and is ignored. For example, position 2 stores
                // city.get(2) and cityId.get(2), which come from cityList row 1.
                if (position != 0) {
                    cityValue = city.get(position);
                    cityIDValue = cityId.get(position);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The name is trimmed for validation, but the untrimmed text is what gets sent and
                // saved.
                if (name.getText() != null && !name.getText().toString().isEmpty() && isValidName(name.getText().toString().trim())) {
                    if (email.getText() != null && !email.getText().toString().isEmpty() && isValidEmail(email.getText().toString().trim())) {

                        if (cityValue != null) {
                            // Passes null as the OTP. The request body takes the city from the
                            // cityValue field.
                            registerApi(RegistrationActivity.this, phoneNumber, name.getText().toString(), email.getText().toString(), null, cityValue);

                        } else {
                            CommonUtilities.showDialog(RegistrationActivity.this, "Please select city");

                        }
                    } else {
                        CommonUtilities.showDialog(RegistrationActivity.this, getResources().getString(R.string.blank_email));
                    }
                } else {
                    CommonUtilities.showDialog(RegistrationActivity.this, getResources().getString(R.string.blank_name));
                }
            }
        });

        referenceNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Keeps focus on the reference field at every edit.
                RegistrationActivity.this.referenceNumber.requestFocus();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.e("onTextChanged: ", String.valueOf(start));
                // start 9 with before 0 means a character was inserted at index 9. Typing the
                // tenth digit of a ten-digit number at the end therefore hides the keyboard.
                if (start == 9 && before == 0) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(referenceNumber.getWindowToken(), 0);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private boolean isValidEmail(String email) {
        Pattern pattern = Pattern.compile("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$");
        return pattern.matcher(email).matches();
    }

    private boolean isValidName(String name) {
        // Callers pass trimmed text, so "  Al  " becomes "Al" and fails this length check.
        if (name.length() < 3) {
            return false;
        }
        // Only ASCII letters and spaces are allowed. "Ann Lee" passes, while "O'Neil" and "Anna2"
        // fail.
        Pattern pattern = Pattern.compile("^[a-zA-Z ]+$");
        return pattern.matcher(name).matches();
    }

    private void initViews() {
        name = findViewById(R.id.name);
        email = findViewById(R.id.phone_number);
        referenceNumber = findViewById(R.id.reference_number);
        statusTxt = findViewById(R.id.status_txt);
        continueButton = findViewById(R.id._continue);
        citySpinner = findViewById(R.id.city_spinner);
    }

    /**
     * Shows statusTxt, colored green when n is 1 and red for any other value.
     */
    public void changeStatus(String status, int n) {
        statusTxt.setVisibility(View.VISIBLE);
        if (n == 1) {
            statusTxt.setTextColor(ContextCompat.getColor(this, android.R.color.holo_green_light));
            statusTxt.setText(status);
        } else {
            statusTxt.setTextColor(ContextCompat.getColor(this, android.R.color.holo_red_light));
            statusTxt.setText(status);
        }
    }

    public void registerApi(final Context context, final String phoneNumber,
                            final String name, final String email, final String otpNumber, final String city) {

        final ProgressDialog pDialog = new ProgressDialog(context);
        pDialog.setMessage(context.getString(R.string.please_wait));
        pDialog.setCancelable(false);
        // The dialog is shown only when the activity is not finishing, because showing it on a
        // finishing window can throw.
        if (!isFinishing()) {
            pDialog.show();
        }

        VolleyMultipartRequest multipartRequest = new VolleyMultipartRequest(Request.Method.POST, Const.REGISTER_API, new Response.Listener<NetworkResponse>() {
            @Override
            public void onResponse(NetworkResponse response) {
                String response_str = new String(response.data);
                try {
                    JSONObject object = new JSONObject(response_str);
                    // Only a "status" of "1" counts as success. Any other status produces the
                    // generic alert, and a body without "status" or "data.token" reaches the catch
                    // block.
                    if (object.getString("status").equals("1")) {
                        String token = object.getJSONObject("data").getString("token");
                        // The token is saved together with the registered flag and the profile, so
                        // later requests can read it from preferences.
                        Prefrence.setToken(context, token);
                        Prefrence.setIsRegister(context, true);
                        Prefrence.setUsername(context, name);
                        Prefrence.setEmail(context, email);
                        Prefrence.setMobileNumber(context, RegistrationActivity.this.phoneNumber);
                        Prefrence.setCity(context, cityValue);
                        // The district name preference receives the selected city id, not the city
                        // name.
                        Prefrence.setDistrictName(context, cityIDValue);
                        pDialog.dismiss();
                        Intent intent = new Intent(RegistrationActivity.this, HomeActivity.class);
                        intent.putExtra("phoneNumber", RegistrationActivity.this.phoneNumber);
                        intent.putExtra("name", name);
                        intent.putExtra("email", email);
                        // "refered_by" carries the current text of the reference field, which may
                        // have been edited after it was prefilled with the phone number.
                        intent.putExtra("refered_by", referenceNumber.getText().toString());
                        startActivity(intent);
                        // Finishing removes registration from the back stack, so Back from
                        // HomeActivity does not return here.
                        finish();
                    } else {
                        pDialog.dismiss();
                        Util.showAlert(context, context.getString(R.string.pta));

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    pDialog.dismiss();
                    Util.showAlert(context, context.getString(R.string.pta));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                pDialog.dismiss();
                // The error's own localized message is shown here, unlike the parsing failures,
                // which use the generic pta string.
                Util.showAlert(context, error.getLocalizedMessage());


            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> rParams = new HashMap<>();
                rParams.put("phone_number", phoneNumber);
                rParams.put("username", name);
                rParams.put("email_id", email);
                rParams.put("city", cityValue);
                Log.e("ParamsRegister", "getParams: " + rParams.toString());
                return rParams;
            }
        };

        // The 50 s timeout and the retry() that rethrows mean failures are passed to the error
        // listener rather than retried.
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
        // Add the request to the RequestQueue.
        AppController.getInstance().addToRequestQueue(multipartRequest);

    }

}
