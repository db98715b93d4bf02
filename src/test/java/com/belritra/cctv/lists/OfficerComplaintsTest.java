/*
 * Drives the officer complaint screens under Robolectric and checks both what they show and what
 * the server holds afterwards. The list test filters, searches and acts on rows for two accounts,
 * and the other tests go from a complaint's details screen to the next activity and submit there.
 * The private helpers chain together: transfer opens the details screen through openDetails and
 * fills the transfer screen with pick, while rowAction and shownButtons work on a row returned by
 * search. Each outcome is also confirmed through details or post, not only through the UI.
 */
package com.belritra.cctv.lists;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belritra.cctv.Activity.ReOpenActivity;
import com.belritra.cctv.OfficersActivities.ManagerComplaintListActivity;
import com.belritra.cctv.OfficersActivities.ManagerDoneDetailActivity;
import com.belritra.cctv.OfficersActivities.ManagerForwardComplaintActivity;
import com.belritra.cctv.OfficersActivities.ManagerFullImageActivity;
import com.belritra.cctv.R;
import com.belritra.cctv.Utility.Const;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowListPopupWindow;

@RunWith(RobolectricTestRunner.class)
public class OfficerComplaintsTest extends ListsTestBase {

    /**
     * Builds the details screen from the complaint's id and number plus fixed coordinates, and
     * returns only after the history list has an adapter, so callers never read the screen's
     * fields before that point.
     */
    private ManagerDoneDetailActivity openDetails(JSONObject c) throws Exception {
        ManagerDoneDetailActivity d = Robolectric.buildActivity(ManagerDoneDetailActivity.class, new Intent()
                .putExtra("id", c.getInt("id")).putExtra("rn", c.getInt("complaint_number"))
                .putExtra("latitude", "28.6315").putExtra("longitude", "77.2167")).setup().get();
        RecyclerView history = d.findViewById(R.id.history_recycler);
        waitFor(() -> history.getAdapter() != null);
        return d;
    }

    /**
     * Clicks button on the row found by search, writes a comment into the dialog it opens and
     * submits it, then expects a confirmation naming action, e.g. "Unrelated" gives "has been
     * marked as Unrelated".
     */
    private void rowAction(ManagerComplaintListActivity list, int number, int button, String action) throws Exception {
        search(list, number).findViewById(button).performClick();
        // The latest dialog is taken to be the one the row button just opened, so no other dialog
        // may appear between the click and this call.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.comment_et)).setText("Checked on site");
        dialog.findViewById(R.id.submit_btn).performClick();
        dialogWith("has been marked as " + action);
    }

    /** Clicks the item reading choice in the field's drop-down once it shows, as a user does. */
    private static void pick(AutoCompleteTextView field, String choice) throws Exception {
        // A one-element array lets the lambda store the popup's list view, because a lambda can
        // only capture effectively final locals.
        ListView[] items = new ListView[1];
        // The wait ends only when the drop-down is showing, its list view exists and it holds at
        // least one item, so the loop below never scans an empty list.
        waitFor(() -> field.isPopupShowing() && (items[0] = ShadowListPopupWindow.getLatestListPopupWindow().getListView()) != null
                && items[0].getAdapter().getCount() > 0);
        // Every item equal to choice is clicked, with its position also passed as the row id; if
        // none matches, nothing is clicked and the assertion below fails.
        for (int i = 0; i < items[0].getCount(); i++)
            if (items[0].getItemAtPosition(i).equals(choice)) items[0].performItemClick(items[0].getAdapter().getView(i, null, items[0]), i, i);
        assertEquals(choice, field.getText().toString());
    }

    /** Transfers complaint c from its details screen to the member chosen in the transfer screen's pickers (department typed unless locked). */
    private void transfer(JSONObject c, String department, boolean locked, int userType, String member) throws Exception {
        ManagerDoneDetailActivity d = openDetails(c);
        // The transfer button must be visible before it is clicked, so a screen that hides it
        // fails here rather than at the next activity.
        assertEquals(View.VISIBLE, d.findViewById(R.id.transfer_btn).getVisibility());
        d.findViewById(R.id.transfer_btn).performClick();
        ManagerForwardComplaintActivity forward = next(d, ManagerForwardComplaintActivity.class);
        AutoCompleteTextView dept = forward.findViewById(R.id.autoSelectDepartment);
        Spinner type = forward.findViewById(R.id.spinner_user_type_department);
        waitFor(() -> dept.getAdapter() != null && type.getAdapter() != null);
        // locked means the department field is disabled; the assertion fails when the screen's
        // locking differs from what the caller expects.
        assertEquals(locked, !dept.isEnabled());
        if (!locked) {
            // Focus comes first so typing into the field can open its drop-down.
            dept.requestFocus();
            // The first five letters filter the suggestions, e.g. "Transport Department" gives
            // "Trans"; department needs at least five characters or substring throws.
            dept.setText(department.substring(0, 5));
            pick(dept, department);
        }
        // Holds in both branches: a locked field must already show department, and an unlocked one
        // must show the item just picked.
        assertEquals(department, dept.getText().toString());
        // userType is a spinner position, not a type code, and it is set before the member is
        // picked, in the order a user follows.
        type.setSelection(userType);
        pick(forward.findViewById(R.id.autoSelectMember), member);
        ((EditText) forward.findViewById(R.id.reason_et)).setText("Parking is traffic police work");
        forward.findViewById(R.id.submit).performClick();
        // The confirmation must name both the member and the department, e.g. ending in
        // "(Transport Department)".
        dialogWith("has been transferred to " + member + " (" + department + ")");
    }

