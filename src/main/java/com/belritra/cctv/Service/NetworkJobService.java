/*
 * Job callback that starts UploadOfflineSurvey whenever the scheduled job fires, and does no work
 * of its own.
 */
package com.belritra.cctv.Service;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.util.Log;

public class NetworkJobService extends JobService{
    public static String TAG = "NetworkJobService";
    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        Log.e(TAG, "onStartJob: "+ jobParameters.toString() );
        Intent serviceIntent = new Intent(getApplicationContext(), UploadOfflineSurvey.class);
        getApplicationContext().startService(serviceIntent);
        // False tells the scheduler the job is already finished, because the upload continues in
        // the started service.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {

        // False asks the scheduler not to reschedule the job when it is stopped.
        return false;
    }
}
