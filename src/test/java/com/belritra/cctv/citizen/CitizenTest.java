/*
 * Robolectric tests that drive the citizen and officer screens against the PortalStub server set
 * up by PortalTestBase. They fill fields, click views and follow each started activity with next,
 * then check what the screens stored in Prefrence and the local Database. Several tests first run
 * otpScreen, so later screens such as the feedback list and vehicle search start after the app has
 * done that sign-in step. Failure paths come from answer(endpoint, 403) inside try/finally: the
 * finally restores the normal reply even when a wait times out, because the stub server lives for
 * the whole JVM and later tests share it.
 */
package com.belritra.cctv.citizen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belritra.cctv.Activity.FeedbackDetailActivity;
import com.belritra.cctv.Activity.FeedbackListActivity;
import com.belritra.cctv.Activity.FitnessRCSearchActivity;
import com.belritra.cctv.Activity.HomeActivity;
import com.belritra.cctv.Activity.OtpActivity;
import com.belritra.cctv.Activity.ProfileActivity;
import com.belritra.cctv.Activity.RegistrationActivity;
import com.belritra.cctv.Activity.SendComplaintActivity;
import com.belritra.cctv.Activity.UserLoginActivity;
import com.belritra.cctv.Activity.WebViewActivity;
import com.belritra.cctv.Database.Database;
import com.belritra.cctv.OfficersActivities.ManagerHomeActivity;
import com.belritra.cctv.OfficersActivities.ManagerLoginActivity;
import com.belritra.cctv.PortalTestBase;
import com.belritra.cctv.R;
import com.belritra.cctv.Utility.Prefrence;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The citizen's sign-in, registration, home, profile, FAQ, feedback and vehicle search against the stub. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class CitizenTest extends PortalTestBase {
    /**
     * The phone number the stub server knows as an already registered citizen, Ravi Kumar in the
     * first test.
     */
    static final String RAVI = "9876543210";

    /** Types the phone number on the launcher and waits until OtpActivity has its OTP from the portal. */
    static OtpActivity otpScreen(String phone) throws InterruptedException {
        // setup() runs create through resume, so the click handlers are in place before the field
        // is filled and the button clicked.
        UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.phone_number)).setText(phone);
        login.findViewById(R.id.send_otp).performClick();
        // next idles the main looper first, so the intent from the click has been recorded before
        // it is read.
        OtpActivity otp = next(login, OtpActivity.class);
        // The OTP arrives asynchronously: otp.otp stays null until the portal's reply has been
        // handled, and callers then type that same value back.
        waitFor(() -> otp.otp != null);
        return otp;
    }

    static void enterOtp(OtpActivity screen, String otp) {
        ((EditText) screen.findViewById(R.id.otp_edit)).setText(otp);
        // Verification starts on the click; callers read the result from the next started activity
        // or from the field's error.
        screen.findViewById(R.id.verify).performClick();
    }

    @Test
    public void registeredCitizenSignsInAndGetsTheOffenceCatalogue() throws Exception {
        OtpActivity otp = otpScreen(RAVI);
        // Signing in fills the local offence table. The stub's catalogue has 8 entries, and verify
        // is clicked only once all 8 are stored, so the checks of the first offence below see the
        // full list.
        waitFor(() -> new Database(ctx()).getOffenceList().size() == 8);
        enterOtp(otp, otp.otp);
        assertNotNull(next(otp, HomeActivity.class));
        // A registered citizen's OTP sets the register flag, leaves the manager flag false and
        // stores the portal's name for the user.
        assertTrue(Prefrence.getIsRegister(ctx()));
        assertFalse(Prefrence.isManager(ctx()));
        assertEquals("Ravi Kumar", Prefrence.getUsername(ctx()));
        assertEquals("गलत पार्किंग", new Database(ctx()).getOffenceList().get(0).get("offence_hindi"));

        // the launcher gave the app a language, so the report screen's grid names each offence
        SendComplaintActivity form = Robolectric.buildActivity(SendComplaintActivity.class).setup().get();
        // Idling lets the RecyclerView lay out its rows, so getChildAt(0) returns a bound row
        // rather than null.
        shadowOf(Looper.getMainLooper()).idle();
        View first = ((RecyclerView) form.findViewById(R.id.offenceRecycler)).getChildAt(0);
        // The first grid row must show the same offenceName the database holds for the first
        // offence.
        assertEquals(new Database(ctx()).getOffenceList().get(0).get("offenceName"),
                ((TextView) first.findViewById(R.id.offence_text)).getText().toString());
    }

    @Test
    public void refusedCityListIsReportedOnTheOtpScreen() throws Exception {
        // Every active-state request now gets 403; the finally below puts the normal reply back
        // even if dialogWith times out.
        answer("active-state", 403);
        try {
            otpScreen(RAVI);
            // The OTP screen still opens, and the refused request shows up as a dialog containing
            // the R.string.pta text.
            dialogWith(ctx().getString(R.string.pta));
        } finally {
            answer("active-state", 0);
        }
    }

    @Test
    public void newCitizenRegistersAndLandsHome() throws Exception {
        // A fresh 10-digit number starting with 7 on each run, so the portal sees an unknown user:
        // 100000000 plus up to 899999998 gives 9 more digits, from 100000000 to 999999998.
        String phone = "7" + (100000000 + (long) (Math.random() * 899999999));
        OtpActivity otp = otpScreen(phone);
        // Verify waits until the city list is stored, so the city spinner has entries when
        // position 1 is selected below.
        waitFor(() -> new Database(ctx()).getActiveStateList().size() > 0);
        enterOtp(otp, otp.otp);
        RegistrationActivity reg = next(otp, RegistrationActivity.class);
        // An unknown number reaches RegistrationActivity without being marked registered.
        assertFalse(Prefrence.getIsRegister(ctx()));

        ((EditText) reg.findViewById(R.id.name)).setText("Sapna Rao");
        ((EditText) reg.findViewById(R.id.phone_number)).setText("sapna@");
        ((Spinner) reg.findViewById(R.id.city_spinner)).setSelection(1);
        // The field with id phone_number holds the e-mail on this screen; "sapna@" is refused with
        // the blank_email message, and no screen starts.
        reg.findViewById(R.id._continue).performClick();
        dialogWith(ctx().getString(R.string.blank_email));
        assertNull(shadowOf(reg).peekNextStartedActivity());

        ((EditText) reg.findViewById(R.id.phone_number)).setText("sapna@example.com");
        // With register answering 403, the click must not leave the screen; the wait ends once no
        // progress dialog is still showing, that is, once the failed call is over.
        answer("register", 403);
        try {
            reg.findViewById(R.id._continue).performClick();
            waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
        } finally {
            answer("register", 0);
        }
        // The same form, now with a valid e-mail and the normal register reply, goes on to
        // HomeActivity.
        reg.findViewById(R.id._continue).performClick();
        waitFor(() -> shadowOf(reg).peekNextStartedActivity() != null);
        assertNotNull(next(reg, HomeActivity.class));
        assertTrue(Prefrence.getIsRegister(ctx()));
        // Registration stores a non-empty token, the typed phone number and the name of the city
        // at spinner position 1.
        assertFalse(Prefrence.getToken(ctx()).isEmpty());
        assertEquals(phone, Prefrence.getMobileNumber(ctx()));
        assertEquals("New Delhi", Prefrence.getCity(ctx()));
    }

    @Test
    public void wrongOtpAndShortPhoneNumberAreRefused() throws Exception {
        UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
        EditText phone = login.findViewById(R.id.phone_number);
        phone.setText("98765");
        login.findViewById(R.id.send_otp).performClick();
        // A 5-digit number is stopped on the launcher with a field error, before any request is
        // made or screen is started.
        assertEquals(ctx().getString(R.string.invalid_mobile_no), phone.getError().toString());
        assertNull(shadowOf(login).getNextStartedActivity());

        OtpActivity otp = otpScreen(RAVI);
        // Whichever of 000000 and 111111 differs from the real OTP is typed, so the code entered
        // is always wrong.
        enterOtp(otp, otp.otp.equals("000000") ? "111111" : "000000");
        // A wrong code keeps the user on OtpActivity with the wrong_otp error, and the register
        // flag stays false.
        assertEquals(ctx().getString(R.string.wrong_otp), ((EditText) otp.findViewById(R.id.otp_edit)).getError().toString());
        assertNull(shadowOf(otp).getNextStartedActivity());
        assertFalse(Prefrence.getIsRegister(ctx()));
    }

    @Test
    public void launcherSendsSignedInUsersToTheirHome() {
        // Flags are preset as if a citizen had signed in before; create() alone is enough, because
        // the launcher redirects and finishes itself already by the end of onCreate.
        Prefrence.setIsRegister(ctx(), true);
        Prefrence.setIsManager(ctx(), false);
        UserLoginActivity citizen = Robolectric.buildActivity(UserLoginActivity.class).create().get();
        assertEquals(HomeActivity.class.getName(), shadowOf(citizen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(citizen.isFinishing());

        // Only the manager flag changes, and it picks the target: the same launcher now goes to
        // ManagerHomeActivity.
        Prefrence.setIsManager(ctx(), true);
        UserLoginActivity officer = Robolectric.buildActivity(UserLoginActivity.class).create().get();
        assertEquals(ManagerHomeActivity.class.getName(), shadowOf(officer).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void choosingHindiInTheProfileAppliesIt() {
        Prefrence.setIsRegister(ctx(), true);
        Prefrence.setIsManager(ctx(), false);
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        RecyclerView languages = profile.findViewById(R.id.language_list);
        // Rows must be laid out before the lookup below, because findViewHolderForAdapterPosition
        // returns null for a row that has not been laid out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        languages.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.mLanguageNameRb).performClick();
        profile.findViewById(R.id.save).performClick();

        // Picking the row at position 1 and saving stores the locale "hi".
        assertEquals("hi", Prefrence.getLang(ctx()));
        HomeActivity home = next(profile, HomeActivity.class);
        // A HomeActivity built after saving shows Hindi text, so the saved language applies to
        // screens created afterwards.
        assertEquals("मेरी शिकायतें", ((TextView) home.findViewById(R.id.my_complaints)).getText().toString());
    }

    @Test
    public void faqQuestionOpensItsAnswer() {
        // No sign-in step is needed here: the questions and answers come from the string arrays in
        // resources.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        RecyclerView faq = home.findViewById(R.id.faq_list);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        faq.findViewHolderForAdapterPosition(1).itemView.performClick();

        WebViewActivity answer = next(home, WebViewActivity.class);
        String[] answers = ctx().getResources().getStringArray(R.array.faq_answers);
        // The answer's HTML is loaded with loadDataWithBaseURL and the question becomes the action
        // bar title; both must match index 1 of the resource arrays.
        assertEquals(answers[1], shadowOf((WebView) answer.findViewById(R.id.web_view)).getLastLoadDataWithBaseURL().data);
        assertEquals(ctx().getResources().getStringArray(R.array.faq_questions)[1], answer.getSupportActionBar().getTitle());
    }

    @Test
    public void feedbackListOpensAFeedbackWithItsReply() throws Exception {
        otpScreen(RAVI);
        // First the list endpoint answers 403, which must show the pta dialog; after the finally
        // restores it, a new activity loads the real list.
        answer("app-feedback-list", 403);
        try {
            Robolectric.buildActivity(FeedbackListActivity.class).setup();
            dialogWith(ctx().getString(R.string.pta));
        } finally {
            answer("app-feedback-list", 0);
        }
        FeedbackListActivity list = Robolectric.buildActivity(FeedbackListActivity.class).setup().get();
        RecyclerView rows = list.findViewById(R.id.recycler_view);
        // Waits for both the adapter's two items and two laid-out rows, since getChildAt sees only
        // rows that have been laid out.
        waitFor(() -> rows.getAdapter().getItemCount() == 2 && rows.getChildCount() == 2);
        assertEquals("Pending", ((TextView) rows.getChildAt(0).findViewById(R.id.status_txt)).getText().toString());
        rows.getChildAt(1).performClick();

        FeedbackDetailActivity detail = next(list, FeedbackDetailActivity.class);
        assertEquals("OTP arrived late", ((TextView) detail.findViewById(R.id.feedback_title)).getText().toString());
        assertEquals("Thank you, the SMS delay has been fixed.", ((TextView) detail.findViewById(R.id.reply)).getText().toString());
        // toUpperCase evens out the am/pm marker, whose case can differ between locale data sets.
        assertEquals("02/05/2024 10:15 AM", ((TextView) detail.findViewById(R.id.created_at)).getText().toString().toUpperCase());
    }

    @Test
    public void vehicleSearchShowsDetailsOrThePortalsMessage() throws Exception {
        // The sign-in steps run first; the search then shows either the vehicle's details or the
        // portal's own message in a dialog.
        otpScreen(RAVI);
        FitnessRCSearchActivity search = Robolectric.buildActivity(FitnessRCSearchActivity.class).setup().get();
        EditText rc = search.findViewById(R.id.rc_edit);
        rc.setText("DL01AB1234");
        search.findViewById(R.id.search_rc).performClick();
        // dialogWith matches a substring of the message, so only the owner line is checked, not
        // the whole text.
        dialogWith("Owner: Suresh Gupta");

        rc.setText("DL99ZZ0000");
        search.findViewById(R.id.search_rc).performClick();
        dialogWith("No vehicle found for registration number DL99ZZ0000");
    }

    @Test
    public void officerSavesTheProfileThroughUpdateMangerInfo() throws Exception {
        // The officer path starts from the launcher's officer_login button and signs in with an
        // e-mail and password rather than an OTP.
        UserLoginActivity launcher = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
        launcher.findViewById(R.id.officer_login).performClick();
        ManagerLoginActivity login = next(launcher, ManagerLoginActivity.class);
        ((EditText) login.findViewById(R.id.email_et)).setText("ministry@portal.test");
        ((EditText) login.findViewById(R.id.password_et)).setText("Ministry@123");
        login.findViewById(R.id.login_button).performClick();
        // Officer sign-in ends asynchronously; the register flag turning true marks that it has
        // finished.
        waitFor(() -> Prefrence.getIsRegister(ctx()));

        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        EditText name = profile.findViewById(R.id.profile_name);
        // The profile screen opens already filled with the name stored at sign-in.
        assertEquals("Harish Menon", name.getText().toString());
        name.setText("Harish Chandra Menon");
        profile.findViewById(R.id.save).performClick();
        // The success text is waited for before the stored name is checked, so the update has
        // finished by then.
        dialogWith("Profile updated successfully");
        // UpdateMangerInfo keeps the profile the portal sends back.
        assertEquals("Harish Chandra Menon", Prefrence.getUsername(ctx()));
    }
}
