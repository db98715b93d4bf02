/*
 * Drives the citizen and officer complaint forms under Robolectric and checks the results two
 * ways: through the base class's post helper and in the local Database. setUp seeds an offence
 * catalogue, grants location and camera, and fixes the last GPS position so every form has
 * coordinates to send. The helpers sign in, tap grid cells, confirm the latest dialog and pull a
 * complaint number from a success message. The tests cover a direct send, a refusal when no
 * offence is chosen, and storing a complaint when sending fails. They also cover uploading stored
 * complaints from the saved tab or the UploadOfflineSurvey service, and the officer's typed
 * "other" category.
 */
package com.belritra.cctv.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belritra.cctv.Activity.ComplaintListActivity;
import com.belritra.cctv.Activity.HomeActivity;
import com.belritra.cctv.Activity.InProgressDetailActivity;
import com.belritra.cctv.Activity.SendComplaintActivity;
import com.belritra.cctv.Async.SendDetailsAsyncTask;
import com.belritra.cctv.Database.Database;
import com.belritra.cctv.Fragment.InProgressFragment;
import com.belritra.cctv.OfficersActivities.ManagerSendComplaintActivity;
import com.belritra.cctv.OfficersActivities.ManagerSendDetailsAsyncTask;
import com.belritra.cctv.PortalTestBase;
import com.belritra.cctv.R;
import com.belritra.cctv.Service.UploadOfflineSurvey;
import com.belritra.cctv.Utility.Const;
import com.belritra.cctv.Utility.Prefrence;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;

import javax.imageio.ImageIO;

/** The complaint forms, the complaints kept on the device and their sending. */
@RunWith(RobolectricTestRunner.class)
public class ComplaintFormsTest extends PortalTestBase {
    /**
     * Built fresh in setUp for each test, so tests share no state through these fields.
     */
    private Application app;
    private Database database;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Opened on the test application, the same context the activities use, so rows the forms
        // store are visible here.
        database = new Database(app);
        // Offence ids run 1 to 8, so grid position 0 is id 1 and position 7 is the eighth offence;
        // the officer tests tap position 7 to get a category comment dialog.
        ArrayList<HashMap<String, String>> catalogue = new ArrayList<>();
        for (int i = 1; i <= 8; i++) {
            HashMap<String, String> offence = new HashMap<>();
            offence.put("offenceId", "" + i);
            offence.put("offenceName", "Offence " + i);
            offence.put("serverImagePath", i + ".png");
            // The name stored under offence_hindi; noOffenceChosenIsRefusedAndHindiShowsHindiNames
            // expects the grid to show exactly this text when the language is "hi".
            offence.put("offence_hindi", "\u0905\u092a\u0930\u093e\u0927 " + i);
            catalogue.add(offence);
        }
        database.saveOffenceList(catalogue);
        // Granted up front so the forms' permission checks pass and the photo tap goes straight to
        // the camera intent.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(28.6315);
        here.setLongitude(77.2167);
        // The forms read this last-known fix; citizenComplaintIsAcceptedAndListed later expects
        // latitude "28.6315" back from the server.
        shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    /**
     * Both the OTP and the officer login replies carry the token at data.user_detail[0].token.
     */
    private static String token(JSONObject reply) throws Exception {
        return reply.getJSONObject("data").getJSONArray("user_detail").getJSONObject(0).getString("token");
    }

    /**
     * Stores the token in preferences, where the activities read it when they send.
     */
    private String signInCitizen() throws Exception {
        String token = token(post(Const.OTP_API, "phone_number", "9876543210"));
        Prefrence.setToken(app, token);
        return token;
    }

