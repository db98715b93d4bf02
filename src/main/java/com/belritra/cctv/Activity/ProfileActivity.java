/*
 * Shows the stored user details from Prefrence and a two-entry language list (English, Hindi)
 * through LanguageAdapter. The detail fields can be edited only when the user is a manager. Save
 * reads the stored language again and applies it. A manager's edited details are then sent by
 * UpdateMangerInfo to Const.API_UPDATE_PERSONAL_INFO. Anyone else is sent to HomeActivity in a
 * fresh task. setLocale is static and is also called by other activities before they inflate their
 * layouts.
 */
package com.belritra.cctv.Activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belritra.cctv.Adapter.LanguageAdapter;
import com.belritra.cctv.OfficersActivities.UpdateMangerInfo;
import com.belritra.cctv.R;
import com.belritra.cctv.Utility.Const;
import com.belritra.cctv.Utility.Prefrence;
import com.belritra.cctv.model.LanguageData;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The signed-in user's details and the app language. Save applies the chosen language; an officer's
 * save also sends the edited details through UpdateMangerInfo.
 */
public class ProfileActivity extends AppCompatActivity {

    Toolbar toolbar;
    EditText name, mobile, email, city;
    RecyclerView languageList;
    AppCompatButton save;

    /**
     * Applies the language code (e.g. "en", "hi") to the context's resources; call it before
     * setContentView. An empty code keeps the device language.
     */
    public static void setLocale(Context context, String lang) {
        // A null code is treated like an empty one: nothing in the resources changes.
        if (lang == null || lang.isEmpty())
            return;
        Locale locale = new Locale(lang);
        // Setting the JVM default as well makes Locale.getDefault() follow the app language, for
        // example in SendComplaintActivity's Geocoder.
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(locale);
        // This changes the configuration of these resources in place. Views that are already
        // inflated keep their old text, which is why the call must come before setContentView.
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLocale(this, Prefrence.getLang(this));
        setContentView(R.layout.activity_profile);
        initViews();
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.user_profile));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // The flag is read once, so the edit rights and the kind of save stay fixed for as long as
        // this screen lives.
        final boolean isManager = Prefrence.isManager(this);
        name.setText(Prefrence.getUsername(this));
        mobile.setText(Prefrence.getMobileNumber(this));
        email.setText(Prefrence.getEmail(this));
        city.setText(Prefrence.getCity(this));
        // Non-managers see their details read-only, and only a manager's save sends them anywhere.
        name.setEnabled(isManager);
        mobile.setEnabled(isManager);
        email.setEnabled(isManager);
        city.setEnabled(isManager);

        ArrayList<LanguageData> languages = new ArrayList<>();
        languages.add(new LanguageData("English", "English", "en"));
        languages.add(new LanguageData("Hindi", "हिन्दी", "hi"));
        languageList.setLayoutManager(new LinearLayoutManager(this));
        languageList.setAdapter(new LanguageAdapter(this, languages, "profile"));

        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The language is read from Prefrence at the moment of the tap rather than kept in
                // a field, so whatever is stored then is what gets applied.
                setLocale(ProfileActivity.this, Prefrence.getLang(ProfileActivity.this));
                if (isManager) {
                    // After the endpoint, the trimmed values go in the order name, mobile, email,
                    // city.
                    new UpdateMangerInfo(ProfileActivity.this).execute(Const.API_UPDATE_PERSONAL_INFO,
                            name.getText().toString().trim(), mobile.getText().toString().trim(),
                            email.getText().toString().trim(), city.getText().toString().trim());
                } else {
                    Intent intent = new Intent(ProfileActivity.this, HomeActivity.class);
                    // CLEAR_TASK together with NEW_TASK drops every activity in the task. Screens
                    // are therefore created anew, and those that call setLocale in onCreate pick
                    // up the new language.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    finish();
                }
            }
        });
    }

    private void initViews() {
        toolbar = findViewById(R.id.toolbar);
        name = findViewById(R.id.profile_name);
        mobile = findViewById(R.id.profile_mobile);
        email = findViewById(R.id.profile_email);
        city = findViewById(R.id.profile_city);
        languageList = findViewById(R.id.language_list);
        save = findViewById(R.id.save);
    }
}
