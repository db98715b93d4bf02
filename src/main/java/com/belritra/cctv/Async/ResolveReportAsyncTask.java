/*
 * Uploads the resolution of a complaint on a background thread. onPreExecute shows a blocking
 * progress dialog. doInBackground posts the token, complaint number, comment, optional photo,
 * video and audio files, and the resolved location as a multipart form, then sendDetailResponse
 * turns the JSON reply into a map of status, message and, on success, the complaint number.
 * onPostExecute re-enables the send button and either shows the server message and returns to
 * ManagerComplaintListActivity or shows an error alert. Any exception while sending or parsing
 * yields null and is shown as the error case.
 */
package com.belritra.cctv.Async;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Button;

import com.belritra.cctv.Activity.ResolveActivity;
import com.belritra.cctv.OfficersActivities.ManagerComplaintListActivity;
import com.belritra.cctv.R;
import com.belritra.cctv.Utility.MultipartUtility;
import com.belritra.cctv.Utility.Prefrence;
import com.belritra.cctv.Utility.Util;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ResolveReportAsyncTask extends AsyncTask<String, Integer, HashMap<String, String>> {

    ProgressDialog progressDialog;
    private Context context;
    private Button send;
    String complaintNo;
    private String TAG = ResolveReportAsyncTask.class.getSimpleName();

    /**
     * The send argument may be null, in which case onPostExecute skips its first re-enable; the
     * failure branches instead re-enable the send field of the ResolveActivity that context must
     * be.
     */
    public ResolveReportAsyncTask(Context context, Button send) {
        this.context = context;
        this.send = send;
    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(context.getResources().getString(R.string.please_wait));
        progressDialog.setCancelable(false);
        progressDialog.show();
    }


    @Override
    protected HashMap<String, String> doInBackground(String... input) {

        try {
            String charset = "UTF-8";
            // Expects nine entries: url, complaint number, comment, photo path, video path, audio
            // path, latitude, longitude and distance; a shorter array throws inside this try, and
            // the task returns null.
            MultipartUtility multipart = new MultipartUtility(input[0], charset);
            Log.v("URL ", input[0]);

            multipart.addFormField("token", Prefrence.getToken(context));
            multipart.addFormField("complaint_no", complaintNo = input[1]);
            multipart.addFormField("comment", input[2]);
            // Each media file is attached only when its path is non-null, so a resolution can
            // carry any mix of photo, video and audio, including none.
            if (input[3] != null) {
                multipart.addFilePart("photo", new File(input[3]));
                Log.e(TAG, "IMAGE: " + input[3]);
            }
            if (input[4] != null) {
                multipart.addFilePart("video", new File(input[4]));
                Log.e(TAG, "VIDEO: " + input[4]);
            }
            if (input[5] != null) {
                multipart.addFilePart("audio", new File(input[5]));
                Log.e(TAG, "AUDIO: " + input[5]);
            }
            // The location fields are sent on every request, whatever media was attached, as the
            // strings passed in input[6] to input[8].
            multipart.addFormField("resolved_lat", input[6]);
            multipart.addFormField("resolved_long", input[7]);
            multipart.addFormField("resolved_distance", input[8]);
            multipart.addFormField("is_android", "1");
            String responseData = multipart.finish();
            // This is logged before the null check, so a null reply appears in the log as
            // "Responsenull".
            Log.e("SERVER_RESPONSE", "Response" + responseData);
            if (responseData != null) {
                return sendDetailResponse(responseData);
            }

        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private HashMap sendDetailResponse(String responseData) throws JSONException {
        try {
            HashMap<String, String> map = new HashMap<>();
            JSONObject rootJsonObject = new JSONObject(responseData);
            map.put("status", rootJsonObject.getString("status"));
            map.put("message", rootJsonObject.getString("message"));
            // Only a status of exactly "1" reads data.complaint_number; any other status returns
            // just status and message, and a missing complaint_number key inside data makes
            // getString throw, so the whole result becomes null.
            if (rootJsonObject.getString("status").equals("1")) {
                if (rootJsonObject.has("data")) {
                    JSONObject jsonObject = rootJsonObject.getJSONObject("data");
                    map.put("complaintNumber", jsonObject.getString("complaint_number"));
                }
            }
            return map;
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(HashMap<String, String> response) {
        super.onPostExecute(response);
        progressDialog.dismiss();
        if (send != null) {
            send.setEnabled(true);
            send.setAlpha(1f);
        }
        if (response != null) {
            if (response.get("status").equals("1")) {
                Log.e(TAG,"MESSAGE: "+response.get("message"));
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setCancelable(false);
                builder.setMessage(response.get("message"));
                builder.setPositiveButton(context.getResources().getString(R.string.Ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens the complaint list with From=RESOLVE and finishes the current
                        // screen; context must be an Activity for the finish call.
                        Intent i = new Intent(context, ManagerComplaintListActivity.class);
                        i.putExtra("From","RESOLVE");
                        context.startActivity(i);
                        ((Activity) context).finish();
                        dialog.dismiss();
                    }
                });
                builder.show();
            } else {
                Util.showAlert(context, context.getString(R.string.pta));
                ((ResolveActivity) context).send.setEnabled(true);
                ((ResolveActivity) context).send.setAlpha(1f);
            }
        } else {
            Util.showAlert(context, context.getString(R.string.pta));
            ((ResolveActivity) context).send.setEnabled(true);
            ((ResolveActivity) context).send.setAlpha(1f);
        }
    }
}
