/*
 * Static helpers for the app's screens, sharing no state. They show non-cancelable alerts, one of
 * which also signs the user out, filter symbol characters out of an EditText, reformat dates with
 * SimpleDateFormat and hide the soft keyboard. scheduleJob asks JobScheduler to run
 * NetworkJobService once any network is available. Its fixed job ID means a new call replaces a
 * pending job with that ID instead of adding a second one.
 */
package com.belritra.cctv.Utility;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.belritra.cctv.Activity.UserLoginActivity;
import com.belritra.cctv.R;
import com.belritra.cctv.Service.NetworkJobService;
import com.belritra.cctv.session.SessionManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Util {

    private static final String TAG = "Util";
    private static final int NETWORK_JOB_ID = 101;

    public static void showAlert(Context context, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message);
        // Not cancelable: back or an outside tap leaves it open, and only OK closes it.
        builder.setCancelable(false);
        builder.setPositiveButton(context.getString(R.string.Ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    public static void showSessionExpiredDialog(final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(context.getString(R.string.session_expired));
        builder.setCancelable(false);
        builder.setPositiveButton(context.getString(R.string.Ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Token, register flag and stored credentials are cleared before the login screen
                // starts. The launcher sends a user with the register flag set straight to a home
                // screen, so clearing it first keeps the user on the login screen.
                Prefrence.setToken(context, "");
                Prefrence.setIsRegister(context, false);
                new SessionManager(context).clearUserCredentialsEditor();
                Intent intent = new Intent(context, UserLoginActivity.class);
                // NEW_TASK lets the start work from a non-Activity context. CLEAR_TASK drops the
                // existing back stack, so back from the login screen cannot return to screens of
                // the ended session.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                context.startActivity(intent);
            }
        });
        builder.show();
    }

    // Drops emoji and symbol characters; letters of any script, digits, spaces and punctuation pass.
    public static void disableOtherCharacter(EditText editText) {
        InputFilter filter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                StringBuilder builder = new StringBuilder();
                boolean changed = false;
                for (int i = start; i < end; i++) {
                    char c = source.charAt(i);
                    // getType looks at one char at a time, and an emoji is stored as two surrogate
                    // chars, each of type SURROGATE, so both halves are dropped; typing "a"
                    // followed by an emoji keeps only "a".
                    int type = Character.getType(c);
                    if (type == Character.SURROGATE || type == Character.OTHER_SYMBOL
                            || type == Character.MATH_SYMBOL || type == Character.CURRENCY_SYMBOL
                            || type == Character.MODIFIER_SYMBOL || type == Character.PRIVATE_USE) {
                        changed = true;
                    } else {
                        builder.append(c);
                    }
                }
                // Null tells the framework to accept the typed text as is; only when something was
                // dropped is the shorter text returned instead, as a plain String without spans.
                return changed ? builder.toString() : null;
            }
        };
        // The new filter is appended after the field's existing filters rather than replacing
        // them, so limits already set, such as a maximum length, keep working.
        InputFilter[] oldFilters = editText.getFilters();
        InputFilter[] newFilters = new InputFilter[oldFilters.length + 1];
        System.arraycopy(oldFilters, 0, newFilters, 0, oldFilters.length);
        newFilters[oldFilters.length] = filter;
        editText.setFilters(newFilters);
    }

    /**
     * Reparses value from pattern from into pattern to, with US locale so month names and digits
     * do not follow the device language. On any failure, such as a null value, a value that does
     * not fit the pattern or a bad pattern, it logs and returns value unchanged, so callers can
     * show the raw text.
     */
    public static String parseDate(String value, String from, String to) {
        try {
            Date date = new SimpleDateFormat(from, Locale.US).parse(value);
            return new SimpleDateFormat(to, Locale.US).format(date);
        } catch (Exception e) {
            Log.e(TAG, "parseDate: " + value + " " + e.getMessage());
            return value;
        }
    }

    /**
     * The same conversion as parseDate, with the patterns first and the value last.
     */
    public static String formatDateFromTimeStamp(String from, String to, String value) {
        return parseDate(value, from, to);
    }

    public static String getDateTime() {
        // The current time in the default time zone, with a 24-hour clock and fixed-width fields,
        // 19 characters in all.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    public static void hideKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // If either the manager or the view is null, nothing happens; the view supplies the window
        // token that the keyboard is hidden from.
        if (imm != null && view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void scheduleJob(Context context) {
        // NETWORK_TYPE_ANY holds the job until some network is connected. No setPeriodic or
        // setPersisted is given, so the job is not periodic and does not survive a reboot.
        JobInfo jobInfo = new JobInfo.Builder(NETWORK_JOB_ID, new ComponentName(context, NetworkJobService.class))
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .build();
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        int result = jobScheduler.schedule(jobInfo);
        // The outcome is only logged; the caller gets no sign of a failed schedule.
        Log.e(TAG, "scheduleJob: " + (result == JobScheduler.RESULT_SUCCESS));
    }
}
