/*
 * Lets an officer close one complaint, given by the "id", "latitude" and "longitude" intent
 * extras. Once location permission is held, each enabled provider's cached fix can seed
 * currentLocation, and each provider then reports to locationListener. Every fix updates the shown
 * coordinates and the rounded distance to the complaint. The camera writes into a
 * FileProvider-backed file, and that path is kept only if the file has content. Send needs a
 * comment and a connection; it then passes the id, comment, photo path, two nulls, the officer's
 * coordinates and the distance to ResolveReportAsyncTask.
 */
package com.belritra.cctv.Activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationListener;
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

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.belritra.cctv.Async.ResolveReportAsyncTask;
import com.belritra.cctv.Connection.ConnectionDetector;
import com.belritra.cctv.R;
import com.belritra.cctv.Utility.Const;
import com.belritra.cctv.Utility.Util;

import java.io.File;

/**
 * An officer resolves one complaint (the "id", "latitude", "longitude" extras): a comment, an
 * optional photo from the camera, and the officer's current location with its distance in metres
 * from the complaint, sent by ResolveReportAsyncTask.
 */
public class ResolveActivity extends AppCompatActivity {

    private static final String TAG = ResolveActivity.class.getSimpleName();
    /**
     * These codes are shared by the permission callback and the camera result.
     * onRequestPermissionsResult treats any code other than REQUEST_CAMERA as the location
     * request.
     */
    private static final int REQUEST_CAMERA = 1, REQUEST_LOCATION = 2;
    public Button send;
    Button takePhoto;
    EditText comment;
    ImageView image;
    TextView locationText, distanceText;
    Toolbar toolbar;
    ConnectionDetector detector;
    LocationManager locationManager;
    String id, latitude, longitude;
    File photoFile;
    String photoPath;
    /**
     * Stays null until the first fix. Until then, send passes empty strings for the officer's
     * latitude and longitude.
     */
    Location currentLocation;
    /**
     * Stays empty when no fix has arrived or the complaint's coordinates cannot be parsed, and is
     * sent as it is.
     */
    String distance = "";

    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // Each new fix replaces the previous one, so send always carries the most recent fix.
            setCurrentLocation(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resolve);
        initViews();
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.resolve_complaint));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        id = getIntent().getStringExtra("id");
        latitude = getIntent().getStringExtra("latitude");
        longitude = getIntent().getStringExtra("longitude");

        // If permission is missing, location starts from onRequestPermissionsResult once it is
        // granted. If it is refused, no fix is ever taken.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            startLocation();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION);
        }

        takePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ContextCompat.checkSelfPermission(ResolveActivity.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    openCamera();
                } else {
                    ActivityCompat.requestPermissions(ResolveActivity.this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
                }
            }
        });

        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Util.hideKeyboard(ResolveActivity.this, comment);
                if (comment.getText().toString().trim().isEmpty()) {
                    comment.setError(getString(R.string.enter_comment));
                } else if (!detector.isConnectingToInternet()) {
                    Util.showAlert(ResolveActivity.this, getString(R.string.please_check_internet));
                } else {
                    // ResolveReportAsyncTask enables the button again when it ends.
                    send.setEnabled(false);
                    send.setAlpha(0.4f);
                    new ResolveReportAsyncTask(ResolveActivity.this, send).execute(Const.SUBMIT_RESOLVE_REPORT, id,
                            comment.getText().toString().trim(), photoPath, null, null,
                            currentLocation != null ? String.valueOf(currentLocation.getLatitude()) : "",
                            currentLocation != null ? String.valueOf(currentLocation.getLongitude()) : "",
                            distance);
                }
            }
        });
    }

    private void initViews() {
        toolbar = findViewById(R.id.toolbar);
        comment = findViewById(R.id.comment_et);
        Util.disableOtherCharacter(comment);
        image = findViewById(R.id.resolve_image);
        takePhoto = findViewById(R.id.take_photo);
        locationText = findViewById(R.id.location_text);
        distanceText = findViewById(R.id.distance_text);
        send = findViewById(R.id.send);
        detector = new ConnectionDetector(this);
        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
    }

    @SuppressWarnings("MissingPermission")
    private void startLocation() {
        // getProviders(true) lists only enabled providers. With none enabled, no fix arrives and
        // no listener is registered.
        for (String provider : locationManager.getProviders(true)) {
            Location last = locationManager.getLastKnownLocation(provider);
            // Only the first provider that has a cached fix sets the starting point; cached fixes
            // from later providers are ignored.
            if (last != null && currentLocation == null) {
                setCurrentLocation(last);
            }
            // minTime is 5000 ms and minDistance is 0, so updates come about every five seconds
            // even when the device has not moved.
            locationManager.requestLocationUpdates(provider, 5000, 0, locationListener);
        }
    }

    private void setCurrentLocation(Location location) {
        currentLocation = location;
        // The coordinates are shown even when the distance cannot be worked out.
        locationText.setText(location.getLatitude() + ", " + location.getLongitude());
        try {
            float[] results = new float[1];
            // distanceBetween writes the distance in metres into results[0], which is then
            // rounded; for example, 123.6 m becomes "124".
            Location.distanceBetween(Double.parseDouble(latitude), Double.parseDouble(longitude),
                    location.getLatitude(), location.getLongitude(), results);
            distance = String.valueOf(Math.round(results[0]));
            distanceText.setText(getString(R.string.distance_metres, distance));
        } catch (NumberFormatException | NullPointerException e) {
            Log.e(TAG, "setCurrentLocation: the complaint has no place " + latitude + "," + longitude);
        }
    }

    private void openCamera() {
        // The file goes in the app's external pictures folder. The millisecond time stamp in its
        // name keeps each shot apart.
        photoFile = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "resolve_" + System.currentTimeMillis() + ".jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera app writes through this content URI. The authority "<package>.fileprovider"
        // must match the FileProvider declared in the manifest, and the write grant below is what
        // allows the camera app to write.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", photoFile));
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // File.length() is 0 for a missing or empty file, so a cancelled or failed shot leaves
        // photoPath as it was.
        if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK && photoFile.length() > 0) {
            photoPath = photoFile.getAbsolutePath();
            image.setImageBitmap(BitmapFactory.decodeFile(photoPath));
            image.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Each request asks for one permission, so only the first result is read. A refusal does
        // nothing.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (requestCode == REQUEST_CAMERA) {
                openCamera();
            } else {
                startLocation();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without this, the LocationManager would keep calling the listener, and so keep a
        // reference to this activity, after it is destroyed.
        locationManager.removeUpdates(locationListener);
    }
}
