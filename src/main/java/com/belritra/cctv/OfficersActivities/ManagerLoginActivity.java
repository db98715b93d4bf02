/*
 * Officer sign-in screen. It checks that both fields are filled, then passes the login URL, e-mail
 * and password to LoginAsyncTask, and the forgot-password link replaces this screen with its own.
 */
package com.belritra.cctv.OfficersActivities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.belritra.cctv.Async.LoginAsyncTask;
import com.belritra.cctv.R;
import com.belritra.cctv.Utility.Const;
import com.belritra.cctv.Utility.Util;

/**
 * Officer sign-in: e-mail and password are sent by LoginAsyncTask, which opens the officer home.
 */
public class ManagerLoginActivity extends AppCompatActivity {

    Button loginButton;
    EditText emailTxt, password;
    TextView forgotPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manager_login);
        initViews();

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both inputs are trimmed, so a field holding only spaces counts as blank, and
                // spaces around the text, in the password too, are never sent.
                String email = emailTxt.getText().toString().trim();
                String pwd = password.getText().toString().trim();
                // The checks run in order and show one alert at a time, so with both fields blank
                // only the e-mail message appears.
                if (email.length() == 0) {
                    Util.showAlert(ManagerLoginActivity.this, getString(R.string.blank_email));
                } else if (pwd.length() == 0) {
                    Util.showAlert(ManagerLoginActivity.this, getString(R.string.blank_password));
                } else {
                    new LoginAsyncTask(ManagerLoginActivity.this).execute(Const.LOGIN_API, email, pwd);
                }
            }
        });

        forgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ManagerLoginActivity.this, ManagerForgotPasswordActivity.class));
                overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
                // finish removes the login screen, so leaving the forgot-password screen does not
                // return here.
                finish();
            }
        });
    }

    private void initViews() {
        emailTxt = findViewById(R.id.email_et);
        password = findViewById(R.id.password_et);
        loginButton = findViewById(R.id.login_button);
        forgotPassword = findViewById(R.id.forgot_password_txt);
    }
}