    /** The labels of a row's action buttons that are shown, in order. */
    private static String shownButtons(View row) {
        // Buttons are read in a fixed order, and isShown also needs every ancestor visible; a row
        // with only resolve and unrelated shown gives "Resolve Unrelated", and a row with none
        // gives "".
        StringBuilder shown = new StringBuilder();
        for (int id : new int[]{R.id.resolve_btn, R.id.unrelated, R.id.reject_btn, R.id.delete_btn}) {
            TextView button = row.findViewById(id);
            if (button.isShown()) shown.append(shown.length() > 0 ? " " : "").append(button.getText());
        }
        return shown.toString();
    }

    @Test
    public void listFiltersAndRowActionsChangeComplaints() throws Exception {
        String token = officer("traffic.officer@portal.test", "Traffic@123");
        // Three complaints made with the same arguments, so each row action below works on its own
        // complaint.
        JSONObject c1 = complaint(token, "2", false), c2 = complaint(token, "2", false), c3 = complaint(token, "2", false);

        ManagerComplaintListActivity list = Robolectric.buildActivity(ManagerComplaintListActivity.class,
                new Intent().putExtra("From", "HOME")).setup().get();
        Spinner action = list.findViewById(R.id.action_spinner), zone = list.findViewById(R.id.zone_spinner);
        // The action filter is expected to offer six entries right after setup.
        assertEquals(6, action.getAdapter().getCount());
        // The first rows must arrive before any filter is touched.
        waitFor(() -> ((RecyclerView) list.findViewById(R.id.recycler_view3)).getAdapter().getItemCount() > 0);
        ((RadioButton) list.findViewById(R.id.gda)).setChecked(true);
        waitFor(() -> zone.getAdapter() != null && zone.getAdapter().getCount() == 4);
        // With zone position 3 and action position 4, the search for c1 must end in the
        // no-complaint warning, which shows that the filters apply to the search.
        zone.setSelection(3);
        action.setSelection(4);
        settle();
        ((EditText) list.findViewById(R.id.rc_no_et)).setText("" + c1.getInt("complaint_number"));
        list.findViewById(R.id.search_card1).performClick();
        TextView warning = list.findViewById(R.id.warning_text1);
        waitFor(() -> warning.getVisibility() == View.VISIBLE);
        assertEquals(list.getString(R.string.no_complaint_found), warning.getText().toString());

        // Action position 2 lets c1 through again; it must still read Pending, with a two-two-four
        // digit date and only the resolve and unrelated buttons.
        action.setSelection(2);
        settle();
        View row = search(list, c1.getInt("complaint_number"));
        assertEquals("Pending", ((TextView) row.findViewById(R.id.status_txt)).getText().toString());
        assertTrue(((TextView) row.findViewById(R.id.date)).getText().toString().matches("\\d\\d/\\d\\d/\\d{4}"));
        assertEquals("Resolve Unrelated", shownButtons(row));
        rowAction(list, c1.getInt("complaint_number"), R.id.unrelated, "Unrelated");

        // A clerk holding only the delete right sees reject and delete instead.
        officer("traffic.clerk@portal.test", "Clerk@123");
        // A fresh list screen is built after the clerk's sign-in, because the first screen was set
        // up for the officer.
        ManagerComplaintListActivity clerkList = Robolectric.buildActivity(ManagerComplaintListActivity.class,
                new Intent().putExtra("From", "HOME")).setup().get();
        assertEquals("Reject Delete", shownButtons(search(clerkList, c2.getInt("complaint_number"))));
        rowAction(clerkList, c2.getInt("complaint_number"), R.id.reject_btn, "Rejected");
        rowAction(clerkList, c3.getInt("complaint_number"), R.id.delete_btn, "Deleted");
        // The officer's token is used for all three checks, so each action is confirmed on the
        // server whichever account made it.
        assertEquals("Unrelated", details(token, c1.getInt("id")).getString("action"));
        assertEquals("Rejected", details(token, c2.getInt("id")).getString("action"));
        assertEquals("Deleted", details(token, c3.getInt("id")).getString("action"));
    }

