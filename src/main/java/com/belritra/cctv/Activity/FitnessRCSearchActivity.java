/*
 * Lets the user type a vehicle registration number and starts a remote lookup for it. onCreate
 * binds the views, sets up the toolbar and a connection checker, and then gives the search card a
 * click handler. The handler checks connectivity, then validates the input. Input that passes goes
 * to GetRCDetailsAsync along with the details endpoint, which is the base URL joined with a string
 * resource. The back key and the toolbar home arrow both go through goToActivity, so leaving this
 * screen always restarts HomeActivity in a cleared task.
 */
package com.belritra.cctv.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import com.belritra.cctv.Async.GetRCDetailsAsync;
import com.belritra.cctv.Connection.ConnectionDetector;
import com.belritra.cctv.Utility.Const;
import com.belritra.cctv.R;

public class FitnessRCSearchActivity extends AppCompatActivity {
    Toolbar toolbar;
    EditText RCNumber;
    CardView searchRC;
    private ConnectionDetector detector;
    String rcNo;
    String callFrom;
    String backHandle;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fitness_rcsearch);
        initViews();
        setupToolbar("Search Vehicle Details");
        detector= new ConnectionDetector(this);
        searchRC.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The keyboard is closed before any check, so it goes away on every tap whatever
                // the outcome.
                hideKeyboard(RCNumber);
                if (detector.isConnectingToInternet()){
                    // Checks run in order: empty or only spaces, then length of at least four, then
                    // not all digits and not all letters; only input that passes all three is sent.
                    if (RCNumber.getText().toString().trim().length()==0) {
                        RCNumber.setError(getString(R.string.reg_no_empty));
                    } else if (RCNumber.getText().toString().length()>3){
                        // With "1234" the digits pattern matches and it is rejected, and with
                        // "ABCD" the letters pattern matches and it is rejected. "MH12AB1234"
                        // matches neither and is sent; the starred pattern could match empty text,
                        // but the branches above have already ruled that out.
                        if (RCNumber.getText().toString().matches("^[0-9]*$") || RCNumber.getText().toString().matches("[a-zA-Z]+")) {
                                RCNumber.requestFocus();
                                RCNumber.setError(getString(R.string.valid_rc_no));
                            } else {
                                rcNo = RCNumber.getText().toString();
                                String s= rcNo.substring(0, rcNo.length() - 4);
                                String  lastString = rcNo.substring(rcNo.length() - 4);
                            // The request carries the trimmed text, while the length test above
                            // measured the text with its spaces.
                            new GetRCDetailsAsync(FitnessRCSearchActivity.this).execute(Const.BASE_URL_API+getString(R.string.RC_DETAILS), RCNumber.getText().toString().trim());
                            }
                    }else {
                        // Reached for non-blank input whose length, spaces included, is one to
                        // three characters.
                        RCNumber.requestFocus();
                        RCNumber.setError(getString(R.string.reg_no_validite));
                    }

            }else {
                    Toast.makeText(FitnessRCSearchActivity.this, getResources().getString(R.string.con_fail), Toast.LENGTH_SHORT).show();

                }

            }
        });
    }
    private void hideKeyboard(EditText editText) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }
    private void initViews(){
        toolbar = findViewById(R.id.toolbar);
        RCNumber = findViewById(R.id.rc_edit);
        searchRC = findViewById(R.id.search_rc);


    }
    private void setupToolbar(String title) {
        setSupportActionBar(toolbar);
        // setSupportActionBar has just installed the toolbar, so the action bar is present for
        // these calls.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        setTitleColor(getResources().getColor(R.color.white));
        setTitle(title);
    }
    @Override
    public void onBackPressed() {
        goToActivity(HomeActivity.class);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home arrow leads anywhere, yet true is returned for every item, so each
        // selection counts as handled.
        if (item.getItemId() == android.R.id.home) {
            goToActivity(HomeActivity.class);
        }
        return true;
    }
    /**
     * CLEAR_TASK together with NEW_TASK empties the current task before the target starts, so back
     * from there cannot return here. finish then closes this instance, and the transition override
     * plays the back animation.
     */
    private void goToActivity(Class activityClass) {
        Intent intent = new Intent(this, activityClass);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
        finish();
    }
}
