/*
 * Shows one complaint to an officer. onCreate reads the id, report number and coordinates from the
 * intent, wires the views and buttons, hands the coordinates to the map and starts
 * ManagerDoneDetailsAsync with the id, and the screen stays mostly empty until that task calls
 * setDatavalue. setDatavalue fills the text fields, the history list and the photos, records the
 * photo URLs that the image clicks open, and uses the complaint's action and the stored user
 * rights to decide which action buttons show.
 */
package com.belritra.cctv.OfficersActivities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belritra.cctv.Activity.ReOpenActivity;
import com.belritra.cctv.Activity.ResolveActivity;
import com.belritra.cctv.Adapter.HistoryAdapter;
import com.belritra.cctv.Async.ImageLoadTask2;
import com.belritra.cctv.Async.OffenseDetails;
import com.belritra.cctv.Async.OffenseHistory;
import com.belritra.cctv.R;
import com.belritra.cctv.Utility.Const;
import com.belritra.cctv.Utility.Prefrence;
import com.belritra.cctv.Utility.Util;
import com.belritra.cctv.map.TouchableMapFragment;

import java.util.ArrayList;

/**
 * An officer's view of one complaint, opened from ManagerDoneListAdapter: ManagerDoneDetailsAsync
 * loads it and hands it to setDatavalue. From here it can be transferred, re-opened or resolved.
 */
public class ManagerDoneDetailActivity extends AppCompatActivity {

