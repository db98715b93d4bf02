/*
 * Runs SMSService under Robolectric and checks that one start command sends exactly one
 * SMS_RECEIVED broadcast with a fixed text extra, after which the service stops itself.
 */
package com.belritra.cctv.officer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.belritra.cctv.Service.SMSService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SMSServiceTest {

    @Test
    public void startedServiceBroadcastsSmsIntentAndStops() {
        // create() and startCommand(0, 1) run the service's create and start callbacks, passing
        // flags 0 and start id 1.
        SMSService service = Robolectric.buildService(SMSService.class).create().startCommand(0, 1).get();

        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals(1, sent.size());
        assertEquals("android.provider.Telephony.SMS_RECEIVED", sent.get(0).getAction());
        assertEquals("I will be sent!", sent.get(0).getStringExtra("some_msg"));
        // Robolectric's shadow reports true here only when the service called stopSelf itself, not
        // when the test stopped it.
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
