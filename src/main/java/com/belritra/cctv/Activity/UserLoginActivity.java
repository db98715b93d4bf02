/*
 * Entry screen for sign-in. It first fills in a missing language from the device. When the user is
 * stored as registered, it goes straight to ManagerHomeActivity or HomeActivity and finishes
 * before any layout is inflated. Otherwise, a valid number opens OtpActivity with the
 * "PHONE_NUMBER" extra, and the officer link opens ManagerLoginActivity; both leave this screen on
 * the back stack.
 */
package com.belritra.cctv.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;

import com.belritra.cctv.OfficersActivities.ManagerHomeActivity;
import com.belritra.cctv.OfficersActivities.ManagerLoginActivity;
import com.belritra.cctv.R;
import com.belritra.cctv.Utility.Prefrence;

import java.util.Locale;

/**
 * Launcher: a citizen types a 10-digit phone number and goes on to OtpActivity; officers go on to
 * ManagerLoginActivity. Someone already signed in goes straight to their home screen.
 */
public class UserLoginActivity extends AppCompatActivity {

    EditText phoneNumber;
    AppCompatButton sendOtp;
    TextView officerLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Until a language is chosen in the profile, the device's language is the app's.
        if (Prefrence.getLang(this).isEmpty()) {
            // getLanguage gives the bare language code, such as "en" or "hi", which is the form
            // setLocale takes.
            Prefrence.setLang(this, Locale.getDefault().getLanguage());
        }
        // A registered user never sees this screen. The stored manager flag decides which home
        // screen opens.
        if (Prefrence.getIsRegister(this)) {
            if (Prefrence.isManager(this)) {
                startActivity(new Intent(this, ManagerHomeActivity.class));
            } else {
                startActivity(new Intent(this, HomeActivity.class));
            }
            finish();
            return;
        }
        // This comes after the early return, since a screen that is skipped has no layout to
        // translate.
        ProfileActivity.setLocale(this, Prefrence.getLang(this));
        setContentView(R.layout.activity_user_login);
        initViews();

        sendOtp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String number = phoneNumber.getText().toString().trim();
                // Requires exactly ten ASCII digits after trimming. " 9876543210 " passes, while
                // "+919876543210" and "98765 43210" fail.
                if (number.matches("[0-9]{10}")) {
                    Intent intent = new Intent(UserLoginActivity.this, OtpActivity.class);
                    intent.putExtra("PHONE_NUMBER", number);
                    startActivity(intent);
                } else {
                    phoneNumber.requestFocus();
                    phoneNumber.setError(getString(R.string.invalid_mobile_no));
                }
            }
        });

        officerLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(UserLoginActivity.this, ManagerLoginActivity.class));
            }
        });
    }

    private void initViews() {
        phoneNumber = findViewById(R.id.phone_number);
        sendOtp = findViewById(R.id.send_otp);
        officerLogin = findViewById(R.id.officer_login);
    }
}
