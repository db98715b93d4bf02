/*
 * Picks the image source from the extras and shows it in one ImageView. The "inProgress" case sets
 * the imageUri extra directly as a local URI. Every other activityName hands the IMG extra to
 * ImageLoadTask2 to fetch.
 */
package com.belritra.cctv.OfficersActivities;

import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.belritra.cctv.Async.ImageLoadTask2;
import com.belritra.cctv.R;
import com.belritra.cctv.Receiver.ConnectionChangeReceiver;

/**
 * Full-screen viewer for one complaint image, chosen by the "activityName" extra. Closing it by
 * the cancel icon or back resets ManagerDoneDetailActivity.fullImageShowing.
 */
public class ManagerFullImageActivity extends AppCompatActivity{

    String TAG = "FullImageActivity";
    ImageView fullImageView, cancel;

    ConnectionChangeReceiver connectionChangeReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature has to be requested before setContentView, because Android throws
        // if a window feature is requested after content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.dialog_full_image);
        // initViews must run before the branches below, since they write into fullImageView and
        // attach the cancel listener.
        initViews();

        if (getIntent() != null) {
            String activityName = getIntent().getStringExtra("activityName");
            Log.e(TAG, "onCreate: " + getIntent().getStringExtra("imageUri"));
            // The activityName extra is required here. Only "inProgress" reads imageUri, which is
            // shown without any fetch.
            if (activityName.equals("inProgress")) {
                fullImageView.setImageURI(Uri.parse(getIntent().getStringExtra("imageUri")));
            } else if (activityName.equals("done")) {
                // The "done" branch and the fallback branch do the same thing: both pass the IMG
                // extra to ImageLoadTask2, with null as its third argument.
                String imgUrl = getIntent().getStringExtra("IMG");
                new ImageLoadTask2(this, fullImageView,null).execute(imgUrl);
            } else {
                String imgUrl = getIntent().getStringExtra("IMG");
                new ImageLoadTask2(this, fullImageView,null).execute(imgUrl);
            }
        }

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
//Audio Clicked false
                ManagerDoneDetailActivity.fullImageShowing = false;
                finish();
            }
        });
    }

    private void initViews() {

        cancel = findViewById(R.id.cancel);
        fullImageView = findViewById(R.id.full_image);

    }

    @Override
    public void onBackPressed() {
        // The default handling finishes the activity, and the flag reset below mirrors the cancel
        // icon.
        super.onBackPressed();
        //Audio Clicked false
        ManagerDoneDetailActivity.fullImageShowing = false;
        finish();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
