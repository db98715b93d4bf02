package com.belritra.cctv.Async;

import android.content.Context;

import com.belritra.cctv.Activity.HomeActivity;
import com.belritra.cctv.OfficersActivities.ManagerSendDetailsAsyncTask;
import com.belritra.cctv.R;

import java.util.HashMap;

/**
 * Sends one citizen complaint. The form, the reply and what follows it (ticket number, deleting a
 * sent "offline" row, storing a refused "online" one) are ManagerSendDetailsAsyncTask's; the
 * citizen goes back to HomeActivity, and a complaint that could not be sent at all counts as
 * refused.
 * params: url, rc number, offences, comment, photo, video, address, latitude, longitude,
 * created at, mode ("online" or "offline"), local id, manual address, and for a stored complaint
 * its other-category text.
 */
public class SendDetailsAsyncTask extends ManagerSendDetailsAsyncTask {
    private Context context;

    public SendDetailsAsyncTask(Context context) {
        super(context);
        this.context = context;
        // Where the inherited code sends the citizen once a reply has been handled.
        homeActivity = HomeActivity.class;
    }

    @Override
    protected HashMap<String, String> doInBackground(String... params) {
        // Kept before posting, so a complaint that never reaches the server can still be stored.
        rcNumber = params[1];
        offence = params[2];
        comment = params[3];
        imageUri = params[4];
        videoUri = params[5];
        address = params[6];
        // A latitude or longitude that is not a number throws here, before anything is posted.
        lat = Double.parseDouble(params[7]);
        lng = Double.parseDouble(params[8]);
        timeStamp = params[9];
        surveyMode = params[10];
        id = params[11];
        manualAddress = params[12];
        // The officer's order has the audio part after the video and the other-category text last.
        return super.doInBackground(params[0], params[1], params[2], params[3], params[4], params[5], null,
                params[6], params[7], params[8], params[9], params[10], params[11], params[12], params.length > 13 ? params[13] : "");
    }

    /**
     * Posts on the calling thread, for UploadOfflineSurvey; null when the complaint was not sent.
     */
    public HashMap<String, String> post(String... params) {
        // onPostExecute is not run, so the caller gets the raw reply, null included, and handles
        // it itself.
        return doInBackground(params);
    }

    @Override
    protected void onPostExecute(HashMap<String, String> responseMap) {
        if (responseMap == null) {
            // Turned into a refusal (status "0" with con_fail) so the parent stores an "online"
            // complaint like one the server refused.
            responseMap = new HashMap<>();
            responseMap.put("status", "0");
            responseMap.put("message", context.getString(R.string.con_fail));
        }
        super.onPostExecute(responseMap);
    }
}
