/*
 * Shows a fixed web page in a WebView with JavaScript and pinch zoom enabled. If the layout has no
 * view with that id, it only logs.
 */
package com.belritra.cctv.OfficersActivities;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.belritra.cctv.R;

public class WebNewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_new);

        WebView mywebview = findViewById(R.id.wevbjdjdjd);

        if (mywebview != null)
        {
            mywebview.getSettings().setJavaScriptEnabled(true);
            mywebview.getSettings().setUseWideViewPort(true);
            // With a wide viewport, overview mode opens the page zoomed out to fit the screen
            // width.
            mywebview.getSettings().setLoadWithOverviewMode(true);
            mywebview.getSettings().setBuiltInZoomControls(true);

            // Moves input focus into the WebView so it receives key and scroll events first.
            mywebview.requestFocus(View.FOCUS_DOWN);
            mywebview.loadUrl("http://www.dpccairdata.com/dpccairdata/display/index.php");
        }
        else
        {
            Log.d(WebNewActivity.class.getName(), "onCreate: webvire not av");
        }
    }
}
