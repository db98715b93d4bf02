/*
 * Starts the UploadOfflineSurvey service when a connectivity broadcast arrives and a network is
 * connected, but only on Android versions below M. Before starting it, the receiver reads the
 * service's static isServiceRunning flag, so a second broadcast while an upload is running does
 * not start it again.
 */
package com.belritra.cctv.Receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;

import com.belritra.cctv.Service.UploadOfflineSurvey;

public class ConnectionChangeReceiver extends BroadcastReceiver {
    private static final String TAG="ConnReceiver";
    public ConnectionChangeReceiver() {
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager cm =
                (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // False both when there is no active network at all (null) and when the active network
        // exists but is not yet connected.
        boolean isConnected = activeNetwork != null &&
                activeNetwork.isConnected();
        Log.e(TAG, "onReceive: " );

        // On Android M and above, connectivity changes are handled by NetworkJobService
        if (isConnected && Build.VERSION.SDK_INT < Build.VERSION_CODES.M){

            Log.d(TAG, "onReceive: net is connected");
            // The flag lives on UploadOfflineSurvey; if it is stale, the upload is skipped until
            // the next broadcast.
            if(!UploadOfflineSurvey.isServiceRunning) {
                Intent serviceIntent = new Intent(context, UploadOfflineSurvey.class);
                context.startService(serviceIntent);
            }
        }
    }
}
