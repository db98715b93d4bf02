/*
 * Uploads one complaint as a multipart form. doInBackground reads fifteen positional parameters
 * (URL, rc number, offences, comment, photo, video and audio paths, address, latitude, longitude,
 * survey date, survey mode, local id, manual address, other offence), copies them into fields and
 * turns the reply into a map. onPostExecute runs on the UI thread: on success it shows the ticket,
 * then opens homeActivity and finishes the calling activity. In online mode, a reply whose status
 * is not "1" is saved locally, and a reply that could not become a map but had a message offers to
 * save. The context must be an Activity, since the success and save dialogs finish it.
 */
package com.belritra.cctv.OfficersActivities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.widget.Button;

import com.belritra.cctv.Activity.InProgressDetailActivity;
import com.belritra.cctv.Activity.SendComplaintActivity;
import com.belritra.cctv.Database.Database;
import com.belritra.cctv.R;
import com.belritra.cctv.Utility.MultipartUtility;
import com.belritra.cctv.Utility.Prefrence;
import com.belritra.cctv.Utility.Util;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ManagerSendDetailsAsyncTask extends AsyncTask<String, Integer, HashMap<String, String>> {
    private String TAG = ManagerSendDetailsAsyncTask.class.getSimpleName();
    private Context context;
    /**
     * The send button is optional. When it is given, it is re-enabled and made fully opaque once
     * the upload finishes, whatever the outcome.
     */
    private Button send;
    ProgressDialog progressDialog;
    /**
     * These fields are filled from the parameters in doInBackground and reused by saveinDatabase,
     * so a local save only has data after doInBackground has run.
     */
    protected String timeStamp, surveyMode, id, address, manualAddress, rcNumber, offence, imageUri, videoUri, audioUri, comment, otherOffence;
    protected double lat, lng;
    /**
     * Screen opened after a successful upload or a local save.
     */
    protected Class<?> homeActivity = ManagerHomeActivity.class;
    // the server's message for the offer to save, which onPostExecute shows on the UI thread
    String saveOffer;


    Database database;

    public ManagerSendDetailsAsyncTask(Context context) {

        this.context = context;
        database = new Database(context);
    }

    public ManagerSendDetailsAsyncTask(Context context, Button send) {
        this.context = context;
        this.send = send;
        database = new Database(context);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(context.getResources().getString(R.string.please_wait));
        // The user cannot dismiss this dialog; only onPostExecute closes it.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @Override
    protected HashMap<String, String> doInBackground(String... params) {
        String response = null;
        try {

            // params[0] is the upload URL. The token comes from stored preferences rather than
            // from the parameters.
            MultipartUtility multipart = new MultipartUtility(params[0], "UTF-8");
            Log.v("Create_complaint_url ", params[0]);
            multipart.addFormField("token", Prefrence.getToken(context));

            rcNumber = params[1];
            multipart.addFormField("rc_number", params[1]);
            offence = params[2];
            multipart.addFormField("offences", params[2]);

            comment = params[3];
            multipart.addFormField("comment", params[3]);

            // Each media path is optional. A null skips its file part and leaves the matching
            // field null, and that null is what a local save then stores.
            if (params[4] != null) {
                imageUri = params[4];
                multipart.addFilePart("photo", new File(params[4]));
                Log.e("SendDetailstask", "doInBackground: " + params[4]);
            }
            if (params[5] != null) {

                videoUri = params[5];
                multipart.addFilePart("video", new File(params[5]));
                Log.e("SendDetailstask", "doInBackground: " + params[5]);
            }
            if (params[6] != null) {
                audioUri = params[6];
                multipart.addFilePart("audio", new File(params[6]));
                Log.e("SendDetailstask", "doInBackground: " + params[6]);
            }
            address = params[7];
            multipart.addFormField("address", params[7]);

            // A value that is not a number throws NumberFormatException here. The generic catch
            // turns this into a null result before the request is finished, so onPostExecute only
            // dismisses the dialog and re-enables the button.
            lat = Double.parseDouble(params[8]);
            multipart.addFormField("latitude", params[8]);

            lng = Double.parseDouble(params[9]);
            multipart.addFormField("longitude", params[9]);

            timeStamp = params[10];
            multipart.addFormField("survey_date", params[10]);

            multipart.addFormField("survey_mode", params[11]);
            // These fields are constant for every complaint: reward_point here and is_android
            // below are always "1".
            multipart.addFormField("reward_point", "1");
            surveyMode = params[11];

            // The id is not sent. It only keys the stored row that is deleted after a successful
            // offline upload.
            id = params[12];

            multipart.addFormField("manual_address", params[13]);
            manualAddress = params[13];

            multipart.addFormField("is_android", "1");

            otherOffence = params[14];
            multipart.addFormField("other_offence", params[14]);

            // A null response skips parsing and ends with a null result.
            response = multipart.finish();


            if (response != null) {
                Log.e("SERVER_RESPONSE", response);
                // A JSONException thrown from sendDetailResponse's own catch blocks lands in the
                // handlers below and also yields null.
                return sendDetailResponse(response);

            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }


    /**
     * Builds a map with status and message, plus complaintNumber when status is "1". On a parse
     * failure in online mode it keeps the message for onPostExecute's offer to save, then returns
     * null.
     */
    private HashMap sendDetailResponse(String response) throws JSONException {

        try {
            HashMap<String, String> responseMap = new HashMap<>();

            JSONObject jsonObject = new JSONObject(response);

            responseMap.put("status", jsonObject.getString("status"));
            responseMap.put("message", jsonObject.getString("message"));

            // A "1" reply must carry data.complaint_number, or the lookup throws and the map is
            // discarded. For example, a reply with status "1" and message "x" but no data returns
            // null and, in online mode, sets saveOffer to "x".
            if (jsonObject.getString("status").equals("1")) {

                JSONObject jsonObjectData = jsonObject.getJSONObject("data");

                responseMap.put("complaintNumber", jsonObjectData.getString("complaint_number"));
            }
            return responseMap;
        } catch (JSONException e) {
            e.printStackTrace();
            // The reply is parsed again only to read its message. If the reply is not JSON or has
            // no message, this throws out of the method instead.
            if (surveyMode.equals("online")) {
                JSONObject object = new JSONObject(response);
                saveOffer = object.getString("message");
            }

        } catch (Exception e) {
            e.printStackTrace();
            if (surveyMode.equals("online")) {
                JSONObject object = new JSONObject(response);
                saveOffer = object.getString("message");
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(final HashMap<String, String> responseMap) {
        super.onPostExecute(responseMap);
        // The progress dialog is dismissed first, so it never stays over the result dialogs.
        progressDialog.dismiss();
        if (send != null) {
            send.setEnabled(true);
            send.setAlpha(1f);
        }

        // A null map means a network or parse failure; the progress dialog is dismissed and the
        // send button re-enabled, and a reply whose message could be read offers to save.
        if (responseMap != null) {
            // Status "1" always has complaintNumber in the map, since sendDetailResponse either
            // adds it or returns null.
            if (responseMap.get("status").equals("1")) {

                Log.e("onPostExecute: ", responseMap.get("message"));

                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setCancelable(false);
                builder.setMessage("Your complaint ticket number #" + responseMap.get("complaintNumber").toString() + " has been uploaded successfully");
                builder.setPositiveButton(context.getResources().getString(R.string.Ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Only offline submissions delete their stored row, keyed by the id
                        // parameter.
                        if (surveyMode.equals("offline")) {
                            database.deleteComplaint(id);
                        }
                        Intent intent = new Intent(context, homeActivity);
                        context.startActivity(intent);
                        ((Activity) context).finish();
                        dialogInterface.dismiss();
                    }
                });
                builder.show();
            } else {
                Log.e("onPostExecute: ", responseMap.get("message"));

                if (surveyMode.equals("online")) {
                    // Job scheduling needs API 23 (M) or later; older devices only get the local
                    // save.
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        Log.e(TAG, "onPostExecute: Job Scheduled");
                        Util.scheduleJob(context);
                    }
                    // The local save and its dialog come first. A session-expired message then
                    // gets its own dialog alongside the saved one, and a null message gets the
                    // generic alert instead.
                    saveinDatabase();

                    String message = responseMap.get("message");
                    if (message != null) {
                            if(message.contains("Your session has expired")){
                                Util.showSessionExpiredDialog(context);
                            }
                    } else {

                        Util.showAlert(context,context.getString(R.string.pta));
                    }
                } else {
                    // Offline failures keep the stored row and re-enable the send button through a
                    // cast, so on this path the context must be an InProgressDetailActivity.
                    Util.showAlert(context,context.getString(R.string.pta));

                    ((InProgressDetailActivity) context).send.setEnabled(true);
                    ((InProgressDetailActivity) context).send.setAlpha(1.0f);
                }
            }

        } else if (saveOffer != null) {
            // Reached only for a null map in online mode whose reply still had a readable message.
            showDatabaseDialog(saveOffer);
        }
    }


    private void saveinDatabase() {
        // Saved with 0 in that argument and empty strings in the three after the timestamp.
        boolean saved = database.AddDataValueOffline(rcNumber, offence, comment, imageUri, videoUri, audioUri, address, manualAddress, lat, lng, 0, timeStamp, "", "", "", otherOffence);
        // A failed insert shows nothing and leaves the user on the current screen.
        if (saved) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            // The temporary ticket is "TEMP_" followed by the timestamp as returned by
            // Util.formatDateFromTimeStamp, given the patterns yyyy-MM-dd HH:mm:ss and
            // yyyyMMddHHmmss.
            builder.setMessage("Your complaint ticket number #TEMP_" + Util.formatDateFromTimeStamp("yyyy-MM-dd HH:mm:ss", "yyyyMMddHHmmss", timeStamp) + " has been saved successfully.");
            builder.setCancelable(false);
            builder.setPositiveButton(context.getString(R.string.Ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    context.startActivity(new Intent(context, homeActivity));
                    ((Activity) context).finish();
                    dialogInterface.dismiss();
                }
            });
            builder.show();
        }
    }

    /**
     * Asks whether to keep the complaint locally. Yes dismisses the dialog and calls
     * saveinDatabase. No re-enables the send button through a cast, so for No the context must be
     * a SendComplaintActivity.
     */
    public void showDatabaseDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton(context.getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                saveinDatabase();
            }
        });
        builder.setNegativeButton(context.getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                ((SendComplaintActivity) context).send.setEnabled(true);
                ((SendComplaintActivity) context).send.setAlpha(1.0f);
                dialogInterface.dismiss();
            }
        });
        builder.show();
    }


}