    /** True while a ManagerFullImageActivity opened from here is showing; it clears the flag. */
    public static boolean fullImageShowing;
    Toolbar toolbar;
    ScrollView scrollView;
    TextView offence, date, address, comment, department, action, actionComment, reportedBy, resolvedBy, sla;
    ImageView image, resolvedImage;
    View imageContainer, resolvedImageContainer;
    RecyclerView historyRecycler;
    Button resolve, transfer, reopen;
    TouchableMapFragment mapFragment;
    /**
     * id keys every request and hand-off from this screen; rn only titles the screen until the
     * loaded report number replaces it.
     */
    int id, rn;
    String latitude, longitude;
    /**
     * Null until setDatavalue runs, and still null afterwards when the complaint has no such
     * photo.
     */
    String imageUrl, resolvedImageUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manager_done_detail);
        initViews();
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // A missing extra gives 0, which is then sent on as the complaint id.
        id = getIntent().getIntExtra("id", 0);
        rn = getIntent().getIntExtra("rn", 0);
        latitude = getIntent().getStringExtra("latitude");
        longitude = getIntent().getStringExtra("longitude");
        getSupportActionBar().setTitle(getString(R.string.complaint_number) + rn);
        historyRecycler.setLayoutManager(new LinearLayoutManager(this));
        historyRecycler.setNestedScrollingEnabled(false);

        // The scroll view is handed to the map fragment together with the coordinates, which are
        // null when the intent lacks them.
        mapFragment.showPlace(scrollView, latitude, longitude);

        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Until setDatavalue has run, the URL passed here is still null.
                showFullImage("done", imageUrl);
            }
        });
        resolvedImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showFullImage("resolved", resolvedImageUrl);
            }
        });
        transfer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ManagerDoneDetailActivity.this, ManagerForwardComplaintActivity.class);
                intent.putExtra("complaint_id", id);
                startActivity(intent);
            }
        });
        reopen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ManagerDoneDetailActivity.this, ReOpenActivity.class);
                intent.putExtra("complaintType", "officerComplaint");
                intent.putExtra("complaintId", id);
                startActivity(intent);
            }
        });
        resolve.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ManagerDoneDetailActivity.this, ResolveActivity.class);
                // ResolveActivity gets the id as a string, while the transfer and re-open screens
                // get the int under their own keys.
                intent.putExtra("id", String.valueOf(id));
                intent.putExtra("latitude", latitude);
                intent.putExtra("longitude", longitude);
                startActivity(intent);
            }
        });

        new ManagerDoneDetailsAsync(this).execute(Const.COMPLAINT_DETAIL_API1, String.valueOf(id));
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
        reportedBy = findViewById(R.id.reported_by_text);
        resolvedBy = findViewById(R.id.resolved_by_text);
        sla = findViewById(R.id.sla_text);
        image = findViewById(R.id.image);
        resolvedImage = findViewById(R.id.resolved_image);
        imageContainer = findViewById(R.id.image_container);
        resolvedImageContainer = findViewById(R.id.resolved_image_container);
        historyRecycler = findViewById(R.id.history_recycler);
        resolve = findViewById(R.id.resolve_btn);
        transfer = findViewById(R.id.transfer_btn);
        reopen = findViewById(R.id.reopen_btn);
        // The map is a fragment declared in the layout, so it is found through the fragment
        // manager rather than findViewById.
        mapFragment = (TouchableMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
    }

    private void showFullImage(String activityName, String url) {
        // The static flag lets only one full-image screen open at a time, so a second tap on
        // either photo is ignored until the flag is cleared.
        if (!fullImageShowing) {
            fullImageShowing = true;
            Intent intent = new Intent(ManagerDoneDetailActivity.this, ManagerFullImageActivity.class);
            // activityName is "done" for the complaint photo and "resolved" for the resolution
            // photo.
            intent.putExtra("activityName", activityName);
            intent.putExtra("IMG", url);
            startActivity(intent);
        }
    }

    /** Called by ManagerDoneDetailsAsync with a complaint whose status is "1". */
    public void setDatavalue(OffenseDetails details) {
        // Replaces the provisional title built from the intent's rn.
        getSupportActionBar().setTitle(getString(R.string.complaint_number) + details.getReport_number());
        offence.setText(details.getOffences());
        // Converts the server's "yyyy-MM-dd HH:mm:ss" text into day/month/year with 12-hour time
        // and AM/PM; the SLA line below uses the same pair of patterns.
        date.setText(Util.formatDateFromTimeStamp("yyyy-MM-dd HH:mm:ss", "dd/MM/yyyy, hh:mm a", details.getSurvey_date()));
        // A non-empty manual address wins over the located address; getManual_address must not
        // return null here.
        address.setText(details.getManual_address().isEmpty() ? details.getAddress() : details.getManual_address());
        comment.setText(details.getComment());
        department.setText(details.getDepartment_name());
        action.setText(details.getAction());
        actionComment.setText(details.getAction_comment());
        reportedBy.setText(details.getName());
        resolvedBy.setText(details.getResolved_by_name());
        // Shows the SLA value followed by its deadline in brackets.
        sla.setText(details.getSla() + " (" + Util.formatDateFromTimeStamp("yyyy-MM-dd HH:mm:ss", "dd/MM/yyyy, hh:mm a", details.getSla_timeline()) + ")");

        ArrayList<OffenseHistory> history = details.getOffenseHistory();
        // A null history becomes an empty list, so the adapter always gets a list.
        historyRecycler.setAdapter(new HistoryAdapter(this, history != null ? history : new ArrayList<OffenseHistory>(), historyRecycler));

        imageUrl = showImage(details.getImageUri(), image, imageContainer);
        resolvedImageUrl = showImage(details.getResolved_photo_path(), resolvedImage, resolvedImageContainer);

        // With action "Pending" and resolve right "1", Resolve shows, Transfer shows unless the
        // user is a view-only ministry user, and Re-open is hidden. Any other action hides Resolve
        // and Transfer and shows Re-open to all but view-only ministry users.
        boolean pending = details.getAction().equalsIgnoreCase("Pending");
        // Ministry users in view-only mode get no action buttons, as on the list rows
        boolean viewOnly = Prefrence.getUser_Type(this).equalsIgnoreCase("ministry") && Prefrence.getIsView(this).equalsIgnoreCase("1");
        resolve.setVisibility(pending && Prefrence.getResolve(this).equalsIgnoreCase("1") ? View.VISIBLE : View.GONE);
        transfer.setVisibility(pending && !viewOnly ? View.VISIBLE : View.GONE);
        reopen.setVisibility(pending || viewOnly ? View.GONE : View.VISIBLE);
    }

    /** Loads the photo stored at path into imageView and returns its URL, or null when there is none. */
    private String showImage(String path, ImageView imageView, View container) {
        // An empty path hides the photo's container and leaves its URL null; the path itself must
        // not be null.
        if (path.isEmpty()) {
            container.setVisibility(View.GONE);
            return null;
        }
        // Relative paths from the server are joined to Const.STORAGE_PATH to form the URL.
        String url = Const.STORAGE_PATH + path;
        container.setVisibility(View.VISIBLE);
        // No progress bar is passed, so the container shows empty until the download finishes, and
        // it stays empty if the download fails.
        new ImageLoadTask2(this, imageView, null).execute(url);
        return url;
    }
}
