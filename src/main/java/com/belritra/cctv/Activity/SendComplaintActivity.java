/*
 * Builds a complaint from the offence grid, the vehicle number, a camera photo, the place and a
 * comment, then posts it with SendDetailsAsyncTask. The offence catalogue comes from the local
 * Database. statusArray holds one flag per catalogue row, is handed to OffenceListAdapter, and is
 * read by selectedOffences to build the ids that are sent. The place is read once from the last
 * known GPS or network fix and turned into an address line by the Geocoder. createOffenceAdapter,
 * selectedOffences and sendComplaint are protected, so a subclass can replace the adapter or the
 * upload and keep the rest of the form.
 */
package com.belritra.cctv.Activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belritra.cctv.Adapter.OffenceListAdapter;
import com.belritra.cctv.Async.SendDetailsAsyncTask;
import com.belritra.cctv.Database.Database;
import com.belritra.cctv.R;
import com.belritra.cctv.Utility.Const;
import com.belritra.cctv.Utility.GetPositionInterface;
import com.belritra.cctv.Utility.MultiSpinner;
import com.belritra.cctv.Utility.Prefrence;
import com.belritra.cctv.Utility.Util;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * The citizen's complaint form: the offence (OffenceListAdapter over the stored catalogue), the
 * vehicle's registration number, a photo, the place (last known location, its address from the
 * Geocoder and a typed one) and a comment, sent by SendDetailsAsyncTask in mode "online".
 * ManagerSendComplaintActivity is the same form for officers.
 */
public class SendComplaintActivity extends AppCompatActivity implements GetPositionInterface {
    private static final String TAG = "SendComplaintActivity";
    /**
     * Code 1 is used for the camera result. Code 2 is used for every permission request, whether
     * for the camera alone or for location together with the camera.
     */
    private static final int REQUEST_CAMERA = 1;
    private static final int REQUEST_PERMISSIONS = 2;

