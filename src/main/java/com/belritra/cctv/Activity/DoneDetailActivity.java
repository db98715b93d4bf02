/*
 * Loads one sent complaint from the portal and fills the screen with it. onCreate reads the intent
 * extras and clears the two static bitmaps. It then wires the history list, map and click
 * handlers, and calls getComplaintDetails. That response goes to setDatavalue, which fills the
 * text fields and the history and starts loadImage for the photo and the resolved photo. Each
 * image response stores its bitmap in the matching static field before showing it, so
 * FullImageActivity can read it from there. Every network request here uses one shared retry
 * policy and goes through the app-wide Volley queue.
 */
package com.belritra.cctv.Activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.belritra.cctv.Adapter.HistoryAdapter;
import com.belritra.cctv.Async.OffenseHistory;
import com.belritra.cctv.R;
import com.belritra.cctv.Utility.AppController;
import com.belritra.cctv.Utility.Const;
import com.belritra.cctv.Utility.Prefrence;
import com.belritra.cctv.Utility.Util;
import com.belritra.cctv.Utility.VolleyMultipartRequest;
import com.belritra.cctv.map.TouchableMapFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Details of one complaint the citizen has sent, loaded from Const.COMPLAINT_DETAIL_API by the
 * "id", "rn", "latitude" and "longitude" extras of DoneListAdapter: its fields, history, photos
 * (shown full size by FullImageActivity through the static bitmaps) and place on the map.
 */
public class DoneDetailActivity extends AppCompatActivity {

    private static final String TAG = DoneDetailActivity.class.getSimpleName();
    /**
     * Shared with FullImageActivity, which reads the photo and the resolved photo from these
     * fields rather than from intent extras; each stays null until its loadImage call succeeds.
     */
    public static Bitmap imageBitmap, resolvedImageBitmap;
    /** True while a FullImageActivity opened from here is showing; it clears the flag on close. */
    public static boolean fullImageShowing;
    Toolbar toolbar;
    ScrollView scrollView;
    TextView offence, date, address, comment, department, action, actionComment;
    ImageView image, resolvedImage;
    View imageContainer, resolvedImageContainer;
    RecyclerView historyRecycler;
    Button reopen;
    TouchableMapFragment mapFragment;
    /**
     * id is sent as complaint_number and passed on to ReOpenActivity, while rn is only shown in
     * the title; both read 0 when the extra is absent.
     */
    int id, rn;
    String latitude, longitude;
    /**
     * Handed to HistoryAdapter, so it is cleared and refilled in place and the adapter is notified
     * afterwards; assigning a new list here would leave the adapter holding the old one.
     */
    ArrayList<OffenseHistory> historyList = new ArrayList<>();
    HistoryAdapter historyAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The saved language is applied before setContentView so the inflated layout and every
        // later getString use it.
        ProfileActivity.setLocale(this, Prefrence.getLang(this));
        setContentView(R.layout.activity_done_detail);
        initViews();
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        id = getIntent().getIntExtra("id", 0);
        rn = getIntent().getIntExtra("rn", 0);
        latitude = getIntent().getStringExtra("latitude");
        longitude = getIntent().getStringExtra("longitude");
        // The resource text is followed directly by rn with no separator, so rn 42 gives that text
        // with 42 appended.
        getSupportActionBar().setTitle(getString(R.string.complaint_number) + rn);
        // Reset on every new detail screen so that, until this complaint's photos arrive,
        // FullImageActivity finds no bitmap left over from a complaint opened earlier.
        imageBitmap = null;
        resolvedImageBitmap = null;

        historyRecycler.setLayoutManager(new LinearLayoutManager(this));
        // The list sits inside the ScrollView, so its own nested scrolling is turned off and the
        // outer view scrolls the whole page.
        historyRecycler.setNestedScrollingEnabled(false);
        historyAdapter = new HistoryAdapter(this, historyList, historyRecycler);
        historyRecycler.setAdapter(historyAdapter);

