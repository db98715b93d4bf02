/*
 * Officer home screen. onCreate binds the views, sets up the drawer toggle and shows the name and
 * designation stored in Prefrence. It then routes the drawer rows and the three cards to their
 * screens, and the back key closes an open drawer before leaving.
 */
package com.belritra.cctv.OfficersActivities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.belritra.cctv.Activity.OffenceAnalyticsActivity;
import com.belritra.cctv.Activity.ProfileActivity;
import com.belritra.cctv.Adapter.DrawerItemAdapter;
import com.belritra.cctv.Async.LogoutAsyncTask1;
import com.belritra.cctv.R;
import com.belritra.cctv.Utility.Const;
import com.belritra.cctv.Utility.Prefrence;

/**
 * Officer home: name and designation, the ways to the complaint list, analytics and filing a
 * complaint, and the drawer (profile, the two air-quality pages, logout).
 */
public class ManagerHomeActivity extends AppCompatActivity {

    Toolbar toolbar;
    DrawerLayout drawerLayout;
    ListView drawerList;
    TextView nameTxt, designationTxt;
    CardView complaintListCard, analyticsCard, sendComplaintCard;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manager_home);
        initViews();
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.app_name));

        // The toggle links the toolbar's navigation button to the drawer, and syncState sets its
        // icon to the drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
                R.string.drawer_open, R.string.drawer_close);
        drawerLayout.addDrawerListener(toggle);
        toggle.syncState();

        // Both values are read once here from preferences, so a later change to them shows only
        // when the screen is created again.
        nameTxt.setText(Prefrence.getUsername(this));
        designationTxt.setText(Prefrence.getDesignation(this));

        drawerList.setAdapter(new DrawerItemAdapter(this));
        drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The drawer is closed before any navigation, so it is shut when the user comes
                // back.
                drawerLayout.closeDrawer(GravityCompat.START);
                // Positions follow DrawerItemAdapter's rows: 0 is the profile, 1 and 2 both start
                // WebNewActivity with no extras, and 3 is logout; any other position only closes
                // the drawer.
                switch (position) {
                    case 0:
                        startActivity(new Intent(ManagerHomeActivity.this, ProfileActivity.class));
                        break;
                    case 1:
                    case 2:
                        startActivity(new Intent(ManagerHomeActivity.this, WebNewActivity.class));
                        break;
                    case 3:
                        // Logout runs as a background request against Const.LOGOUT_API1, and what
                        // follows the reply is left to LogoutAsyncTask1.
                        new LogoutAsyncTask1(ManagerHomeActivity.this).execute(Const.LOGOUT_API1);
                        break;
                }
            }
        });

        complaintListCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ManagerHomeActivity.this, ManagerComplaintListActivity.class);
                intent.putExtra("From", "HOME");
                startActivity(intent);
                overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
                // Unlike the other two cards, this one finishes the home screen, so it is no
                // longer on the back stack beneath the list.
                finish();
            }
        });

        analyticsCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ManagerHomeActivity.this, OffenceAnalyticsActivity.class));
                // Called right after startActivity so that the activity_in and activity_out
                // animations replace the default transition.
                overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
            }
        });

        sendComplaintCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ManagerHomeActivity.this, ManagerSendComplaintActivity.class));
                overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
            }
        });
    }

    private void initViews() {
        toolbar = findViewById(R.id.toolbar);
        drawerLayout = findViewById(R.id.drawer_layout);
        drawerList = findViewById(R.id.left_drawer);
        nameTxt = findViewById(R.id.officer_name_txt);
        designationTxt = findViewById(R.id.designation_txt);
        complaintListCard = findViewById(R.id.complaint_list_card);
        analyticsCard = findViewById(R.id.analytics_card);
        sendComplaintCard = findViewById(R.id.send_complaint_card);
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer and leaves the screen only when the drawer is already
        // shut.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }
}
