/*
 * Checks, on each call, whether the device has an active network that is connected, asking the
 * system ConnectivityManager through the Context kept at construction.
 */
package com.belritra.cctv.Connection;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public class ConnectionDetector {
	private static final String TAG = ConnectionDetector.class.getSimpleName();
	private Context context;
	public ConnectionDetector(Context context){
		this.context = context;
	}

	public boolean isConnectingToInternet(){
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectivity.getActiveNetworkInfo();
		Log.e(TAG, "onReceive: " );
		// A null active network and a disconnected one both return false.
		if (info != null){

			if (info.isConnected()){
				return true;
			}

		}
		return false;
	}

}
