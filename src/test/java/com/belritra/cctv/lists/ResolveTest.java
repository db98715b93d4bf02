/*
 * Tests the resolve screen: resolving from a list row with a simulated GPS fix and a camera photo,
 * and refusal when the comment is empty. Location and camera permissions are granted before each
 * test. FileProvider's private static root cache is cleared through reflection both before and
 * after each test, because every test gets its own files directory while the cache would keep the
 * roots it first saw.
 */
package com.belritra.cctv.lists;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.belritra.cctv.Activity.ResolveActivity;
import com.belritra.cctv.OfficersActivities.ManagerComplaintListActivity;
import com.belritra.cctv.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ResolveTest extends ListsTestBase {

    @Before
    public void grant() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA);
        // Also cleared before each test, so a cache filled by an earlier test class that lacks
        // this @After is dropped too.
        forgetFileProviderRoots();
    }

    /** FileProvider keeps the roots of the first test's files dir in a static cache; each test has its own dir. */
    @After
    public void forgetFileProviderRoots() throws Exception {
        // Reflection reaches the private static field by name; once its map is cleared, the next
        // URI lookup rebuilds roots from this test's directories.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @Test
    public void resolveWithPhotoFromTheListShowsResolved() throws Exception {
        String token = officer("traffic.officer@portal.test", "Traffic@123");
        JSONObject c = complaint(token, "1", false);
        int number = c.getInt("complaint_number");
        ManagerComplaintListActivity list = Robolectric.buildActivity(ManagerComplaintListActivity.class,
                new Intent().putExtra("From", "HOME")).setup().get();
        search(list, number).findViewById(R.id.resolve_btn).performClick();
        ResolveActivity resolve = next(list, ResolveActivity.class);

        // The fix lies 0.001 degrees of latitude from 28.6315, the latitude the second test passes
        // in its extras; one degree of latitude is about 111 km, so 0.001 degrees gives the
        // expected "111 m".
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(28.6325);
        here.setLongitude(77.2167);
        shadowOf((LocationManager) resolve.getSystemService(Activity.LOCATION_SERVICE)).simulateLocation(here);
        settle();
        assertEquals("111 m", ((TextView) resolve.findViewById(R.id.distance_text)).getText().toString());

        resolve.findViewById(R.id.take_photo).performClick();
        // The camera intent is recorded, not launched, so the test plays the camera: it writes the
        // PNG bytes to the pictures dir under the EXTRA_OUTPUT URI's last segment, then returns
        // RESULT_OK.
        ShadowActivity.IntentForResult camera = shadowOf(resolve).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri out = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Files.write(new File(resolve.getExternalFilesDir(Environment.DIRECTORY_PICTURES), out.getLastPathSegment()).toPath(), PNG);
        shadowOf(resolve).receiveResult(camera.intent, Activity.RESULT_OK, null);
        // The resolve image becomes visible only after the camera result has been handled.
        assertEquals(View.VISIBLE, resolve.findViewById(R.id.resolve_image).getVisibility());

        ((EditText) resolve.findViewById(R.id.comment_et)).setText("Vehicle towed away");
        resolve.send.performClick();
        // The send button must be disabled right after the click, before the result dialog is
        // answered.
        assertFalse(resolve.send.isEnabled());
        // button1 is the dialog's positive button, and pressing it leads to a complaint list
        // screen where the row must read Resolved.
        dialogWith("has been marked as Resolved").findViewById(android.R.id.button1).performClick();

        View row = search(next(resolve, ManagerComplaintListActivity.class), number);
        assertEquals("Resolved", ((TextView) row.findViewById(R.id.status_txt)).getText().toString());
        // The server stores the resolved photo as a JPEG in the complaint's folder, e.g. id 12
        // gives "complaint/12/resolved_photo.jpg".
        assertEquals("complaint/" + c.getInt("id") + "/resolved_photo.jpg", details(token, c.getInt("id")).getString("resolved_photo_path"));
    }

    @Test
    public void resolveWithoutCommentIsRefused() throws Exception {
        String token = officer("traffic.officer@portal.test", "Traffic@123");
        JSONObject c = complaint(token, "1", false);
        // Every extra is a string here, the id included.
        ResolveActivity resolve = Robolectric.buildActivity(ResolveActivity.class, new Intent().putExtra("id", "" + c.getInt("id"))
                .putExtra("latitude", "28.6315").putExtra("longitude", "77.2167")).setup().get();
        Button send = resolve.send;

        send.performClick();
        settle();
        // With no comment the refusal stays on the screen: the field shows the enter_comment
        // error, send stays enabled, no dialog is showing and the server still reports Pending.
        assertEquals(resolve.getString(R.string.enter_comment), ((EditText) resolve.findViewById(R.id.comment_et)).getError().toString());
        assertTrue(send.isEnabled());
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
        assertEquals("Pending", details(token, c.getInt("id")).getString("action"));
    }
}
