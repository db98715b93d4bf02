/*
 * Builds the citizen's start screen: a FAQ list from a string-array resource and five buttons,
 * each opening another screen with startActivity. Only the complaint list button adds an extra,
 * From set to HOME; the other buttons send no data. The screen keeps no state of its own and makes
 * no network calls.
 */
package com.belritra.cctv.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belritra.cctv.Adapter.FAQAdapter;
import com.belritra.cctv.R;
import com.belritra.cctv.Utility.Prefrence;

import java.util.Arrays;

/**
 * The citizen's home: the ways to report a complaint, see their complaints, search a vehicle, read
 * their feedback and open the profile, and the FAQ list.
 */
public class HomeActivity extends AppCompatActivity {

    Toolbar toolbar;
    AppCompatButton sendComplaint, myComplaints, vehicleSearch, feedback, profile;
    RecyclerView faqList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The saved language is applied before inflation so the layout and resource texts use it.
        ProfileActivity.setLocale(this, Prefrence.getLang(this));
        setContentView(R.layout.activity_home);
        initViews();
        setSupportActionBar(toolbar);
        // No up arrow is enabled here, unlike the list and detail screens, so the toolbar shows
        // only the title.
        getSupportActionBar().setTitle(getString(R.string.app_name));

        faqList.setLayoutManager(new LinearLayoutManager(this));
        // The FAQ rows are the questions array in resource order; its length sets the number of
        // rows.
        faqList.setAdapter(new FAQAdapter(this, Arrays.asList(getResources().getStringArray(R.array.faq_questions))));

        sendComplaint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(HomeActivity.this, SendComplaintActivity.class));
            }
        });
        myComplaints.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HomeActivity.this, ComplaintListActivity.class);
                // ComplaintListActivity receives From with the value HOME.
                intent.putExtra("From", "HOME");
                startActivity(intent);
            }
        });
        vehicleSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(HomeActivity.this, FitnessRCSearchActivity.class));
            }
        });
        feedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(HomeActivity.this, FeedbackListActivity.class));
            }
        });
        profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(HomeActivity.this, ProfileActivity.class));
            }
        });
    }

    private void initViews() {
        toolbar = findViewById(R.id.toolbar);
        sendComplaint = findViewById(R.id.send_complaint);
        myComplaints = findViewById(R.id.my_complaints);
        vehicleSearch = findViewById(R.id.vehicle_search);
        feedback = findViewById(R.id.feedback);
        profile = findViewById(R.id.profile);
        faqList = findViewById(R.id.faq_list);
    }
}
