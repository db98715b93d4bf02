/*
 * Checks the officer home screen: the header shows the name and designation saved in Prefrence,
 * the three cards start analytics, complaint sending and the complaint list with From set to HOME,
 * and drawer items open the web screen and log out. Logout must empty the saved token, clear the
 * registration flag, start the login screen and make the server refuse the old token.
 */
package com.belritra.cctv.officer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.belritra.cctv.Activity.OffenceAnalyticsActivity;
import com.belritra.cctv.Activity.UserLoginActivity;
import com.belritra.cctv.OfficersActivities.ManagerHomeActivity;
import com.belritra.cctv.OfficersActivities.ManagerSendComplaintActivity;
import com.belritra.cctv.OfficersActivities.WebNewActivity;
import com.belritra.cctv.R;
import com.belritra.cctv.Utility.Const;
import com.belritra.cctv.Utility.Prefrence;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ManagerHomeDrawerTest extends OfficerTestBase {

    @Test
    public void homeLeadsToItsScreensAndDrawerLogsOut() throws Exception {
        String token = signIn("mcd.officer@portal.test", "Mcd@123");
        // The preferences are written before the activity is built, so they are in place when
        // setup runs and the header is read right after.
        Prefrence.setToken(ctx(), token);
        Prefrence.setIsRegister(ctx(), true);
        Prefrence.setUsername(ctx(), "Pooja Arora");
        Prefrence.setDesignation(ctx(), "Sanitary Inspector");

        ManagerHomeActivity home = Robolectric.buildActivity(ManagerHomeActivity.class).setup().get();
        assertEquals("Pooja Arora", ((TextView) home.findViewById(R.id.officer_name_txt)).getText().toString());
        assertEquals("Sanitary Inspector", ((TextView) home.findViewById(R.id.designation_txt)).getText().toString());

        home.findViewById(R.id.analytics_card).performClick();
        // getNextStartedActivity consumes each intent, so every card click is checked against the
        // intent it started and no other.
        assertEquals(OffenceAnalyticsActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.send_complaint_card).performClick();
        assertEquals(ManagerSendComplaintActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.complaint_list_card).performClick();
        assertEquals("HOME", shadowOf(home).getNextStartedActivity().getStringExtra("From"));

        ListView drawer = home.findViewById(R.id.left_drawer);
        // Drawer position 1 is checked by its label before it is clicked, so a reordered drawer
        // fails here rather than at the web screen.
        assertEquals(home.getString(R.string.air_quality),
                ((TextView) drawer.getAdapter().getView(1, null, drawer).findViewById(R.id.textViewName)).getText().toString());
        drawer.performItemClick(drawer.getAdapter().getView(1, null, drawer), 1, 1);
        assertEquals(WebNewActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // Position 3 logs out; the test waits using peekNextStartedActivity, which leaves the
        // intent in place for getNextStartedActivity below.
        drawer.performItemClick(drawer.getAdapter().getView(3, null, drawer), 3, 3);
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(UserLoginActivity.class.getName(), next.getComponent().getClassName());
        // After logout the stored token must be empty and the registration flag false.
        assertEquals("", Prefrence.getToken(home));
        assertFalse(Prefrence.getIsRegister(home));
        // the stand-in no longer knows the token
        assertTrue(post(Const.DEPARTMENT_LIST_API, "token", token).getString("message").contains("Your session has expired"));
    }
}
