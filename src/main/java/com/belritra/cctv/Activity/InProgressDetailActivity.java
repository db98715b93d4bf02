/*
 * Shows a complaint that was saved locally but not yet sent, and lets the user send it. onCreate
 * loads the record named by the "id" extra from Database into detailmap and closes the screen if
 * no row comes back. setDatavalue fills the text views and keeps imagePath, videoPath, offenceList
 * and commentText. The send button later hands those fields, with more values from detailmap, to
 * SendDetailsAsyncTask, marked "offline" and tagged with the same id. An image tap opens
 * FullImageActivity, a play/pause control runs the inline VideoView, and onResume resets that
 * video to a frame near the start.
 */
package com.belritra.cctv.Activity;

import com.belritra.cctv.Utility.Const;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.belritra.cctv.Async.SendDetailsAsyncTask;
import com.belritra.cctv.Connection.ConnectionDetector;
import com.belritra.cctv.Database.Database;
import com.belritra.cctv.R;
import com.belritra.cctv.Utility.Util;

import java.util.HashMap;
import java.util.LinkedHashMap;

public class InProgressDetailActivity extends AppCompatActivity {
    TextView rcNumber, address, offense, comment;
    public Button send;
    /**
     * Read from the intent with a default of 0; in this file it is only logged.
     */
    int tabStatus;
    Database database;
    private HashMap<String, String> detailmap;
    Toolbar toolbar;
    FrameLayout videoContainer, imageContainer;
    ImageView image;
    ImageView playPause;
    VideoView videoView;
    ConnectionDetector detector;
    LinearLayout statusContainer;
    private LinearLayout reasonContainer;
    String TAG = "DetailsActivity";
    private String imagePath = null;
    private String videoPath = null;
    private String id;
    private AlertDialog imageDialog;
    private AlertDialog videoDialog;
    private VideoView fullVideoView;
    private ImageView fullImage;
    Uri videoUri;
    /**
     * offenceList and commentText stay null when the record has no offence or comment, and are
     * sent that way.
     */
    String offenceList = null;
    String commentText = null;
    LinkedHashMap<String, String> offenceMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details);
        initViews();
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        offenceMap = database.getOffenceMap();
        // The toolbar arrow just finishes this activity, which returns to whatever screen lies
        // beneath it.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();

            }
        });
        if (getIntent() != null) {
            id = getIntent().getStringExtra("id");
            tabStatus = getIntent().getIntExtra("tabStatus", 0);
            Log.e(TAG, "onCreate: tabStatus:" + tabStatus);
            // With no id, or an empty one, no record is loaded, detailmap stays null and the views
            // keep their layout defaults.
            if (id != null && !id.isEmpty()) {
                detailmap = database.getDetails(id);
                if (detailmap != null && detailmap.size() > 0) {
                    setDatavalue(detailmap);
                } else {
                    finish();
                }
            }


        }
        playPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When the video is playing, a tap pauses it. Otherwise the URI is set again and
                // playback started, and only when a video was found in the record.
                if (videoView.isPlaying()) {
                    videoView.pause();
                    playPause.setImageResource(R.drawable.play);
                } else {
                    if (videoUri != null) {
                        // This clears the thumbnail background set in setDatavalue, so it no
                        // longer covers the playing video.
                        videoView.setBackgroundResource(0);
                        videoView.setVideoURI(videoUri);
                        videoView.requestFocus();
                        videoView.start();
                        playPause.setImageResource(R.drawable.pause);
                    }


                }

            }
        });

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Once playback ends, the icon goes back to play, so the next tap takes the start
                // branch above.
                playPause.setImageResource(R.drawable.play);
            }
        });
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (detector.isConnectingToInternet()) {
                    // The button is dimmed and disabled before the task starts, so a second tap
                    // cannot start another upload while this one runs.
                    send.setAlpha(0.4f);
                    send.setEnabled(false);
                    // The arguments are positional: URL, RC number, offence ids, comment, image
                    // path, video path, address, latitude, longitude, createdAt, the "offline"
                    // marker, record id, manualAddress and otherOffence. Their order must match
                    // what the task reads. Each key that gets toString here must exist in
                    // detailmap; otherOffence is passed as is and may be null.
                    new SendDetailsAsyncTask(InProgressDetailActivity.this).execute(Const.CREATE_COMPLAINT_API,
                            rcNumber.getText().toString().trim(), offenceList, commentText,
                            imagePath, videoPath, detailmap.get("address").toString(), detailmap.get("latitude").toString(), detailmap.get("longitude").toString(),
                            detailmap.get("createdAt").toString(), "offline", id, detailmap.get("manualAddress").toString(), detailmap.get("otherOffence"));
                } else {
                    Util.showAlert(InProgressDetailActivity.this, getString(R.string.please_check_internet));
                    // This restores full opacity and the enabled state, so the user can try again
                    // once a connection is back.
                    send.setEnabled(true);
                    send.setAlpha(1.0f);
                }


            }
        });
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // imagePath is set only when the record holds an image URI, so without one the tap
                // does nothing.
                if (imagePath != null) {
                    Intent intent=new Intent(InProgressDetailActivity.this, FullImageActivity.class);
                    intent.putExtra("activityName","inProgress");
                    intent.putExtra("imageUri",imagePath);
                    // Latitude and longitude are joined with a comma character, for example
                    // "12.97,77.59".
                    intent.putExtra("latlng", detailmap.get("latitude").toString()+','+detailmap.get("longitude").toString());
                    intent.putExtra("timeStamp", detailmap.get("createdAt").toString());
                    startActivity(intent);


                }

            }
        });
        videoContainer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
            }
        });


    }


    @Override
    protected void onStop() {
        super.onStop();
    }

    private void setDatavalue(HashMap<String, String> map) {
        // Each optional field is checked for null and for blank text before use. A missing
        // rcNumber leaves that view untouched, while a missing offence or comment clears its view.
        if (map != null && map.size() > 0) {
            if (map.get("rcNumber") != null && !map.get("rcNumber").toString().trim().isEmpty())
                rcNumber.setText(map.get("rcNumber").toString());

            if (map.get("offence") != null && !map.get("offence").toString().trim().isEmpty()) {
                offenceList = map.get("offence").toString();
                // Offences are stored as a comma-separated id list. "3,7" becomes {"3","7"}, and
                // the database turns that into the display text shown below.
                String offense_index[] = offenceList.split(",");
                String offence_name = database.getOffenceName(offense_index);
                offense.setText(offence_name);
            } else {
                offense.setText("");
            }
            if (map.get("comment") != null && !map.get("comment").toString().trim().isEmpty()) {
                commentText = map.get("comment").toString();
                comment.setText(commentText);
            } else {
                comment.setText("");
            }
            // A manual address, when present, is shown in place of the detected one; otherwise
            // "address" is read and must be present.
            if (map.get("manualAddress") != null && !map.get("manualAddress").toString().trim().isEmpty()) {
                address.setText(map.get("manualAddress").toString());
            } else {
                address.setText(map.get("address").toString());
            }


            if (map.get("timestamp") != null && !map.get("timestamp").toString().trim().isEmpty()) {
                // The title is "#TEMP_" followed by the stored timestamp, converted between the
                // two patterns by the utility.
                String time_stamp = Util.formatDateFromTimeStamp("yyyy-MM-dd HH:mm:ss", "yyyyMMddHHmmss", map.get("timestamp").toString());
                getSupportActionBar().setTitle("#TEMP_" + time_stamp);
            }

            if (map.get("imageUri") != null && !map.get("imageUri").toString().trim().isEmpty()) {
                try {
                    imagePath = map.get("imageUri").toString();
                    image.setImageURI(Uri.parse(imagePath));
                    imageContainer.setVisibility(View.VISIBLE);
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                }

            } else {
                imageContainer.setVisibility(View.GONE);
            }
            if (map.get("videoUri") != null && !map.get("videoUri").toString().trim().isEmpty()) {
                videoPath = map.get("videoUri").toString();
                videoUri = Uri.parse(videoPath);

                Log.e(TAG, "setDatavalue: videoUri: " + videoUri);
                videoView.setVideoURI(videoUri);
                videoContainer.setVisibility(View.VISIBLE);
                // createVideoThumbnail takes a file path, so it gets the stored string rather than
                // the parsed Uri, and the bitmap it returns is used directly.
                Bitmap bm = ThumbnailUtils.createVideoThumbnail(map.get("videoUri").toString(), MediaStore.Video.Thumbnails.MINI_KIND);
                Log.e(TAG, "onTouch: " + bm.getWidth() + "::" + bm.getHeight());
                BitmapDrawable drawable = new BitmapDrawable(getResources(), bm);
                // The thumbnail serves as a poster image until the play branch clears the
                // background.
                videoView.setBackground(drawable);

            } else {
                videoContainer.setVisibility(View.GONE);
            }


        }
    }


    private void initViews() {
        rcNumber = findViewById(R.id.rcNumber);
        address = findViewById(R.id.address);
        offense = findViewById(R.id.offense);
        comment = findViewById(R.id.comment);
        send = findViewById(R.id.rejectBtn);
        playPause = findViewById(R.id.playPause);
        image = findViewById(R.id.imageview);
        videoView = findViewById(R.id.videoview);
        toolbar = findViewById(R.id.toolbar);
        database = new Database(getApplicationContext());
        detector = new ConnectionDetector(getApplicationContext());
        videoContainer = findViewById(R.id.videoContainer);
        imageContainer = findViewById(R.id.image_container);
        statusContainer = findViewById(R.id.statusContainer);
        // The status and reason sections of the layout are hidden on this screen.
        statusContainer.setVisibility(View.GONE);
        reasonContainer = findViewById(R.id.reasonContainer);
        reasonContainer.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed already finishes the activity, so the explicit finish adds nothing
        // further.
        super.onBackPressed();
        finish();


    }

    @Override
    protected void onResume() {
        super.onResume();
        // On every return to this screen, the icon shows play and the video jumps to 100 ms, so a
        // frame from just after the start is on view.
        playPause.setImageResource(R.drawable.play);
        videoView.seekTo(100);

    }


}
