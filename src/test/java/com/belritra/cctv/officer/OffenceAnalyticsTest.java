/*
 * Checks the offence analytics screen against the server's own complaint list: the count shown for
 * an offence or department must equal the total the list API gives for the same filters and dates.
 * Complaints are filed with chosen survey dates so that the default range and a past range each
 * hold some but not all of them. Tapping a department row must open the complaint list with the
 * same filter and dates.
 */
package com.belritra.cctv.officer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belritra.cctv.Activity.OffenceAnalyticsActivity;
import com.belritra.cctv.Adapter.OffenceAnalyticsAdapter;
import com.belritra.cctv.OfficersActivities.ManagerComplaintListActivity;
import com.belritra.cctv.R;
import com.belritra.cctv.Utility.Const;
import com.belritra.cctv.Utility.Prefrence;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

@RunWith(RobolectricTestRunner.class)
public class OffenceAnalyticsTest extends OfficerTestBase {

    /**
     * Set by the test after sign-in; total and file both read it, so neither may run before that.
     */
    private String token;

    /** Number of complaints the stand-in's own list holds for these filters. */
    private int total(String... filters) throws Exception {
        // Puts the token pair ahead of the filter pairs, e.g. two filters give four fields:
        // "token", the token, "offence", "7".
        String[] fields = new String[filters.length + 2];
        fields[0] = "token";
        fields[1] = token;
        System.arraycopy(filters, 0, fields, 2, filters.length);
        return post(Const.COMPLAINT_LIST_API1, fields).getInt("total");
    }

    /**
     * The survey date is sent as given, which lets the test decide which date range each complaint
     * falls in.
     */
    private void file(String offence, String surveyDate) throws Exception {
        post(Const.CREATE_COMPLAINT_API1, "token", token, "offences", offence, "latitude", "28.64", "longitude", "77.21",
                "address", "Ring Road", "comment", "analytics", "survey_date", surveyDate);
    }

    private static View row(RecyclerView list, int position) {
        // A RecyclerView binds rows only during layout, so the list is measured and laid out 1080
        // wide and 20000 tall; without this, findViewHolderForAdapterPosition returns null for
        // rows that were never laid out.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String count(RecyclerView list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.count_txt)).getText().toString();
    }

    /** Sets a date field of the analytics screen through its date picker. */
    private static void pick(OffenceAnalyticsActivity activity, int field, LocalDate day) {
        activity.findViewById(field).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months run from 0 to 11 while LocalDate's run from 1 to 12, so March
        // (3) is passed as 2.
        picker.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the picker's callback, so the field holds the date before
        // the caller goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void countsBetweenTheDatesAndTapOpensTheFilteredList() throws Exception {
        token = signIn("state.admin@portal.test", "Admin@123");
        Prefrence.setToken(ctx(), token);
        DateTimeFormatter ts = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
        // Two complaints of offence 7, one dated now and one three months back, plus one of
        // offence 1 dated now.
        file("7", LocalDateTime.now().format(ts));
        file("7", LocalDateTime.now().minusMonths(3).format(ts));
        file("1", LocalDateTime.now().format(ts));

        OffenceAnalyticsActivity activity = Robolectric.buildActivity(OffenceAnalyticsActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.analytics_recycler);
        OffenceAnalyticsAdapter adapter = (OffenceAnalyticsAdapter) list.getAdapter();
        // The offence-wise view is expected to list eight rows.
        waitFor(() -> adapter.getItemCount() == 8);
        // The screen's own from and to values go to total, so both counts cover the same range.
        int potholes = total("offence", "7", "start_date", activity.getFrom(), "end_date", activity.getTo());
        // At least one offence 7 complaint is counted, and fewer than the undated total, so the
        // default range leaves out at least one of them.
        assertTrue(potholes >= 1 && potholes < total("offence", "7"));
        assertEquals("7", adapter.responseList.get(6).get("offence_id"));
        assertEquals(String.valueOf(potholes), count(list, 6));

        // A past range holds the pothole of three months ago but not today's.
        pick(activity, R.id.from_et, LocalDate.now().minusMonths(4));
        pick(activity, R.id.to_et, LocalDate.now().minusMonths(2));
        activity.findViewById(R.id.department_wise_rb).performClick();
        activity.findViewById(R.id.search_button).performClick();
        // Waits until the department-wise result has replaced the offence rows: four rows, the
        // fourth keyed by department_id.
        waitFor(() -> adapter.getItemCount() == 4 && adapter.responseList.get(3).containsKey("department_id"));
        int inRange = total("dept_id", "4", "start_date", activity.getFrom(), "end_date", activity.getTo());
        assertTrue(inRange >= 1 && inRange < total("dept_id", "4"));
        assertEquals(String.valueOf(inRange), count(list, 3));

        // Clicking the laid-out row 3 must start the complaint list for department 4 with From set
        // to ANALYTICS.
        row(list, 3).performClick();
        Intent filtered = shadowOf(activity).getNextStartedActivity();
        assertEquals(ManagerComplaintListActivity.class.getName(), filtered.getComponent().getClassName());
        assertEquals("ANALYTICS", filtered.getStringExtra("From"));
        assertEquals("4", filtered.getStringExtra("deptId"));

        // The recorded intent builds the list screen, so it receives exactly the extras the
        // analytics screen sent.
        ManagerComplaintListActivity complaints = Robolectric.buildActivity(ManagerComplaintListActivity.class, filtered).setup().get();
        RecyclerView rows = complaints.findViewById(R.id.recycler_view3);
        // At most ten rows are expected on the first load, e.g. an in-range count of 3 gives 3
        // rows and one of 25 gives 10.
        waitFor(() -> rows.getAdapter().getItemCount() == Math.min(10, inRange));
        // The from date chosen on the analytics screen must carry over to the list's from field.
        assertEquals(activity.getFrom(), ((TextView) complaints.findViewById(R.id.from_et)).getText().toString());
    }
}
