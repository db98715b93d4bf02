/*
 * A started service that, on a background thread, reads the rows from database.getDetailList(0)
 * and posts each one through SendDetailsAsyncTask.post to Const.CREATE_COMPLAINT_API, passing the
 * fixed marker "offline". A row is deleted only when the returned map has status "1". The static
 * isServiceRunning flag keeps runs from overlapping: it is set before the thread starts and
 * cleared just before stopSelf.
 */
package com.belritra.cctv.Service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.belritra.cctv.Async.SendDetailsAsyncTask;
import com.belritra.cctv.Database.Database;
import com.belritra.cctv.Utility.Const;

import java.util.HashMap;

/**
 * Started by NetworkJobService or ConnectionChangeReceiver: sends every complaint stored on the
 * device and not yet sent to Const.CREATE_COMPLAINT_API, deletes each one the server took, and
 * stops.
 */
public class UploadOfflineSurvey extends Service {
    private static final String TAG = "UploadOfflineSurvey";
    /**
     * Static, so every start within the process sees it; it stays true from the accepted start
     * until the worker thread has gone through the whole list.
     */
    public static boolean isServiceRunning = false;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A second start while the rows are being sent would send them twice.
        if (isServiceRunning) {
            return START_NOT_STICKY;
        }
        isServiceRunning = true;
        // The posts run off the main thread because post is called synchronously here and returns
        // the response map, and network access on the main thread is refused by Android.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Database database = new Database(getApplicationContext());
                for (HashMap<String, String> row : database.getDetailList(0)) {
                    HashMap<String, String> responseMap = new SendDetailsAsyncTask(getApplicationContext()).post(Const.CREATE_COMPLAINT_API,
                            row.get("rcNumber"), row.get("offenceName"), row.get("comment"), row.get("imageUri"), row.get("videoUri"),
                            row.get("address"), row.get("latitude"), row.get("longitude"), row.get("timestamp"), "offline",
                            row.get("id"), row.get("manualAddress"), row.get("otherOffence"));
                    Log.e(TAG, "run: " + row.get("id") + " " + responseMap);
                    // A null map, or any status other than "1", keeps the row in the database so a
                    // later start sends it again; the null check must come first, since get on a
                    // null map would throw.
                    if (responseMap != null && responseMap.get("status").equals("1")) {
                        database.deleteComplaint(row.get("id"));
                    }
                }
                isServiceRunning = false;
                stopSelf();
            }
        }).start();
        // START_NOT_STICKY: if the process is killed the system does not restart the service by
        // itself, and rows still stored are picked up by the next start because the list is read
        // afresh each time.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means no client can bind; the service is used only through starts.
        return null;
    }
}
