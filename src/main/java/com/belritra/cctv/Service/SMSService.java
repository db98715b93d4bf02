/*
 * One-shot started service that sends a broadcast with the action
 * "android.provider.Telephony.SMS_RECEIVED" and one string extra, then stops itself.
 */
package com.belritra.cctv.Service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class SMSService extends Service {
    private static String TAG = "SMSService";

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        Log.d(TAG, "SMSService started");
        // Reaches any receiver registered for this action string.
        sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("some_msg", "I will be sent!"));
        // Stops at once, so each start sends exactly one broadcast.
        stopSelf();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "SMSService destroyed");
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
