/*
 * Fetches the details of one complaint for a manager screen and hands them to the screen that
 * started the task. onPreExecute shows a blocking progress dialog. doInBackground posts the stored
 * token and the complaint number as multipart form fields to the given URL, then getDetails turns
 * the JSON reply into an OffenseDetails with its list of OffenseHistory entries. onPostExecute
 * closes the dialog and either passes the result to ManagerDoneDetailActivity or shows an alert.
 * The dialog and the context are the only shared state: the dialog is created on the UI thread
 * before the request and dismissed after it, and the context is read on both threads.
 */
package com.belritra.cctv.OfficersActivities;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.belritra.cctv.Async.OffenseDetails;
import com.belritra.cctv.Async.OffenseHistory;
import com.belritra.cctv.R;
import com.belritra.cctv.Utility.MultipartUtility;
import com.belritra.cctv.Utility.Prefrence;
import com.belritra.cctv.Utility.Util;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Expects params[0] to be the request URL and params[1] the complaint number. With fewer than two
 * params the index error is caught by the generic catch in doInBackground, so the task ends with a
 * null result and the generic alert.
 */
public class ManagerDoneDetailsAsync extends AsyncTask<String, Integer, OffenseDetails> {
    /**
     * Created in onPreExecute and dismissed in onPostExecute with no null check, so it relies on
     * AsyncTask running onPreExecute before the result is delivered.
     */
    ProgressDialog progressDialog;
    /**
     * Used on the background thread to read the token and on the UI thread for the dialog,
     * strings, alerts and the cast in onPostExecute.
     */
    Context context;