    public Button send;
    /** Set by the offence adapters once an offence has been tapped. */
    public boolean userInteractionStatus;
    protected Toolbar toolbar;
    protected RecyclerView offenceRecycler;
    protected MultiSpinner departmentSpinner;
    protected EditText rcNumber, manualAddress, comment;
    protected TextView addressText;
    protected ImageView photo;
    protected ArrayList<HashMap<String, String>> offenceList;
    /**
     * Index for index with offenceList. It is sized from that list and shared with the adapter.
     */
    protected boolean[] statusArray;
    /**
     * Stays null when no photo is taken, and is passed to the task as it is.
     */
    protected String imagePath = null;
    /**
     * Stays empty unless the Geocoder returns an address line, and is then sent empty.
     */
    protected String address = "";
    /**
     * Both are 0.0 until a fix is read, and in that case they are sent as "0.0".
     */
    protected double latitude, longitude;
    private File photoFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ProfileActivity.setLocale(this, Prefrence.getLang(this));
        setContentView(R.layout.activity_send_complaint);
        initViews();
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.report_complaint);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        offenceList = new Database(getApplicationContext()).getOffenceList();
        // The array is sized after the list loads. An empty catalogue gives an empty array, so
        // selectedOffences returns empty and send only shows the alert.
        statusArray = new boolean[offenceList.size()];
        // A grid of three columns.
        offenceRecycler.setLayoutManager(new GridLayoutManager(this, 3));
        offenceRecycler.setAdapter(createOffenceAdapter());

        photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without camera permission the tap only asks for it. onRequestPermissionsResult
                // does not open the camera, so the user has to tap again.
                if (ContextCompat.checkSelfPermission(SendComplaintActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(SendComplaintActivity.this, new String[]{Manifest.permission.CAMERA}, REQUEST_PERMISSIONS);
                    return;
                }
                photoFile = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "IMG_" + System.currentTimeMillis() + ".jpg");
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The camera app writes the full-size photo straight into photoFile through this
                // content URI.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(SendComplaintActivity.this, getPackageName() + ".fileprovider", photoFile));
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                startActivityForResult(intent, REQUEST_CAMERA);
            }
        });

        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String offences = selectedOffences();
                // Only an offence is required; the number, photo, place and comment may all be
                // empty.
                if (offences.isEmpty()) {
                    Util.showAlert(SendComplaintActivity.this, getString(R.string.select_offence));
                    return;
                }
                // The button is disabled and dimmed before the upload starts, so a second tap
                // cannot submit twice while it runs.
                send.setEnabled(false);
                send.setAlpha(0.4f);
                sendComplaint(offences);
            }
        });

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            readLocation();
        } else {
            // Both permissions are asked at once, so granting here also lets a later photo tap go
            // straight to the camera.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA}, REQUEST_PERMISSIONS);
        }
    }

    protected RecyclerView.Adapter createOffenceAdapter() {
        // The adapter gets the same list and flag array this activity reads, together with the
        // stored token, and this activity as its GetPositionInterface callback.
        return new OffenceListAdapter(this, offenceList, statusArray, departmentSpinner, Prefrence.getToken(this), this);
    }

    protected void sendComplaint(String offences) {
        // Arguments in order: endpoint, trimmed vehicle number, offence ids, comment, photo path
        // (may be null), null, Geocoder address, latitude, longitude, the time from
        // Util.getDateTime, mode "online", an empty string, and the typed address.
        new SendDetailsAsyncTask(this).execute(Const.CREATE_COMPLAINT_API, rcNumber.getText().toString().trim(), offences,
                comment.getText().toString().trim(), imagePath, null, address, String.valueOf(latitude), String.valueOf(longitude),
                Util.getDateTime(), "online", "", manualAddress.getText().toString().trim());
    }

    /** The ids of the chosen offences, comma separated; empty when none is chosen. */
    protected String selectedOffences() {
        String offences = "";
        for (int i = 0; i < statusArray.length; i++) {
            if (statusArray[i]) {
                // Ids are joined in catalogue order. For example, flags [true, false, true] over
                // ids 4, 7, 9 give "4,9".
                offences = offences + (offences.isEmpty() ? "" : ",") + offenceList.get(i).get("offenceId");
            }
        }
        return offences;
    }

    @SuppressLint("MissingPermission")
    private void readLocation() {
        LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        // The GPS cached fix is preferred and the network one is the fallback. No fresh fix is
        // requested, so a device with neither cached fix shows location_not_found and sends 0.0,
        // 0.0.
        Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (location == null) {
            location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
        if (location == null) {
            addressText.setText(R.string.location_not_found);
            return;
        }
        latitude = location.getLatitude();
        longitude = location.getLongitude();
        try {
            // At most one result is asked for. A network or service failure throws IOException and
            // leaves address empty.
            List<Address> addresses = new Geocoder(this, Locale.getDefault()).getFromLocation(latitude, longitude, 1);
            if (addresses != null && !addresses.isEmpty()) {
                address = addresses.get(0).getAddressLine(0);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        Log.e(TAG, "readLocation: " + latitude + "," + longitude + " " + address);
        // Without an address the raw coordinates are shown instead, for example "28.6139, 77.209".
        addressText.setText(address.isEmpty() ? latitude + ", " + longitude : address);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The permission is checked again here instead of reading grantResults, so the request
        // code does not matter. A refusal leaves the place unread.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            readLocation();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK) {
            imagePath = photoFile.getAbsolutePath();
            // A camera photo at full size can be too big for the screen's memory; a quarter is shown.
            BitmapFactory.Options options = new BitmapFactory.Options();
            // inSampleSize 4 decodes every fourth pixel in each direction. A 4000×3000 photo
            // becomes 1000×750, a sixteenth of the pixels.
            options.inSampleSize = 4;
            photo.setImageBitmap(BitmapFactory.decodeFile(imagePath, options));
        }
    }

    @Override
    public void clickPosition(int pos) {
        Log.e(TAG, "clickPosition: " + pos);
    }

    @Override
    public void clickView(int pos, View view) {
        // This is the GetPositionInterface callback passed to the adapter, and it hides the soft
        // keyboard for the given view.
        Util.hideKeyboard(this, view);
    }

    private void initViews() {
        toolbar = findViewById(R.id.toolbar);
        offenceRecycler = findViewById(R.id.offenceRecycler);
        departmentSpinner = findViewById(R.id.departmentSpinner);
        rcNumber = findViewById(R.id.rcNumber);
        photo = findViewById(R.id.photo);
        addressText = findViewById(R.id.address);
        manualAddress = findViewById(R.id.manualAddress);
        comment = findViewById(R.id.comment);
        send = findViewById(R.id.send);
    }
}
