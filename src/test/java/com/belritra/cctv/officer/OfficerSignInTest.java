/*
 * Tests officer sign-in and password reset. A good sign-in must open home, save Prefrence values
 * and store the offence catalogue in Database before DownloadService starts, and that service must
 * then save a non-empty image file for every offence. Refusals are checked both on the screen
 * (blank fields, a short mobile number) and from the server (wrong password, unmatched mobile, 403
 * answers), each through the dialog, toast or closed wait dialog the screen gives. signInScreen
 * builds a fresh login screen, fills both fields and presses sign in, so callers only see the
 * outcome.
 */
package com.belritra.cctv.officer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.android.volley.RequestQueue;
import com.belritra.cctv.Database.Database;
import com.belritra.cctv.OfficersActivities.ManagerForgotPasswordActivity;
import com.belritra.cctv.OfficersActivities.ManagerHomeActivity;
import com.belritra.cctv.OfficersActivities.ManagerLoginActivity;
import com.belritra.cctv.R;
import com.belritra.cctv.Service.DownloadService;
import com.belritra.cctv.Utility.AppController;
import com.belritra.cctv.Utility.Const;
import com.belritra.cctv.Utility.Prefrence;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class OfficerSignInTest extends OfficerTestBase {

    /**
     * The same Application serves for preferences, started services and Database in every test.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private ManagerLoginActivity signInScreen(String email, String password) {
        ManagerLoginActivity activity = Robolectric.buildActivity(ManagerLoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.email_et)).setText(email);
        ((EditText) activity.findViewById(R.id.password_et)).setText(password);
        activity.findViewById(R.id.login_button).performClick();
        return activity;
    }

    @Test
    public void rightPasswordOpensHomeStoresCatalogueAndSavesItsImages() throws Exception {
        ManagerLoginActivity activity = signInScreen("traffic.officer@portal.test", "Traffic@123");
        // the catalogue is stored before its list is handed to DownloadService
        waitFor(() -> shadowOf(app).peekNextStartedService() != null);

        // The home screen must be the activity started after sign-in.
        assertEquals(ManagerHomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(Prefrence.getIsRegister(app));
        assertEquals("Traffic Inspector", Prefrence.getDesignation(app));
        Database db = new Database(app);
        ArrayList<HashMap<String, String>> stored = db.getOffenceList();
        // The catalogue holds eight offences; the first must be Wrong Parking with server image
        // 1.png and a non-empty Hindi name.
        assertEquals(8, stored.size());
        assertEquals("Wrong Parking", stored.get(0).get("offenceName"));
        assertEquals("1.png", stored.get(0).get("serverImagePath"));
        assertTrue(stored.get(0).get("offence_hindi").length() > 0);

        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(DownloadService.class.getName(), started.getComponent().getClassName());
        // Robolectric only records a started service, so the test runs it itself with the recorded
        // intent, flags 0 and start id 1.
        Robolectric.buildService(DownloadService.class, started).create().startCommand(0, 1);
        // Waits until every stored offence has an imagePath, then checks that each such file is
        // non-empty.
        waitFor(() -> db.getOffenceList().stream().allMatch(o -> o.get("imagePath") != null));
        for (HashMap<String, String> offence : db.getOffenceList()) {
            assertTrue(new File(offence.get("imagePath")).length() > 0);
        }
    }

    @Test
    public void refusedCatalogueRequestEnds() throws Exception {
        // A one-element array lets the listener lambda set the flag, and |= keeps it true once the
        // catalogue request has finished, whatever events follow.
        boolean[] ended = {false};
        AppController.getInstance().getRequestQueue().addRequestEventListener((request, event) -> ended[0] |=
                event == RequestQueue.RequestEvent.REQUEST_FINISHED && request.getUrl().equals(Const.OFFENCE_LIST_API));
        // With the offences route at 403, the test passes only if the catalogue request still
        // reaches REQUEST_FINISHED.
        answer("offences", 403);
        try {
            signInScreen("traffic.officer@portal.test", "Traffic@123");
            waitFor(() -> ended[0]);
        } finally {
            answer("offences", 0);
        }
    }

    @Test
    public void emptyFieldsAndWrongPasswordAreRefused() throws Exception {
        ManagerLoginActivity activity = signInScreen("", "");
        // With both fields blank, the email is checked first.
        assertEquals(activity.getString(R.string.blank_email), dialogText());
        ShadowDialog.getLatestDialog().dismiss();

        ((EditText) activity.findViewById(R.id.email_et)).setText("traffic.officer@portal.test");
        activity.findViewById(R.id.login_button).performClick();
        // With an email entered, the blank password is reported next.
        assertEquals(activity.getString(R.string.blank_password), dialogText());

        ShadowDialog.getLatestDialog().dismiss();
        ((EditText) activity.findViewById(R.id.password_et)).setText("Wrong@123");
        activity.findViewById(R.id.login_button).performClick();
        // The wrong password is refused by the server with a toast, and nothing is saved and no
        // screen starts.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Invalid e-mail or password", ShadowToast.getTextOfLatestToast());
        assertFalse(Prefrence.getIsRegister(app));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void forgotPasswordChecksTheMobileAndResetsThePassword() throws Exception {
        ManagerLoginActivity login = Robolectric.buildActivity(ManagerLoginActivity.class).setup().get();
        login.findViewById(R.id.forgot_password_txt).performClick();
        Intent forgot = shadowOf(login).getNextStartedActivity();
        assertEquals(ManagerForgotPasswordActivity.class.getName(), forgot.getComponent().getClassName());

        ManagerForgotPasswordActivity activity = Robolectric.buildActivity(ManagerForgotPasswordActivity.class, forgot).setup().get();
        EditText user = activity.findViewById(R.id.number_et), mobile = activity.findViewById(R.id.pwd_et);
        user.setText("traffic.clerk@portal.test");
        // Eight digits are refused by the screen itself with invalid_mobile_no.
        mobile.setText("98110000");
        activity.findViewById(R.id.otp).performClick();
        assertEquals(activity.getString(R.string.invalid_mobile_no), dialogText());
        ShadowDialog.getLatestDialog().dismiss();

        mobile.setText("9811000009");
        activity.findViewById(R.id.otp).performClick();
        // Ten digits pass the screen's check, and the server's answer then arrives as a dialog, so
        // the test waits for its text.
        waitFor(() -> !dialogText().isEmpty());
        assertEquals("E-mail and mobile number do not match any account", dialogText());
        ShadowDialog.getLatestDialog().dismiss();

        mobile.setText("9811000003");
        activity.findViewById(R.id.otp).performClick();
        waitFor(() -> !dialogText().isEmpty());
        assertEquals("A new password has been sent to your registered mobile number", dialogText());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ManagerLoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Signing in with the clerk's former password is expected to answer status "0" after the
        // reset.
        assertEquals("0", post(Const.LOGIN_API, "email_id", "traffic.clerk@portal.test", "password", "Clerk@123").getString("status"));

    }

    @Test
    public void forgotPasswordRefusedByTheServerEndsItsWait() throws Exception {
        ManagerForgotPasswordActivity activity = Robolectric.buildActivity(ManagerForgotPasswordActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.number_et)).setText("traffic.nodal@portal.test");
        ((EditText) activity.findViewById(R.id.pwd_et)).setText("9811000099");
        answer("reset-password", 403);
        try {
            activity.findViewById(R.id.otp).performClick();
            // The wait dialog is taken right after the click, and the test passes only once the
            // 403 answer has closed it.
            Dialog wait = ShadowDialog.getLatestDialog();
            waitFor(() -> !wait.isShowing());
        } finally {
            answer("reset-password", 0);
        }
    }
}