        // Passes the scroll view along with the coordinate strings from the extras; both strings
        // are null when those extras are absent.
        mapFragment.showPlace(scrollView, latitude, longitude);

        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showFullImage("done");
            }
        });
        resolvedImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showFullImage("resolved");
            }
        });
        reopen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reopening is keyed by the numeric id, not rn, and is tagged as a user complaint.
                Intent intent = new Intent(DoneDetailActivity.this, ReOpenActivity.class);
                intent.putExtra("complaintType", "userComplaint");
                intent.putExtra("complaintId", id);
                startActivity(intent);
            }
        });

        // Called last because its response writes into the views and the adapter set up above.
        getComplaintDetails();
    }

    private void initViews() {
        toolbar = findViewById(R.id.toolbar);
        scrollView = findViewById(R.id.scroll_view);
        offence = findViewById(R.id.offence_text);
        date = findViewById(R.id.date_text);
        address = findViewById(R.id.address_text);
        comment = findViewById(R.id.comment_text);
        department = findViewById(R.id.department_text);
        action = findViewById(R.id.action_text);
        actionComment = findViewById(R.id.action_comment_text);
        image = findViewById(R.id.image);
        resolvedImage = findViewById(R.id.resolved_image);
        imageContainer = findViewById(R.id.image_container);
        resolvedImageContainer = findViewById(R.id.resolved_image_container);
        historyRecycler = findViewById(R.id.history_recycler);
        reopen = findViewById(R.id.reopen_btn);
        mapFragment = (TouchableMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
    }

    /** "done" shows imageBitmap, anything else resolvedImageBitmap (see FullImageActivity). */
    private void showFullImage(String activityName) {
        // The flag is set before startActivity, so a second tap that arrives before the new screen
        // is up is ignored instead of stacking a second FullImageActivity.
        if (!fullImageShowing) {
            fullImageShowing = true;
            Intent intent = new Intent(DoneDetailActivity.this, FullImageActivity.class);
            intent.putExtra("activityName", activityName);
            startActivity(intent);
        }
    }

    /**
     * Shared by the detail request and both image requests. Each attempt may take up to 50
     * seconds. retry rethrows the error it receives, so Volley stops after the first failure and
     * calls the error listener.
     */
    private final RetryPolicy retryPolicy = new RetryPolicy() {
        @Override
        public int getCurrentTimeout() {
            return 50000;
        }

        @Override
        public int getCurrentRetryCount() {
            return 50000;
        }

        @Override
        public void retry(VolleyError error) throws VolleyError {
            throw error;
        }
    };

    private void getComplaintDetails() {
        // Not cancelable, so the screen stays blocked until one of the two listeners dismisses it.
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.please_wait));
        progressDialog.setCancelable(false);
        progressDialog.show();

        VolleyMultipartRequest multipartRequest = new VolleyMultipartRequest(Request.Method.POST, Const.COMPLAINT_DETAIL_API, new Response.Listener<NetworkResponse>() {
            @Override
            public void onResponse(NetworkResponse response) {
                // The body is decoded with the platform default charset.
                String resultResponse = new String(response.data);
                Log.e(TAG, "onResponse: Response: " + resultResponse);
                progressDialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(resultResponse);
                    // Only status "1" counts as success; the first element of data is the
                    // complaint and history holds its actions. A missing or empty data array, or a
                    // missing history array, throws JSONException and ends in the generic alert.
                    if (jsonObject.getString("status").equals("1")) {
                        setDatavalue(jsonObject.getJSONArray("data").getJSONObject(0), jsonObject.getJSONArray("history"));
                    } else if (jsonObject.getString("message").contains("Your session has expired")) {
                        Util.showSessionExpiredDialog(DoneDetailActivity.this);
                    } else {
                        Util.showAlert(DoneDetailActivity.this, jsonObject.getString("message"));
                    }
                } catch (JSONException e) {
                    // Also reached when setDatavalue throws partway through, in which case the
                    // fields it already set stay filled.
                    e.printStackTrace();
                    Util.showAlert(DoneDetailActivity.this, getString(R.string.pta));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                progressDialog.dismiss();
                Util.showAlert(DoneDetailActivity.this, getString(R.string.pta));
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("token", Prefrence.getToken(DoneDetailActivity.this));
                // The numeric id from the extras is sent here, not rn.
                params.put("complaint_number", String.valueOf(id));
                return params;
            }
        };
        multipartRequest.setRetryPolicy(retryPolicy);
        AppController.getInstance().addToRequestQueue(multipartRequest);
    }

    /**
     * Each field is read through value, so missing or null keys show as empty text instead of
     * throwing. Only history.getJSONObject can throw, when an element is not an object.
     */
    private void setDatavalue(JSONObject object, JSONArray history) throws JSONException {
        offence.setText(value(object, "offences"));
        // Converts the server timestamp from year-first 24-hour form to day-first 12-hour form
        // with AM/PM.
        date.setText(Util.formatDateFromTimeStamp("yyyy-MM-dd HH:mm:ss", "dd/MM/yyyy, hh:mm a", value(object, "survey_date")));
        // A manual address is shown whenever it is non-empty; otherwise the plain address field is
        // shown.
        address.setText(value(object, "manual_address").isEmpty() ? value(object, "address") : value(object, "manual_address"));
        comment.setText(value(object, "comment"));
        department.setText(value(object, "department_name"));
        action.setText(value(object, "action"));
        actionComment.setText(value(object, "action_comment"));
        // The reopen button is hidden only while action equals Pending, ignoring case; any other
        // value, including an empty one, shows it.
        reopen.setVisibility(value(object, "action").equalsIgnoreCase("Pending") ? View.GONE : View.VISIBLE);

        // Cleared first so a repeated load cannot append the same history twice.
        historyList.clear();
        for (int i = 0; i < history.length(); i++) {
            JSONObject jo = history.getJSONObject(i);
            OffenseHistory entry = new OffenseHistory();
            entry.setAction(value(jo, "action"));
            entry.setAction_comment(value(jo, "action_comment"));
            // Joins name and email as name followed by the email in brackets, so N and E give "N
            // (E)"; when both are missing the text is " ()".
            entry.setActionBy(value(jo, "name") + " (" + value(jo, "email") + ")");
            entry.setAssignedTo(value(jo, "assigned_user") + " (" + value(jo, "assigned_email") + ")");
            // The assigned department is used when non-empty; otherwise the row's own
            // department_name is used.
            entry.setDept(value(jo, "assigned_department").isEmpty() ? value(jo, "department_name") : value(jo, "assigned_department"));
            entry.setActionAt(value(jo, "action_at"));
            entry.setStatus(value(jo, "status"));
            historyList.add(entry);
        }
        historyAdapter.notifyDataSetChanged();

        // Images are requested only after the text is set; an empty path hides its container
        // straight away.
        loadImage(value(object, "photo_path"), image, imageContainer, false);
        loadImage(value(object, "resolved_photo_path"), resolvedImage, resolvedImageContainer, true);
    }

    /** A missing or JSON-null value reads as "". */
    private static String value(JSONObject object, String key) {
        return object.isNull(key) ? "" : object.optString(key);
    }

    /**
     * Requests STORAGE_PATH joined with the relative path; resolved decides which static bitmap
     * receives the result. The container keeps its layout visibility until the result arrives,
     * then becomes visible on success or hidden on failure.
     */
    private void loadImage(String path, final ImageView imageView, final View container, final boolean resolved) {
        if (path.isEmpty()) {
            container.setVisibility(View.GONE);
            return;
        }
        // A max width and height of 0 ask Volley for the full decoded size. RGB_565 uses two bytes
        // per pixel, half of ARGB_8888, and has no alpha channel.
        ImageRequest imageRequest = new ImageRequest(Const.STORAGE_PATH + path, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap bitmap) {
                if (resolved) {
                    // Stored before display so that FullImageActivity, which reads the static
                    // field, shows the same bitmap.
                    resolvedImageBitmap = bitmap;
                } else {
                    imageBitmap = bitmap;
                }
                imageView.setImageBitmap(bitmap);
                container.setVisibility(View.VISIBLE);
            }
        }, 0, 0, ImageView.ScaleType.CENTER_INSIDE, Bitmap.Config.RGB_565, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "onErrorResponse: image " + error.getMessage());
                container.setVisibility(View.GONE);
            }
        });
        imageRequest.setRetryPolicy(retryPolicy);
        AppController.getInstance().addToRequestQueue(imageRequest);
    }
}
