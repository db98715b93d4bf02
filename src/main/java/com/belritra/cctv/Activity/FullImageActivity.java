/*
 * Shows one image full screen, and the intent extra "activityName" picks the source. "inProgress"
 * means a URI string passed in the intent; the other names mean one of the two static bitmaps held
 * by DoneDetailActivity. The cancel button and the back key both reset
 * DoneDetailActivity.fullImageShowing to false before closing, and that flag is state shared with
 * that screen.
 */
package com.belritra.cctv.Activity;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.belritra.cctv.R;
import com.belritra.cctv.Receiver.ConnectionChangeReceiver;

public class FullImageActivity extends AppCompatActivity {
    ImageView fullImageView, cancel;
    String TAG = "FullImageActivity";
    ConnectionChangeReceiver connectionChangeReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature has to be requested before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.dialog_full_image);
        initViews();
         if (getIntent()!=null){
            String activityName=getIntent().getStringExtra("activityName");
            // The "activityName" extra must be present, since equals is called on it directly.
            if (activityName.equals("inProgress")) {
                // InProgressDetailActivity passes its stored image path string under "imageUri".
                fullImageView.setImageURI(Uri.parse(getIntent().getStringExtra("imageUri")));
            }else if (activityName.equals("done")){
               // "done" shows imageBitmap; any other name falls through to resolvedImageBitmap.
               fullImageView.setImageBitmap(DoneDetailActivity.imageBitmap);
            }else {
                fullImageView.setImageBitmap(DoneDetailActivity.resolvedImageBitmap);
            }
        }
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DoneDetailActivity.fullImageShowing=false;
                finish();
            }
        });

    }

    private void initViews(){
        cancel = findViewById(R.id.cancel);
        fullImageView = findViewById(R.id.full_image);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed already finishes the activity, so the reset flag is the step that
        // matters here.
        super.onBackPressed();
        DoneDetailActivity.fullImageShowing=false;
        finish();

    }
    @Override
    protected void onStop() {
        super.onStop();

    }
}
