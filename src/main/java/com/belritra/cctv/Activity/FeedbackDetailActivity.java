/*
 * Shows one feedback item from its intent extras and makes no network call. Title and text are
 * shown as given and the creation time is reformatted. Then comes either the reply with its
 * reformatted update time or a reply-pending text.
 */
package com.belritra.cctv.Activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.belritra.cctv.R;
import com.belritra.cctv.Utility.Prefrence;
import com.belritra.cctv.Utility.Util;

/**
 * Shows one feedback as FeedbackListAdapter passes it: title, text, date and the reply if any.
 */
public class FeedbackDetailActivity extends AppCompatActivity {

    Toolbar toolbar;
    TextView title, feedback, createdAt, reply, updatedAt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The saved language is applied before inflation so every text on the screen uses it.
        ProfileActivity.setLocale(this, Prefrence.getLang(this));
        setContentView(R.layout.activity_feedback_detail);
        initViews();
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.feedback));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        title.setText(getIntent().getStringExtra("title"));
        feedback.setText(getIntent().getStringExtra("feedback"));
        // Converts the timestamp from year-first 24-hour form to day-first 12-hour form with
        // AM/PM.
        createdAt.setText(Util.formatDateFromTimeStamp("yyyy-MM-dd HH:mm:ss", "dd/MM/yyyy hh:mm a", getIntent().getStringExtra("createdAt")));
        String replyText = getIntent().getStringExtra("reply");
        // JSONObject.getString turns a JSON null into the text "null", so that string counts as no
        // reply, the same as a missing extra.
        if (replyText != null && !replyText.equals("null")) {
            reply.setText(replyText);
            String updated = getIntent().getStringExtra("updatedAt");
            // Without a usable update time the field keeps the text from its layout.
            if (updated != null && !updated.equals("null"))
                updatedAt.setText(Util.formatDateFromTimeStamp("yyyy-MM-dd HH:mm:ss", "dd/MM/yyyy hh:mm a", updated));
        } else {
            // Reached both when the reply extra is absent and when it holds the literal "null".
            reply.setText(getString(R.string.reply_pending));
        }
    }

    private void initViews() {
        toolbar = findViewById(R.id.toolbar);
        title = findViewById(R.id.feedback_title);
        feedback = findViewById(R.id.feedback_message);
        createdAt = findViewById(R.id.created_at);
        reply = findViewById(R.id.reply);
        updatedAt = findViewById(R.id.updated_at);
    }
}