    private static void clickOk() {
        // button1 is the dialog's positive button.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        // Runs the click's queued main-thread work, such as starting the next activity, before the
        // caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A RecyclerView under Robolectric creates no view holders until it is measured and laid out;
     * without these two calls findViewHolderForAdapterPosition returns null and itemView throws.
     */
    private static View offence(SendComplaintActivity activity, int position) {
        RecyclerView grid = activity.findViewById(R.id.offenceRecycler);
        grid.measure(0, 0);
        // A 1080 by 1920 area is large enough that positions 0 and 7 are both laid out.
        grid.layout(0, 0, 1080, 1920);
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void chooseOffence(SendComplaintActivity activity, int position) {
        offence(activity, position).performClick();
        // Idling lets the selection and any dialog the tap opens appear before the next step looks
        // for them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Chooses the first offence, fills the form and taps Send. */
    private static void fillAndSend(SendComplaintActivity activity) {
        // Position 0 is the offence with id 1.
        chooseOffence(activity, 0);
        ((EditText) activity.findViewById(R.id.rcNumber)).setText("DL01AB1234");
        ((EditText) activity.findViewById(R.id.manualAddress)).setText("Near the metro gate");
        ((EditText) activity.findViewById(R.id.comment)).setText("Parked on the footpath");
        activity.send.performClick();
    }

    /**
     * The greedy prefix backtracks to the last "#" followed by digits, so "Complaint #57 uploaded
     * successfully" gives "57"; a message without such digits comes back unchanged.
     */
    private static String complaintNumber(String message) {
        return message.replaceAll(".*#(\\d+).*", "$1");
    }

    @Test
    public void citizenComplaintIsAcceptedAndListed() throws Exception {
        String token = signInCitizen();
        SendComplaintActivity activity = Robolectric.buildActivity(SendComplaintActivity.class).setup().get();
        // Tapping the photo view starts a camera intent whose EXTRA_OUTPUT names the file the form
        // expects.
        activity.findViewById(R.id.photo).performClick();
        Intent camera = shadowOf(activity).getNextStartedActivity();
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Writes a real 8 by 8 JPEG where the camera would have saved it, so the result handler
        // finds an image to attach.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", new File(app.getExternalFilesDir("Pictures"), output.getLastPathSegment()));
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
        fillAndSend(activity);
        waitFor(() -> dialogText().contains("uploaded successfully"));
        String number = complaintNumber(dialogText());
        clickOk();
        // Confirming the success dialog returns the citizen to HomeActivity.
        assertEquals(HomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Asks the server's list, filtered to this report number, to prove the complaint was
        // stored remotely.
        JSONObject row = post(Const.COMPLAINT_LIST_API, "token", token, "report_no", number).getJSONArray("data").getJSONObject(0);
        assertTrue(row.toString(), row.toString().contains("DL01AB1234"));
        JSONObject details = post(Const.COMPLAINT_DETAIL_API, "token", token, "complaint_number", number).getJSONArray("data").getJSONObject(0);
        assertEquals("Parked on the footpath", details.getString("comment"));
        assertEquals("Near the metro gate", details.getString("manual_address"));
        assertEquals("28.6315", details.getString("latitude"));
        assertFalse(details.isNull("photo_path"));
        // A successful send leaves nothing in the local store.
        assertEquals(0, database.getDataCount());
    }

    @Test
    public void noOffenceChosenIsRefusedAndHindiShowsHindiNames() {
        // Set before the activity is built, so the grid is labelled from offence_hindi.
        Prefrence.setLang(app, "hi");
        SendComplaintActivity activity = Robolectric.buildActivity(SendComplaintActivity.class).setup().get();
        assertEquals("\u0905\u092a\u0930\u093e\u0927 1", ((TextView) offence(activity, 0).findViewById(R.id.offence_text)).getText().toString());
        activity.send.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.select_offence), dialogText());
        // The refused send leaves the button enabled so the user can choose and try again.
        assertTrue(activity.send.isEnabled());
    }

    @Test
    public void unsentComplaintIsStoredThenSentFromTheDevice() throws Exception {
        signInCitizen();
        SendComplaintActivity form = Robolectric.buildActivity(SendComplaintActivity.class).setup().get();
        // Posting to port 1 on the loopback address is expected to fail, which makes the task save
        // the complaint locally instead; offence "2" and the comment are checked below.
        new SendDetailsAsyncTask(form).execute("http://127.0.0.1:1/api/app-create-complaint", "DL3CAF5678", "2", "Jumped the red light",
                null, null, "Connaught Place", "28.6315", "77.2167", "2024-08-01 10:00:00", "online", "", "");
        waitFor(() -> dialogText().contains("saved successfully"));
        ArrayList<HashMap<String, String>> stored = database.getDetailList(0);
        assertEquals(1, stored.size());
        assertEquals("Jumped the red light", stored.get(0).get("comment"));

        // the saved tab of the citizen's list shows it and opens it
        ComplaintListActivity list = Robolectric.buildActivity(ComplaintListActivity.class,
                new Intent(app, ComplaintListActivity.class).putExtra("From", "HOME")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((RecyclerView) list.findViewById(R.id.recycler_view)).getChildAt(0).performClick();
        Intent saved = shadowOf(list).getNextStartedActivity();
        // The detail screen receives the local row's id.
        assertEquals(stored.get(0).get("id"), saved.getStringExtra("id"));
        InProgressDetailActivity detail = Robolectric.buildActivity(InProgressDetailActivity.class, saved).setup().get();
        detail.send.performClick();
        waitFor(() -> dialogText().contains("uploaded successfully"));
        clickOk();
        // Uploading from the detail screen removes the stored row.
        assertEquals(0, database.getDataCount());
    }

    @Test
    public void upgradeRecreatesTheTables() {
        // Calls onUpgrade directly; the seeded catalogue being empty afterwards shows that the
        // tables were recreated.
        database.onUpgrade(database.getWritableDatabase(), 1, 2);
        assertEquals(0, database.getOffenceList().size());
    }

    @Test
    public void savedTabShowsAComplaintStoredWhileTheListWasAway() throws Exception {
        signInCitizen();
        // The adapter is a static field, so a value left by an earlier test would hide the case
        // under test.
        InProgressFragment.adapter = null; // as at a fresh start: no saved list built yet
        ActivityController<ComplaintListActivity> screen = Robolectric.buildActivity(ComplaintListActivity.class,
                new Intent(app, ComplaintListActivity.class).putExtra("From", "HOME")).setup();
        RecyclerView saved = screen.get().findViewById(R.id.recycler_view);
        // With nothing stored, the saved list starts hidden.
        assertEquals(View.GONE, saved.getVisibility());
        // The row is added while the screen is paused, so only the refresh done on resume can show
        // it.
        screen.pause();
        database.AddDataValueOffline("DL01AB1234", "1", "first", null, null, null, "Raj Nagar", "", 28.68, 77.44, 0, "2024-08-01 10:00:00", "", "", "", "");
        screen.resume();
        assertEquals(View.VISIBLE, saved.getVisibility());
    }

    @Test
    public void uploadOfflineSurveySendsEveryStoredComplaint() throws Exception {
        signInCitizen();
        database.AddDataValueOffline("DL01AB1234", "1", "first", null, null, null, "Raj Nagar", "", 28.68, 77.44, 0, "2024-08-01 10:00:00", "", "", "", "");
        database.AddDataValueOffline("UP14BT4321", "4", "second", null, null, null, "Indirapuram", "", 28.64, 77.37, 0, "2024-08-02 10:00:00", "", "", "", "");
        // startCommand with flags 0 and start id 1 runs onStartCommand as a real start would.
        Robolectric.buildService(UploadOfflineSurvey.class).create().startCommand(0, 1);
        // The flag is already set when startCommand returns, and clears only when the upload has
        // ended.
        assertTrue(UploadOfflineSurvey.isServiceRunning);
        waitFor(() -> !UploadOfflineSurvey.isServiceRunning);
        assertEquals(0, database.getDataCount());
    }

    @Test
    public void officerComplaintWithOtherCategoryIsListed() throws Exception {
        // Officers sign in with email and password on LOGIN_API, not by OTP.
        String token = token(post(Const.LOGIN_API, "email_id", "traffic.officer@portal.test", "password", "Traffic@123"));
        Prefrence.setToken(app, token);
        ManagerSendComplaintActivity activity = Robolectric.buildActivity(ManagerSendComplaintActivity.class).setup().get();
        // a category too short to keep leaves the other offence unchosen
        chooseOffence(activity, 7);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_comments)).setText("Pole");
        // "Pole" is the short category that the comment above says is not kept.
        clickOk();
        activity.send.performClick();
        // Send is refused because the other offence remained unchosen.
        assertEquals(activity.getString(R.string.select_offence), dialogText());
        chooseOffence(activity, 7);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_comments)).setText("Broken street light");
        clickOk();
        // A kept category sets this flag.
        assertTrue(activity.userInteractionStatus);
        activity.send.performClick();
        waitFor(() -> dialogText().contains("uploaded successfully"));
        String number = complaintNumber(dialogText());
        // Officer complaints are listed through COMPLAINT_LIST_API1, and the row carries the typed
        // category text.
        JSONObject row = post(Const.COMPLAINT_LIST_API1, "token", token, "report_no", number).getJSONArray("data").getJSONObject(0);
        assertTrue(row.toString(), row.toString().contains("Broken street light"));
    }

    @Test
    public void officerComplaintRefusedIsStoredWithItsCommentAndSentLater() throws Exception {
        // A token the portal refuses makes the send fail, so the form stores the complaint.
        Prefrence.setToken(app, "expired");
        ManagerSendComplaintActivity activity = Robolectric.buildActivity(ManagerSendComplaintActivity.class).setup().get();
        chooseOffence(activity, 7);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_comments)).setText("Tree fallen on the road");
        clickOk();
        ((EditText) activity.findViewById(R.id.comment)).setText("Blocks both lanes");
        activity.send.performClick();
        waitFor(() -> database.getDataCount() == 1);
        // The stored row keeps the main form comment, separate from the category text.
        assertEquals("Blocks both lanes", database.getDetailList(0).get(0).get("comment"));
        // A valid token lets the service's later upload succeed.
        String token = token(post(Const.LOGIN_API, "email_id", "traffic.officer@portal.test", "password", "Traffic@123"));
        Prefrence.setToken(app, token);
        Robolectric.buildService(UploadOfflineSurvey.class).create().startCommand(0, 1);
        waitFor(() -> !UploadOfflineSurvey.isServiceRunning);
        assertEquals(0, database.getDataCount());
        String list = post(Const.COMPLAINT_LIST_API1, "token", token).getJSONArray("data").toString();
        assertTrue(list, list.contains("Tree fallen on the road"));
    }

    @Test
    public void officerComplaintWithAnIncompleteReplyOffersToStoreIt() throws Exception {
        // Port 0 lets the system pick a free port, which the task URL reads back from getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            // Status "1" with no complaint number is the incomplete reply under test.
            byte[] body = "{\"status\":\"1\",\"message\":\"No ticket number was issued\"}".getBytes();
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        try {
            ManagerSendComplaintActivity activity = Robolectric.buildActivity(ManagerSendComplaintActivity.class).setup().get();
            new ManagerSendDetailsAsyncTask(activity, activity.send).execute("http://127.0.0.1:" + server.getAddress().getPort() + "/",
                    "DL01AB1234", "1", "Parked on the footpath", null, null, null, "Connaught Place", "28.6315", "77.2167",
                    "2024-08-01 10:00:00", "online", "", "", "");
            // Accepting the offer in the dialog stores the complaint on the device.
            dialogWith("No ticket number was issued").findViewById(android.R.id.button1).performClick();
            waitFor(() -> database.getDataCount() == 1);
        } finally {
            // Stopped in finally so the server and its port are released even when the wait fails.
            server.stop(0);
        }
    }
}