    /*
        Constructor for initializing the parameters
    */
    public ManagerDoneDetailsAsync(Context context) {
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(context.getResources().getString(R.string.please_wait));
        // Not cancelable, so the user cannot close the dialog while the request runs; only
        // onPostExecute removes it.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @Override
    protected OffenseDetails doInBackground(String... params) {

        try {
            MultipartUtility multipartUtility =
                    new MultipartUtility(params[0], "UTF-8");
            Log.v("Create_complaint_url ", params[0]);
            // The token is read from Prefrence at request time, on the background thread, so the
            // current stored token is the one sent.
            multipartUtility.addFormField("token", Prefrence.getToken(context));
            multipartUtility.addFormField("complaint_number", params[1]);

            // Both form fields are added before finish, which returns the response body as a
            // string.
            String response = multipartUtility.finish();

            // A null response skips parsing and falls through to a null result, for which
            // onPostExecute shows the generic alert.
            if (response != null) {

                Log.v("SERVER_RESPONSE", response);
                // getDetails returns null when parsing fails, so a bad body also ends as a null
                // result and the generic alert.
                return getDetails(response);
            }
        } catch (IOException e) {
            // Network and other errors are only printed; the method then falls through to the null
            // return below.
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A null return from any failure path closes the dialog and shows the generic alert.
        return null;
    }

    /*
       Getting details from the JSON response
    */
    private OffenseDetails getDetails(String response) {

        try {
            OffenseDetails offenseDetails = new OffenseDetails();
            // status and message are read with getString, so a reply missing either key throws and
            // the whole result becomes null, even for a failure reply.
            JSONObject jsonObject=new JSONObject(response);
            offenseDetails.setStatus(jsonObject.getString("status"));
            offenseDetails.setMessage(jsonObject.getString("message"));
            // Only status "1" fills in the detail fields. For any other status the returned object
            // carries just status and message, which onPostExecute uses to choose an alert.
            if (jsonObject.getString("status").equals("1")) {

                JSONArray jsonArray = jsonObject.getJSONArray("data");
                // Only the first element of data is read, and any further elements are ignored. An
                // empty data array makes getJSONObject(0) throw, so the result becomes null.
                JSONObject object = jsonArray.getJSONObject(0);

                // isNull is true both for a missing key and for a JSON null, so each text field
                // below ends up as its value or as an empty string, never null.
                if (!object.isNull("report_number")) {
                    offenseDetails.setReport_number(object.getString("report_number"));
                } else {
                    offenseDetails.setReport_number("");
                }

                if (!object.isNull("offences")) {
                    offenseDetails.setOffences(object.getString("offences"));
                } else {
                    offenseDetails.setOffences("");
                }

                if (!object.isNull("latitude")) {
                    // The latitude is parsed from its string form, for example "12.5" becomes
                    // 12.5. A non-numeric value throws NumberFormatException, which the generic
                    // catch turns into a null result. A missing value gives 0.0.
                    offenseDetails.setLatitude(Double.parseDouble(object.getString("latitude")));
                } else {
                    offenseDetails.setLatitude(0.0);
                }

                if (!object.isNull("longitude")) {
                    offenseDetails.setLongitude(Double.parseDouble(object.getString("longitude")));
                } else {
                    offenseDetails.setLongitude(0.0);
                }

                if (!object.isNull("comment")) {
                    offenseDetails.setComment(object.getString("comment"));
                } else {
                    offenseDetails.setComment("");
                }

                if (!object.isNull("circle_name")) {
                    offenseDetails.setCircle_name(object.getString("circle_name"));
                } else {
                    offenseDetails.setCircle_name("");
                }
                if (!object.isNull("address")) {
                    offenseDetails.setAddress(object.getString("address"));
                } else {
                    offenseDetails.setAddress("");
                }
                if (!object.isNull("photo_path")) {
                    offenseDetails.setImageUri(object.getString("photo_path"));
                } else {
                    offenseDetails.setImageUri("");
                }
                if (!object.isNull("video_path")) {
                    offenseDetails.setVideoUri(object.getString("video_path"));
                } else {
                    offenseDetails.setVideoUri("");
                }
                if (!object.isNull("audio_path")) {
                    offenseDetails.setAudio_path(object.getString("audio_path"));
                } else {
                    offenseDetails.setAudio_path("");
                }
                if (!object.isNull("resolved_photo_path")) {
                    offenseDetails.setResolved_photo_path(object.getString("resolved_photo_path"));
                } else {
                    offenseDetails.setResolved_photo_path("");
                }
                if (!object.isNull("resolved_video_path")) {
                    offenseDetails.setResolved_video_path(object.getString("resolved_video_path"));
                } else {
                    offenseDetails.setResolved_video_path("");
                }
                if (!object.isNull("resolved_audio_path")) {
                    offenseDetails.setResolved_audio_path(object.getString("resolved_audio_path"));
                } else {
                    offenseDetails.setResolved_audio_path("");
                }

                if (!object.isNull("manual_address")) {
                    offenseDetails.setManual_address(object.getString("manual_address"));
                } else {
                    offenseDetails.setManual_address("");
                }
                if (!object.isNull("action")) {
                    offenseDetails.setAction(object.getString("action"));
                } else {
                    offenseDetails.setAction("");
                }
                if (!object.isNull("department_name")) {
                    offenseDetails.setDepartment_name(object.getString("department_name"));
                } else {
                    offenseDetails.setDepartment_name("");
                }
                if (!object.isNull("action_comment")) {
                    offenseDetails.setAction_comment(object.getString("action_comment"));
                } else {
                    offenseDetails.setAction_comment("");
                }
                // Joins the raw latitude and longitude strings, so "12.5" and "77.25" give
                // "12.5,77.25". If either value is absent, LatLng is left unset and gets no
                // empty-string default, unlike the other fields.
                if (!object.isNull("latitude") && !object.isNull("longitude")) {
                    offenseDetails.setLatLng(object.getString("latitude") + "," + object.getString("longitude"));
                }
                if (!object.isNull("survey_date")) {
                    offenseDetails.setSurvey_date(object.getString("survey_date"));
                } else {
                    offenseDetails.setSurvey_date("");
                }
                if (!object.isNull("is_forward")) {
                    offenseDetails.setIs_forward(object.getString("is_forward"));
                } else {
                    offenseDetails.setIs_forward("");
                }

                if (!object.isNull("other_offence")) {
                    offenseDetails.setOther_offence(object.getString("other_offence"));
                } else {
                    offenseDetails.setOther_offence("");
                }
                if (!object.isNull("ward_name")) {
                    offenseDetails.setWard_name(object.getString("ward_name"));
                } else {
                    offenseDetails.setWard_name("");
                }
                if (!object.isNull("mobile")) {
                    offenseDetails.setMobile(object.getString("mobile"));
                } else {
                    offenseDetails.setMobile("");
                }
                // With name N and email E the stored name is "N(E)", with no space before the
                // bracket.
                if (!object.isNull("name")) {
                    // A null or missing "email" leaves only the name.
                    offenseDetails.setName(object.getString("name") + (object.isNull("email") ? "" : "(" + object.getString("email") + ")"));
                } else {
                    offenseDetails.setName("");
                }
                // Either resolver field alone enters the else branch, which leaves out the other
                // one when it is null or absent.
                if (object.isNull("resolved_by_name") && object.isNull("resolved_by_email")) {
                    offenseDetails.setResolved_by_name("");
                } else {
                    // For example, a null resolved_by_name with resolved_by_email E gives "(E)",
                    // and a name R with a null email gives just "R".
                    offenseDetails.setResolved_by_name((object.isNull("resolved_by_name") ? "" : object.getString("resolved_by_name")) + (object.isNull("resolved_by_email") ? "" : "(" + object.getString("resolved_by_email") + ")"));
                }

                if (!object.isNull("resolved_by_mobile")) {
                    offenseDetails.setResolved_by_mobile(object.getString("resolved_by_mobile"));
                } else {
                    offenseDetails.setResolved_by_mobile("");
                }
                if (!object.isNull("action_at")) {
                    offenseDetails.setAction_at(object.getString("action_at"));
                } else {
                    offenseDetails.setAction_at("");
                }

                if (!object.isNull("resolved_by_designation")) {
                    offenseDetails.setResolved_by_designation(object.getString("resolved_by_designation"));
                } else {
                    offenseDetails.setResolved_by_designation("");
                }
                if (!object.isNull("feedback")) {
                    offenseDetails.setFeedback(object.getString("feedback"));
                } else {
                    offenseDetails.setFeedback("");
                }
                if (!object.isNull("sla_timeline")) {
                    offenseDetails.setSla_timeline(object.getString("sla_timeline"));
                } else {
                    offenseDetails.setSla_timeline("");
                }
                if (!object.isNull("sla")) {
                    offenseDetails.setSla(object.getString("sla"));
                } else {
                    offenseDetails.setSla("");
                }


                Log.e("getDetails: ","HERE");
                // History

                JSONArray jsonArrayHistory=jsonObject.getJSONArray("history");

                // The history array is required: getJSONArray above throws when the key is missing
                // or is not an array, and that discards the whole result. An empty array leaves
                // this list empty.
                ArrayList<OffenseHistory> history = new ArrayList<>();
                if (jsonArrayHistory != null && jsonArrayHistory.length() > 0) {
                    // Entries are added in the order the server sends them.
                    for (int i = 0; i < jsonArrayHistory.length(); i++) {
                        Log.e("getDetails: ",String.valueOf(i));
                        JSONObject jo = jsonArrayHistory.getJSONObject(i);
                        OffenseHistory historyEntry = new OffenseHistory();

                        historyEntry.setAction(jo.getString("action"));
                        historyEntry.setAction_comment(jo.getString("action_comment"));
                        Log.e("Name: ",jo.getString("name"));
                        // Every history entry must carry name, email, action, action_comment,
                        // action_at and status. A missing key throws and discards the whole
                        // result. An entry without an assigned user leaves "assigned to" unset,
                        // which the history shows as not available.
                        historyEntry.setActionBy(jo.getString("name")+" ("+jo.getString("email")+") ");
                        if (!jo.isNull("assigned_user")) {
                            // When assigned_user is present, assigned_email is read with
                            // getString, so a user without an email throws and discards the whole
                            // result. With user U and email E the text is "U (E) ", including the
                            // trailing space.
                            historyEntry.setAssignedTo(jo.getString("assigned_user")+" ("+jo.getString("assigned_email")+") ");
                        }
                        if (!jo.isNull("assigned_email")) {
                            historyEntry.setAssignedEmail(jo.getString("assigned_email"));
                        }
                        // The department comes from assigned_department if present, otherwise from
                        // department_name. If both are absent it stays unset.
                        if (!jo.isNull("assigned_department")) {
                            historyEntry.setDept(jo.getString("assigned_department"));
                        }else {
                            if (!jo.isNull("department_name")) {
                                historyEntry.setDept(jo.getString("department_name"));
                            }
                        }

                        historyEntry.setActionAt(jo.getString("action_at"));
                        historyEntry.setStatus(jo.getString("status"));

                        history.add(historyEntry);

                    }
                }

                Log.e("getDetails: ",String.valueOf(history.size()));
                // The list is attached even when empty, so a successful result always has a
                // history list.
                offenseDetails.setOffenseHistory(history);

            }
            // Reached both for status "1" with all fields filled and for any other status with
            // only status and message set.
            return offenseDetails;
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any JSON or parsing error ends here, and the caller gets null in place of partial
        // details.
        return null;
    }

    @Override
    protected void onPostExecute(OffenseDetails result) {
        super.onPostExecute(result);
        // The dialog is dismissed before any branch, so it closes on success, on a failure message
        // and on a null result alike.
        progressDialog.dismiss();
        if (result != null) {
            // The context is cast to ManagerDoneDetailActivity here, so this task must be started
            // with that activity as its context. Any other context throws ClassCastException.
            if (result.getStatus().equals("1")) {

              // The message is logged even on success. getMessage is called without a null check,
              // unlike the failure branch.
              Log.e("onPostExecute: ",result.getMessage());
                ((ManagerDoneDetailActivity) context).setDatavalue(result);
            } else {
                Log.v("SUBMIT_ERROR", "Failed");
                String message = result.getMessage();
                if (message != null) {
                    // A session-expired message is detected by substring. Other failure messages
                    // are shown as they are, and the generic alert appears when the message itself
                    // is null.
                    if (message.contains("Your session has expired")) {
                        // The session-expired dialog comes from Util and replaces the plain alert
                        // only for this message.
                        Util.showSessionExpiredDialog(context);
                    } else {
                        Util.showAlert(context, message);
                    }
                } else {
                    // R.string.pta is the fallback text, shared with the null-result branch below.
                    Util.showAlert(context, context.getString(R.string.pta));
                }

            }
        } else {
            Util.showAlert(context, context.getString(R.string.pta));
        }
    }
}
