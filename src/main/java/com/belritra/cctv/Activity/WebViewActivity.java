/*
 * Loads one entry of the faq_answers string array as HTML into a WebView. The entry is picked by
 * the "position" extra, and the toolbar title comes from the "title" extra.
 */
package com.belritra.cctv.Activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.belritra.cctv.R;
import com.belritra.cctv.Utility.Prefrence;

/**
 * Shows the FAQ answer of the "position" it is given, under the question as its "title".
 */
public class WebViewActivity extends AppCompatActivity {

    Toolbar toolbar;
    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ProfileActivity.setLocale(this, Prefrence.getLang(this));
        setContentView(R.layout.activity_web_view);
        initViews();
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getIntent().getStringExtra("title"));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        String[] answers = getResources().getStringArray(R.array.faq_answers);
        // A missing "position" shows the first answer, and a position past the end of the array
        // throws ArrayIndexOutOfBoundsException. With a null base URL, relative links in the HTML
        // have nothing to resolve against.
        webView.loadDataWithBaseURL(null, answers[getIntent().getIntExtra("position", 0)], "text/html", "UTF-8", null);
    }

    private void initViews() {
        toolbar = findViewById(R.id.toolbar);
        webView = findViewById(R.id.web_view);
    }
}
