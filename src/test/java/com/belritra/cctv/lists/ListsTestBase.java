package com.belritra.cctv.lists;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belritra.cctv.OfficersActivities.ManagerComplaintListActivity;
import com.belritra.cctv.OfficersActivities.ManagerLoginActivity;
import com.belritra.cctv.PortalTestBase;
import com.belritra.cctv.R;
import com.belritra.cctv.Utility.Const;
import com.belritra.cctv.Utility.MultipartUtility;
import com.belritra.cctv.Utility.Prefrence;

import org.json.JSONObject;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Base64;

/** Sign-in, complaints made straight on the stub, and row lookups shared by the list/detail tests. */
abstract class ListsTestBase extends PortalTestBase {
    static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAQAAAC1HAwCAAAAC0lEQVR42mNkYAAAAAYAAjCB0C8AAAAASUVORK5CYII=");

    /** A newly registered citizen, signed in on the device. */
    static String citizen() throws Exception {
        // Gives a new ten-digit number starting with 7 on every call, so registrations never
        // clash. The added part runs from 100000000 to 999999998 and always has nine digits.
        // Math.random() = 0.5 gives "7549999999".
        String phone = "7" + (100000000 + (long) (Math.random() * 899999999));
        String token = post(Const.REGISTER_API, "phone_number", phone, "username", "Lists Tester", "email_id",
                "lists@example.com", "city", "New Delhi").getJSONObject("data").getString("token");
        Prefrence.setToken(ctx(), token);
        return token;
    }

    /** Signs an officer in through the app's own sign-in screen, which stores the officer's rights; returns the token. */
    static String officer(String email, String password) throws Exception {
        ManagerLoginActivity login = Robolectric.buildActivity(ManagerLoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.email_et)).setText(email);
        ((EditText) login.findViewById(R.id.password_et)).setText(password);
        login.findViewById(R.id.login_button).performClick();
        // A started activity means sign-in succeeded and the token is already stored.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        return Prefrence.getToken(ctx());
    }

    /** Files a complaint (offence id, optional photo) at Connaught Place; returns data {id, complaint_number}. */
    static JSONObject complaint(String token, String offence, boolean photo) throws Exception {
        // Files the complaint straight to the portal, without going through the app's forms.
        MultipartUtility m = new MultipartUtility(Const.CREATE_COMPLAINT_API, "UTF-8");
        m.addFormField("token", token);
        m.addFormField("offences", offence);
        m.addFormField("comment", "Blocking the gate");
        m.addFormField("address", "Gate 2, Connaught Place");
        m.addFormField("latitude", "28.6315");
        m.addFormField("longitude", "77.2167");
        if (photo) {
            File f = File.createTempFile("photo", ".png");
            Files.write(f.toPath(), PNG);
            m.addFilePart("photo", f);
        }
        return new JSONObject(m.finish()).getJSONObject("data");
    }

    static JSONObject details(String token, int id) throws Exception {
        return post(Const.COMPLAINT_DETAIL_API1, "token", token, "complaint_number", "" + id).getJSONArray("data").getJSONObject(0);
    }

    /** Lets layout and the spinners' selection callbacks run. */
    static void settle() {
        // Advances the main looper by 500 ms so delayed callbacks also run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Shows only complaint number in the list by its number filter, and returns its row. */
    static View search(ManagerComplaintListActivity list, int number) throws Exception {
        ((EditText) list.findViewById(R.id.rc_no_et)).setText("" + number);
        list.findViewById(R.id.search_card1).performClick();
        RecyclerView rows = list.findViewById(R.id.recycler_view3);
        // Waits until the filtered list has loaded and contains this row.
        waitFor(() -> rows.getAdapter().getItemCount() > 0 && row(rows, number) != null);
        return row(rows, number);
    }

    /** The list row showing complaint number, or null. */
    static View row(RecyclerView list, int number) {
        // Only rows currently laid out are searched, so a row scrolled off screen gives null.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(R.id.complaint_number);
            // The row text is the complaint_number string followed by the number, for example that
            // string followed by "42".
            if (t != null && t.getText().toString().equals(ctx().getString(R.string.complaint_number) + number))
                return list.getChildAt(i);
        }
        return null;
    }
}