    @Test
    public void listRefusedByTheServerEndsItsWait() throws Exception {
        officer("traffic.officer@portal.test", "Traffic@123");
        // The complaint list route is set to 403, and the screen must end with a dialog showing
        // the pta string.
        answer("complaint-list", 403);
        try {
            Robolectric.buildActivity(ManagerComplaintListActivity.class, new Intent().putExtra("From", "HOME")).setup();
            dialogWith(ctx().getString(R.string.pta));
        } finally {
            // The finally block calls answer again with 0 even when the dialog never appears, so
            // the override does not reach later tests.
            answer("complaint-list", 0);
        }
    }

    @Test
    public void detailsShowHistoryAndTheFullImage() throws Exception {
        String token = officer("traffic.officer@portal.test", "Traffic@123");
        // A single complaint whose photo path and history are checked below.
        JSONObject c = complaint(token, "1", true);
        ManagerComplaintListActivity list = Robolectric.buildActivity(ManagerComplaintListActivity.class,
                new Intent().putExtra("From", "HOME")).setup().get();
        // Clicking the row itself, not one of its buttons, opens the details screen.
        search(list, c.getInt("complaint_number")).performClick();
        ManagerDoneDetailActivity d = next(list, ManagerDoneDetailActivity.class);
        RecyclerView history = d.findViewById(R.id.history_recycler);
        waitFor(() -> history.getAdapter() != null);

        assertEquals("Wrong Parking", ((TextView) d.findViewById(R.id.offence_text)).getText().toString());
        assertEquals("Rajesh Singh(traffic.officer@portal.test)", ((TextView) d.findViewById(R.id.reported_by_text)).getText().toString());
        // The new complaint carries exactly one history entry, and it shows resolve but neither
        // reopen nor a resolved photo.
        assertEquals(1, history.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, d.findViewById(R.id.resolve_btn).getVisibility());
        assertEquals(View.GONE, d.findViewById(R.id.reopen_btn).getVisibility());
        assertEquals(View.GONE, d.findViewById(R.id.resolved_image_container).getVisibility());

        d.findViewById(R.id.image).performClick();
        ManagerFullImageActivity full = next(d, ManagerFullImageActivity.class);
        // The full-image screen gets the storage path followed by complaint/<id>/photo.png, e.g.
        // id 12 gives STORAGE_PATH then "complaint/12/photo.png".
        assertEquals(Const.STORAGE_PATH + "complaint/" + c.getInt("id") + "/photo.png", full.getIntent().getStringExtra("IMG"));
        ImageView image = full.findViewById(R.id.full_image);
        // Passes only once the picture has actually been set on the view.
        waitFor(() -> image.getDrawable() != null);
        full.findViewById(R.id.cancel).performClick();
        // Cancel must clear this static flag; because it is static, a flag left set would carry
        // over to later screens.
        assertFalse(ManagerDoneDetailActivity.fullImageShowing);

        // a complaint of another department is refused with the server's message
        JSONObject other = complaint(token, "5", false);
        // Only the id extra is given, and the refusal text shown comes from the server's answer.
        Robolectric.buildActivity(ManagerDoneDetailActivity.class, new Intent().putExtra("id", other.getInt("id"))).setup();
        dialogWith("Complaint not found");
    }

    @Test
    public void transferFromDetailsChangesTheDepartmentInHistory() throws Exception {
        String token = officer("state.admin@portal.test", "Admin@123");
        JSONObject c = complaint(token, "5", false);
        // The server files the admin's complaint under Municipal Corporation, so the transfer
        // below is a real change of department.
        assertEquals("Municipal Corporation", details(token, c.getInt("id")).getString("department_name"));
        // The admin's department field is unlocked, so "Trans" is typed and Transport Department
        // picked, with user type position 1.
        transfer(c, "Transport Department", false, 1, "Amit Chauhan");
        JSONArray history = post(Const.COMPLAINT_DETAIL_API1, "token", token, "complaint_number", "" + c.getInt("id")).getJSONArray("history");
        // The last history entry is the newest, and it must record the transfer together with the
        // new department.
        JSONObject last = history.getJSONObject(history.length() - 1);
        assertEquals("Transferred", last.getString("status"));
        assertEquals("Transport Department", last.getString("assigned_department"));

        // An officer is locked to his own department and transfers within it.
        JSONObject own = complaint(officer("traffic.officer@portal.test", "Traffic@123"), "1", false);
        // Locked: nothing is typed, and the field must already read Traffic Police.
        transfer(own, "Traffic Police", true, 2, "Meena Joshi");
    }

