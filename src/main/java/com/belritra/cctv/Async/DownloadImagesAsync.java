/*
 * Moves an offence list from the caller to DownloadService. The background step does no work and
 * returns its first argument unchanged, and onPostExecute, back on the main thread, puts that list
 * in the intent and starts the service.
 */
package com.belritra.cctv.Async;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.belritra.cctv.Service.DownloadService;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Hands the offence list to DownloadService, which fetches and stores each offence image.
 */
public class DownloadImagesAsync extends AsyncTask<ArrayList<HashMap<String, String>>, Integer, ArrayList<HashMap<String, String>>> {
    private Activity activity;

    public DownloadImagesAsync(Activity activity) {
        this.activity = activity;
    }

    @Override
    protected ArrayList<HashMap<String, String>> doInBackground(ArrayList<HashMap<String, String>>... lists) {
        return lists[0];
    }

    @Override
    protected void onPostExecute(ArrayList<HashMap<String, String>> offenceList) {
        super.onPostExecute(offenceList);
        Log.e("DownloadImagesAsync", "onPostExecute: " + offenceList.size());
        Intent intent = new Intent(activity, DownloadService.class);
        // The list travels as a Serializable extra under "offenceListMap", the key the service
        // must read it by.
        intent.putExtra("offenceListMap", offenceList);
        activity.startService(intent);
    }
}
