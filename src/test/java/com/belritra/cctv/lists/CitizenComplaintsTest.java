/*
 * Checks the citizen's complaint list, detail and reopen screens against complaints filed directly
 * through ListsTestBase, then reads the portal's view of the result. Each test registers a new
 * citizen so rows from other tests cannot match. Forced refusals are made by calling answer with
 * 403 for one endpoint, and are reset with 0 in a finally block so later tests see normal replies.
 */
package com.belritra.cctv.lists;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.belritra.cctv.Activity.ComplaintListActivity;
import com.belritra.cctv.Activity.DoneDetailActivity;
import com.belritra.cctv.Activity.FullImageActivity;
import com.belritra.cctv.Activity.ReOpenActivity;
import com.belritra.cctv.Fragment.DoneFragment;
import com.belritra.cctv.R;
import com.belritra.cctv.Utility.AppController;
import com.belritra.cctv.Utility.Const;
import com.belritra.cctv.Utility.Prefrence;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class CitizenComplaintsTest extends ListsTestBase {

    @Test
    public void sentTabShowsComplaintAndItsDetailsWithHistory() throws Exception {
        String token = citizen();
        // Offence "1" with a photo, so the detail screen also has an image to load.
        JSONObject c = complaint(token, "1", true);
        int number = c.getInt("complaint_number");

        ComplaintListActivity list = Robolectric.buildActivity(ComplaintListActivity.class,
                new Intent().putExtra("From", "HOME")).setup().get();
        ((ViewPager) list.findViewById(R.id.pager)).setCurrentItem(1);
        RecyclerView sent = list.findViewById(R.id.recycler_view2);
        // Rows arrive asynchronously, so the test waits until one shows this complaint number.
        waitFor(() -> row(sent, number) != null);
        row(sent, number).performClick();

        DoneDetailActivity details = next(list, DoneDetailActivity.class);
        TextView offence = details.findViewById(R.id.offence_text);
        RecyclerView history = details.findViewById(R.id.history_recycler);
        // Both the history and the static bitmap load separately; the wait covers both before
        // reading the screen.
        waitFor(() -> history.getAdapter().getItemCount() == 1 && DoneDetailActivity.imageBitmap != null);
        // Offence id 1 is shown under the name from the portal's catalogue.
        assertEquals("Wrong Parking", offence.getText().toString());
        assertEquals("Pending", ((TextView) details.findViewById(R.id.action_text)).getText().toString());
        // A pending complaint cannot be reopened, so the button is hidden.
        assertEquals(View.GONE, details.findViewById(R.id.reopen_btn).getVisibility());
        assertEquals("Traffic Police", ((TextView) details.findViewById(R.id.department_text)).getText().toString());
        assertTrue(((TextView) history.getChildAt(0).findViewById(R.id.status)).getText().toString().contains("Created"));

        details.findViewById(R.id.image).performClick();
        assertNotNull(next(details, FullImageActivity.class));
        // Opening the full image sets this static flag.
        assertTrue(DoneDetailActivity.fullImageShowing);
    }

    @Test
    public void listReportsItsWholePageAndAFailedRefreshStops() throws Exception {
        String token = citizen();
        complaint(token, "1", false);
        complaint(token, "2", false);
        ComplaintListActivity list = Robolectric.buildActivity(ComplaintListActivity.class,
                new Intent().putExtra("From", "HOME")).setup().get();
        RecyclerView rows = list.findViewById(R.id.recycler_view3);
        // Both complaints are filed without photos and show in recycler_view3.
        waitFor(() -> rows.getAdapter().getItemCount() == 2);
        int[] inserted = {0};
        // Counts inserted rows so the test can see what a reload reports to the adapter.
        rows.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int count) { inserted[0] += count; }
        });
        list.loadData();
        waitFor(() -> inserted[0] > 0);
        // A reload of the same two complaints reports both rows as inserted.
        assertEquals(2, inserted[0]);

        // The list sits inside the SwipeRefreshLayout whose spinner is checked below.
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) rows.getParent();
        answer("app-complaint-list", 403);
        try {
            refresh.setRefreshing(true);
            list.loadData();
            // A refused refresh must still turn the spinner off.
            waitFor(() -> !refresh.isRefreshing());
        } finally {
            answer("app-complaint-list", 0);
        }
    }

    @Test
    public void sentTabKeepsItsRowsOnANewViewAndEndsAFailedRefresh() throws Exception {
        int number = complaint(citizen(), "1", false).getInt("complaint_number");
        ActivityController<ComplaintListActivity> screen = Robolectric.buildActivity(ComplaintListActivity.class,
                new Intent().putExtra("From", "HOME")).setup();
        RecyclerView sent = screen.get().findViewById(R.id.recycler_view2);
        waitFor(() -> row(sent, number) != null);
        // The DoneFragment is found from its list view, so the test can detach it and call it
        // directly.
        DoneFragment done = FragmentManager.findFragment(sent);
        View bar = screen.get().findViewById(R.id.progress_bar);

        // the tab's view is made again: its row is kept, not fetched and added twice
        screen.get().getSupportFragmentManager().beginTransaction().detach(done).commitNow();
        screen.get().getSupportFragmentManager().beginTransaction().attach(done).commitNow();
        waitFor(() -> bar.getVisibility() != View.VISIBLE);
        // One row after the rebuild shows the kept row was not fetched and added a second time.
        assertEquals(1, sent.getAdapter().getItemCount());

        // a pull-to-refresh the portal refuses stops its spinner; one failing after the user left is ignored
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) done.getView();
        answer("app-complaint-list", 403);
        try {
            refresh.setRefreshing(true);
            done.loadData();
            waitFor(() -> !refresh.isRefreshing());
            boolean[] ended = {false};
            // Marks the moment the queued request completes, so the test waits for the reply that
            // arrives after the screen is gone.
            AppController.getInstance().getRequestQueue().addRequestFinishedListener(r -> ended[0] = true);
            done.loadData();
            // Destroying the screen while the request is in flight is the case where the reply
            // must be ignored without failing.
            screen.pause().stop().destroy();
            waitFor(() -> ended[0]);
        } finally {
            answer("app-complaint-list", 0);
        }
    }

    @Test
    public void reopenFromDetailsMakesTheComplaintPendingAgain() throws Exception {
        String token = citizen();
        JSONObject c = complaint(token, "1", false);
        int id = c.getInt("id");
        // Signing in through the officer screen overwrites the stored token, hence the reset
        // below.
        String officer = officer("traffic.officer@portal.test", "Traffic@123");
        // The officer resolves the complaint so that it becomes eligible for reopening.
        post(Const.SUBMIT_RESOLVE_REPORT, "token", officer, "complaint_no", "" + id, "comment", "Vehicle towed");
        // The detail screen must load as the citizen.
        Prefrence.setToken(ctx(), token);

        DoneDetailActivity details = Robolectric.buildActivity(DoneDetailActivity.class, new Intent()
                .putExtra("id", id).putExtra("rn", c.getInt("complaint_number"))
                .putExtra("latitude", "28.6315").putExtra("longitude", "77.2167")).setup().get();
        TextView action = details.findViewById(R.id.action_text);
        // Only a resolved complaint shows the reopen button.
        waitFor(() -> action.getText().toString().equals("Resolved"));
        assertEquals(View.VISIBLE, details.findViewById(R.id.reopen_btn).getVisibility());
        details.findViewById(R.id.reopen_btn).performClick();

        ReOpenActivity reopen = next(details, ReOpenActivity.class);
        ((EditText) reopen.findViewById(R.id.feedback_message)).setText("The car is back");
        reopen.findViewById(R.id.submit).performClick();
        // Waits for a dialog containing this confirmation.
        dialogWith("has been re-opened");

        JSONObject now = post(Const.COMPLAINT_DETAIL_API, "token", token, "complaint_number", "" + id);
        // Reopening sets the action back to Pending and adds a "Reopened" entry as the last
        // history item.
        assertEquals("Pending", now.getJSONArray("data").getJSONObject(0).getString("action"));
        JSONArray history = now.getJSONArray("history");
        assertEquals("Reopened", history.getJSONObject(history.length() - 1).getString("status"));
    }

    @Test
    public void reopenRefusalAndAuthFailureAreShown() throws Exception {
        int id = complaint(citizen(), "1", false).getInt("id");
        ReOpenActivity reopen = Robolectric.buildActivity(ReOpenActivity.class, new Intent()
                .putExtra("complaintType", "userComplaint").putExtra("complaintId", id)).setup().get();
        ((EditText) reopen.findViewById(R.id.feedback_message)).setText("The car is back");
        reopen.findViewById(R.id.submit).performClick();
        // A complaint that is still pending cannot be reopened, and the refusal is shown.
        dialogWith("is still pending");
        // A 403 from reopen-report should show the string pta.
        answer("reopen-report", 403);
        try {
            reopen.findViewById(R.id.submit).performClick();
            dialogWith(ctx().getString(R.string.pta));
        } finally {
            answer("reopen-report", 0);
        }
    }
}