    @Test
    public void transferKeepsNoStaleMemberAndShowsRefusals() throws Exception {
        String token = officer("state.admin@portal.test", "Admin@123");
        JSONObject c = complaint(token, "5", false);
        // spinners select on layout, as on a device, so the gone member spinner never selects
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        try {
            ManagerForwardComplaintActivity forward = Robolectric.buildActivity(ManagerForwardComplaintActivity.class,
                    new Intent().putExtra("complaint_id", c.getInt("id"))).setup().get();
            AutoCompleteTextView dept = forward.findViewById(R.id.autoSelectDepartment), member = forward.findViewById(R.id.autoSelectMember);
            Spinner type = forward.findViewById(R.id.spinner_user_type_department);
            waitFor(() -> dept.getAdapter() != null && type.getAdapter() != null);
            dept.requestFocus();
            dept.setText("Trans");
            pick(dept, "Transport Department");
            type.setSelection(1);
            pick(member, "Amit Chauhan");
            ((EditText) forward.findViewById(R.id.reason_et)).setText("Wrong department");

            // the member picked before the department changed is not kept
            dept.setText("Traff");
            // Waits for the new filter result before the drop-down is opened.
            waitFor(() -> dept.getAdapter().getItem(0).equals("Traffic Police"));
            dept.showDropDown(); // the host gives the window no focus back after the members' wait dialog
            pick(dept, "Traffic Police");
            // The reason is still filled in, so the member is the only missing field.
            forward.findViewById(R.id.submit).performClick();
            assertEquals(forward.getString(R.string.please_select_member), dialogText());
            ShadowDialog.getLatestDialog().dismiss();

            // a transfer the server refuses says why, and one it never answers ends its wait
            pick(member, "Rajesh Singh");
            // Resolving through the API outside the screen makes the next submit reach the server
            // and be refused there, not by the screen.
            post(Const.SUBMIT_RESOLVE_REPORT, "token", token, "complaint_no", "" + c.getInt("id"), "comment", "Vehicle towed");
            forward.findViewById(R.id.submit).performClick();
            // The refusal dialog is dismissed so the 403 case below is judged by its own dialog.
            dialogWith("Only pending complaints can be transferred").dismiss();
            answer("assign-report", 403);
            try {
                forward.findViewById(R.id.submit).performClick();
                dialogWith(forward.getString(R.string.pta));
            } finally {
                // Runs even if the pta dialog never shows, so the override does not reach later
                // tests.
                answer("assign-report", 0);
            }
        } finally {
            // Cleared in finally, so other tests keep Robolectric's default spinner selection.
            System.clearProperty("robolectric.useRealSpinnerSelection");
        }
    }

    @Test
    public void reopenFromDetailsByAnOfficer() throws Exception {
        String token = officer("traffic.officer@portal.test", "Traffic@123");
        JSONObject c = complaint(token, "1", false);
        // The complaint is rejected through the API, so the details screen opens it in the
        // rejected state.
        post(Const.SUBMIT_REJECT_REPORT, "token", token, "complaint_no", "" + c.getInt("id"), "comment", "No violation");
        ManagerDoneDetailActivity d = openDetails(c);
        assertEquals("Rejected", ((TextView) d.findViewById(R.id.action_text)).getText().toString());
        // A rejected complaint offers only reopen: resolve and transfer are gone.
        assertEquals(View.GONE, d.findViewById(R.id.resolve_btn).getVisibility());
        assertEquals(View.GONE, d.findViewById(R.id.transfer_btn).getVisibility());
        assertEquals(View.VISIBLE, d.findViewById(R.id.reopen_btn).getVisibility());
        d.findViewById(R.id.reopen_btn).performClick();

        ReOpenActivity reopen = next(d, ReOpenActivity.class);
        ((EditText) reopen.findViewById(R.id.feedback_message)).setText("Violation seen again");
        reopen.findViewById(R.id.submit).performClick();
        dialogWith("has been re-opened");
        // Once reopened, the server reports the complaint as Pending again.
        assertEquals("Pending", details(token, c.getInt("id")).getString("action"));

        // A view-only ministry account gets no actions on a resolved complaint.
        post(Const.SUBMIT_RESOLVE_REPORT, "token", token, "complaint_no", "" + c.getInt("id"), "comment", "Vehicle towed");
        officer("ministry@portal.test", "Ministry@123");
        ManagerDoneDetailActivity seen = openDetails(c);
        // None of the three action buttons may show for this account.
        for (int button : new int[]{R.id.resolve_btn, R.id.transfer_btn, R.id.reopen_btn})
            assertEquals(View.GONE, seen.findViewById(button).getVisibility());
    }
}
