/*
 * Runs the second step of phone sign-in. On opening, and again on each tap of resend, a
 * GetOtpAsyncTask is started with Const.OTP_API and the phone number, and that task fills the
 * public otp, token and isRegistered fields from the reply. Verify compares the typed code with
 * otp, so it can only succeed after a reply has arrived. On a match the number is saved as a
 * non-manager's, and this screen is replaced by HomeActivity or by RegistrationActivity, which is
 * handed the number again.
 */
package com.belritra.cctv.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.belritra.cctv.Async.GetOtpAsyncTask;
import com.belritra.cctv.R;
import com.belritra.cctv.Utility.Const;
import com.belritra.cctv.Utility.Prefrence;

/**
 * Asks the portal to send an OTP to the phone number it is given ("PHONE_NUMBER") and checks the
 * OTP typed in: a registered user is signed in and goes home, a new one goes on to register.
 */
public class OtpActivity extends AppCompatActivity {

    // Set by GetOtpAsyncTask from the portal's reply.
    public String otp;
    public String token;
    public boolean isRegistered;

    String phoneNumber;
    EditText otpEdit;
    ImageView resendSMS;
    TextView otpTimer, msg;
    Button verifyButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The locale has to be applied before setContentView, so the layout's strings load in the
        // chosen language.
        ProfileActivity.setLocale(this, Prefrence.getLang(this));
        setContentView(R.layout.activity_otp);
        initViews();
        phoneNumber = getIntent().getStringExtra("PHONE_NUMBER");
        new GetOtpAsyncTask(this, resendSMS, otpTimer, verifyButton, msg).execute(Const.OTP_API, phoneNumber);

        resendSMS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap starts a fresh task on this same activity, and its reply sets otp
                // again.
                new GetOtpAsyncTask(OtpActivity.this, resendSMS, otpTimer, verifyButton, msg).execute(Const.OTP_API, phoneNumber);
            }
        });

        verifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null otp means no reply has set it yet, so every entry is rejected. The typed
                // text is trimmed, so "1234 " matches "1234".
                if (otp == null || !otp.equals(otpEdit.getText().toString().trim())) {
                    otpEdit.requestFocus();
                    otpEdit.setError(getString(R.string.wrong_otp));
                    return;
                }
                // A verified citizen is always stored as a non-manager here, and that flag decides
                // which home screen UserLoginActivity opens later.
                Prefrence.setIsManager(OtpActivity.this, false);
                Prefrence.setMobileNumber(OtpActivity.this, phoneNumber);
                Intent intent;
                if (isRegistered) {
                    // Only a known user is marked registered here. A new user goes on to
                    // registration without this flag being set.
                    Prefrence.setIsRegister(OtpActivity.this, true);
                    intent = new Intent(OtpActivity.this, HomeActivity.class);
                } else {
                    intent = new Intent(OtpActivity.this, RegistrationActivity.class);
                    intent.putExtra("PHONE_NUMBER", phoneNumber);
                }
                startActivity(intent);
                // Finishing takes the OTP screen off the back stack, so Back cannot return to it
                // after sign-in.
                finish();
            }
        });
    }

    private void initViews() {
        otpEdit = findViewById(R.id.otp_edit);
        resendSMS = findViewById(R.id.resend_sms);
        otpTimer = findViewById(R.id.otp_timer);
        msg = findViewById(R.id.otp_msg);
        verifyButton = findViewById(R.id.verify);
    }
}
