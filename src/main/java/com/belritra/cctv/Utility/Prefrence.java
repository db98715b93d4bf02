/*
 * Static helpers that read and write app settings in one private SharedPreferences file, each
 * value under its own string key, plus two UI helpers for HTML text and an OK-only dialog. Each
 * setter calls commit, which writes to disk before returning, so a getter called right after sees
 * the new value. On the main thread that write blocks the UI. Getters return a default for keys
 * never set: "" or false for most, but true for isManager and "0" for getDepartmentID. Keys are
 * case-sensitive, and several similar-looking getters use different keys.
 */
package com.belritra.cctv.Utility;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;

import androidx.appcompat.app.AlertDialog;

import com.belritra.cctv.R;

public class Prefrence {

    /**
     * Every method uses this file name; changing it orphans all stored values.
     */
    public static final String MyPREFERENCES = "MyPrefs";

    /**
     * False until setIsRegister(true) has been called.
     */
    public static boolean getIsRegister(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        return prefs.getBoolean("isRegister", false);
    }

    public static void setIsRegister(Context context, boolean isRegister) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("isRegister", isRegister);
        // commit's boolean success result is discarded here and in every other setter.
        editor.commit();
    }

    // It will store the phone IMEI number.
    public static void setIMEI(Context context, String imei) {
        // Stored under "imei" and read back by getIMEI.
        SharedPreferences sharedPreferences = context.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("imei", imei);
        editor.commit();
    }

    public static String getIMEI(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        // "" when no IMEI has been stored.
        return prefs.getString("imei", "");
    }

    public static String getGcmToken(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(MyPREFERENCES,
                Context.MODE_PRIVATE);
        // "" until setGcmToken has been called.
        return prefs.getString("gcmToken", "");
    }

    public static void setGcmToken(Context context, String gcmToken) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(MyPREFERENCES,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("gcmToken", gcmToken);
        editor.commit();
    }

    public static String getToken(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(MyPREFERENCES,
                Context.MODE_PRIVATE);
        // "" means no token has been stored.
        return prefs.getString("token", "");
    }

    public static void setToken(Context context, String token) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(MyPREFERENCES,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("token", token);
        editor.commit();
    }


    /**
     * Key "user_type" is separate from the "USERTYPE" key used by getUserType, so a value written
     * through one pair is not seen by the other.
     */
    public static String getUser_Type(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        return prefs.getString("user_type", "");

    }

    public static void setUser_Type(Context context, String user_type) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("user_type", user_type);
        editor.commit();
    }


    /**
     * Kept as a String, not a boolean; "" when never set.
     */
    public static String getIsView(Context context) {

        SharedPreferences prefs = context.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        return prefs.getString("is_view", "");

    }

    public static void setIsView(Context context, String isView) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("is_view", isView);
        editor.commit();

    }

    public static String getPasscode(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        // "" when no passcode has been stored.
        return prefs.getString("passcode", "");
    }

    public static void setPasscode(Context context, String passcode) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("passcode", passcode);
        editor.commit();
    }

    /**
     * Reads key "phoneNumber", the same key setUserID writes. It is separate from the "mobile" key
     * used by getMobileNumber.
     */
    public static String getUserID(Context context) {

        SharedPreferences prefs = context.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        return prefs.getString("phoneNumber", "");

    }

    public static void setUserID(Context context, String userId) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("phoneNumber", userId);
        editor.commit();
    }

    /**
     * Key "deptid" with default "" is separate from getDepartmentID's "dept_ID" with default "0".
     */
    public static String getDeptID(Context context) {

        SharedPreferences prefs = context.getSharedPreferences(MyPREFERENCES,
                Context.MODE_PRIVATE);
        return prefs.getString("deptid", "");

    }

    public static void setDeptID(Context context, String deptid) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(MyPREFERENCES,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("deptid", deptid);
        editor.commit();
    }

    public static String getUsername(Context context) {

        SharedPreferences prefs = context.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        // "" when never set.
        return prefs.getString("username", "");

    }

    public static void setUsername(Context context, String username) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("username", username);
        editor.commit();
    }


    public static String getMobileNumber(Context context) {

        SharedPreferences prefs = context.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        // Key "mobile", unrelated to the "phoneNumber" key behind getUserID.
        return prefs.getString("mobile", "");

    }

    public static void setMobileNumber(Context context, String number) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("mobile", number);
        editor.commit();
    }

    public static String getCircleID(Context context){
        SharedPreferences prefs = context.getSharedPreferences(MyPREFERENCES,
                Context.MODE_PRIVATE);
        // Uppercase key "CIRCLE"; "" when unset.
        return prefs.getString("CIRCLE", "");
    }

    public static void setCircleID(Context context, String id){
        SharedPreferences sharedPreferences = context.getSharedPreferences(MyPREFERENCES,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("CIRCLE", id);
        editor.commit();
    }


    /**
     * Key "USERTYPE", distinct from getUser_Type's "user_type".
     */
    public static String getUserType(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(MyPREFERENCES,
                Context.MODE_PRIVATE);
        return prefs.getString("USERTYPE", "");
    }

    public static void setUserType(Context context, String userType) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(MyPREFERENCES,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("USERTYPE", userType);
        editor.commit();
    }


    public static String getOtherComment(Context context) {

        SharedPreferences prefs = context.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        // Stored under the short key "OC".
        return prefs.getString("OC", "");

    }

    public static void setOtherComment(Context context, String comment) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("OC", comment);
        editor.commit();
    }

    public static String getDesignation(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        // Key "Designation" with a capital D; lookups are case-sensitive.
        return prefs.getString("Designation", "");
    }

    public static void setDesignation(Context context, String designation) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("Designation", designation);
        editor.commit();
    }

    public static String getGDA(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        // Stored under key "GDA"; "" when unset.
        return prefs.getString("GDA", "");
    }

    public static void setGDA(Context context, String gda) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("GDA", gda);
        editor.commit();
    }

    public static String getNN(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        // Stored under key "NN"; "" when unset.
        return prefs.getString("NN", "");
    }

    public static void setNN(Context context, String nnZone) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("NN", nnZone);
        editor.commit();
    }

    public static String getDownload(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        // A permission flag kept as a String, so callers compare text rather than a boolean; ""
        // when unset.
        return prefs.getString("can_download_report", "");
    }

    public static void setDownload(Context context, String canDownloadReport) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("can_download_report", canDownloadReport);
        editor.commit();
    }

    public static String getResolve(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        // String flag under "can_resolve"; "" when unset.
        return prefs.getString("can_resolve", "");
    }

    public static void setResolve(Context context, String resolve) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("can_resolve", resolve);
        editor.commit();
    }

    public static String getDelete(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        // String flag under "can_delete"; "" when unset.
        return prefs.getString("can_delete", "");
    }

    public static void setDelete(Context context, String delete) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("can_delete", delete);
        editor.commit();
    }

    public static String getEmail(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        // "" when no email has been stored.
        return prefs.getString("email", "");
    }

    public static void setEmail(Context context, String email) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("email", email);
        editor.commit();
    }

    public static String getCity(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        // "" when no city has been stored.
        return prefs.getString("city", "");
    }

    public static void setCity(Context context, String city) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("city", city);
        editor.commit();
    }

    /**
     * Defaults to true, so an install that never called setIsManager counts as a manager.
     */
    public static boolean isManager(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        return prefs.getBoolean("isManager", true);
    }

    public static void setIsManager(Context context, boolean isManager) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("isManager", isManager);
        editor.commit();
    }

    /**
     * From API 24 the two-argument form with FROM_HTML_MODE_LEGACY gives the same parsing as the
     * older one-argument form, which is the only one available below API 24.
     */
    public static Spanned fromHtml(String html) {
        Spanned result;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            result = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        } else {
            result = Html.fromHtml(html);
        }
        return result;
    }

    /**
     * The context must be able to host an AppCompat dialog, such as an Activity with an AppCompat
     * theme. With setCancelable(false), Back and outside taps do nothing, so only the OK button
     * closes the dialog.
     */
    public static void showWarningDialog(Context context, String message) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setMessage(message);
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setPositiveButton(context.getString(R.string.Ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        alertDialogBuilder.show();
    }

    /**
     * Written under "dept_ID", not the "deptid" key of setDeptID.
     */
    public static void setDepartmentID(Context context, String deptId){
        SharedPreferences sharedPreferences = context.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("dept_ID", deptId);
        editor.commit();
    }

    public static String getDepartmentID(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        // Unlike most getters, falls back to "0" rather than "".
        return prefs.getString("dept_ID", "0");
    }

    public static String getDistrictName(Context context){
        SharedPreferences prefs = context.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        // "" when no district has been stored.
        return prefs.getString("district", "");
    }

    public static void setDistrictName(Context context, String name){
        SharedPreferences sharedPreferences = context.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("district", name);
        editor.commit();
    }

    public static String getLang(Context context){
        SharedPreferences prefs = context.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        // "" when no language has been stored.
        return prefs.getString("Lang", "");
    }

    public static void setLang(Context context, String lang){
        SharedPreferences sharedPreferences = context.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("Lang", lang);
        editor.commit();
    }
}
