/*
 * Gives app code access to two private preference files, one for user credentials and profile data
 * and one for application settings, and defines the key strings used with them. The constructor
 * opens both files into static fields, so every instance reads whichever files the most recent
 * construction opened, while each instance keeps its own editors. Reads go through the typed
 * getters, which return null, 0 or false for a missing key. Writes go through the editors handed
 * out here and take effect only when a caller commits or applies them. clearUserCredentialsEditor
 * empties the credentials file and leaves the settings file alone.
 */
package com.belritra.cctv.session;

import android.content.Context;
import android.content.SharedPreferences;

public class SessionManager {
    // Shared preferences file name
    public static final String PREF_USER_CREDENTIALS = "USER_CREDENTIALS";
    public static final String PREF_APPLICATION_SETTINGS = "APPLICATION_SETTINGS";


    // All Shared Preferences Keys
    public static final String KEY_IS_FIRST_TIME = "IS_FIRST_TIME";
    /**
     * Read by isLoggedIn; when this entry is absent the user counts as logged out.
     */
    public static final String KEY_IS_LOGIN = "IS_LOGIN";
    public static final String KEY_IMEI = "IMEI";

    public static final String KEY_TIMESTAMP = "TIMESTAMP";

    public static final String BLOOD_GROUP = "BLOOD_GROUP";
    public static final String CARE_OF = "CARE_OF";
    public static final String CREATED_AT = "CREATED_AT";
    public static final String DISTRICT = "DISTRICT";
    public static final String DOB = "DOB";
    public static final String GENDER = "GENDER";
    /**
     * Stored as an int; createUserSession resets it to 0.
     */
    public static final String GOOGLE_ADDRESS_API_COUNT = "GOOGLE_ADDRESS_API_COUNT";
    public static final String HEIGHT = "HEIGHT";
    public static final String KEY_AADHAAR_NO = "AADHAAR_NO";
    public static final String KEY_APP_VERSION = "APP_VERSION";
    public static final String KEY_EMAIL = "EMAIL";
    /**
     * Holds the same string as KEY_IS_FIRST_TIME, so both constants read and write one entry in
     * whichever file they are used with.
     */
    public static final String KEY_IS_FIRST_TIME_GENERAL_NOTIFICATION = "IS_FIRST_TIME";
    public static final String KEY_MOBILE_NO = "MOBILE_NO";
    public static final String KEY_NOTIFICATION_TIME_STAMP = "KEY_NOTIFICATION_TIME_STAMP";
    public static final String KEY_OTP = "OTP";
    public static final String KEY_TOKEN = "TOKEN";
    public static final String KEY_UPDATE_DIALOG_OPENED = "UPDATE_DIALOG_OPENED";
    public static final String KEY_UPDATE_PRIORITY = "UPDATE_PRIORITY";
    public static final String KEY_UPDATE_STATUS = "UPDATE_STATUS";
    public static final String KEY_USER_ID = "USER_ID";
    public static final String KEY_USER_NAME = "USER_NAME";
    public static final String LANDMARK = "LANDMARK";
    public static final String LOCALITY = "LOCALITY";
    public static final String PIN_CODE = "PIN_CODE";
    public static final String POST_OFFICE = "POST_OFFICE";
    public static final String PROFILE_IMAGE = "PROFILE_IMAGE";
    public static final String PROFILE_IMAGE_URL = "PROFILE_IMAGE_URL";
    /**
     * Relatives come in four numbered sets, each with its own id, mobile, name and relation key.
     */
    public static final String RELATIVE_ID_1 = "RELATIVE_ID_1";
    public static final String RELATIVE_ID_2 = "RELATIVE_ID_2";
    public static final String RELATIVE_ID_3 = "RELATIVE_ID_3";
    public static final String RELATIVE_ID_4 = "RELATIVE_ID_4";
    public static final String RELATIVE_MOBILE_1 = "RELATIVE_MOBILE_1";
    public static final String RELATIVE_MOBILE_2 = "RELATIVE_MOBILE_2";
    public static final String RELATIVE_MOBILE_3 = "RELATIVE_MOBILE_3";
    public static final String RELATIVE_MOBILE_4 = "RELATIVE_MOBILE_4";
    public static final String RELATIVE_NAME_1 = "RELATIVE_NAME_1";
    public static final String RELATIVE_NAME_2 = "RELATIVE_NAME_2";
    public static final String RELATIVE_NAME_3 = "RELATIVE_NAME_3";
    public static final String RELATIVE_NAME_4 = "RELATIVE_NAME_4";
    public static final String RELATIVE_RELATION_1 = "RELATIVE_RELATION_1";
    public static final String RELATIVE_RELATION_2 = "RELATIVE_RELATION_2";
    public static final String RELATIVE_RELATION_3 = "RELATIVE_RELATION_3";
    public static final String RELATIVE_RELATION_4 = "RELATIVE_RELATION_4";
    public static final String STATE = "STATE";
    public static final String STREET = "STREET";
    public static final String SUB_DISTRICT = "SUB_DISTRICT";
    public static final String UPDATED_AT = "UPDATED_AT";
    public static final String VILLAGE = "VILLAGE";
    public static final String WEIGHT = "WEIGHT";


    // Session preferences
    private static SharedPreferences userCredentialsPrefs;

    // Application settings preferences
    private static SharedPreferences applicationSettingsPrefs;
    /**
     * Used only to open the two preference files in the constructor.
     */
    Context _context;


    /**
     * Created once per instance and returned by the getters, so every caller holding one shares
     * its uncommitted changes until someone commits or applies them.
     */
    private SharedPreferences.Editor credentialEditor,
            applicationSettingsEditor;

    /**
     * The static preference fields are reassigned each time an instance is built.
     */
    public SessionManager(Context context) {
        this._context = context;
        userCredentialsPrefs = _context.getSharedPreferences(PREF_USER_CREDENTIALS, Context.MODE_PRIVATE);
        applicationSettingsPrefs = _context.getSharedPreferences(PREF_APPLICATION_SETTINGS, Context.MODE_PRIVATE);
        credentialEditor = userCredentialsPrefs.edit();
        applicationSettingsEditor = applicationSettingsPrefs.edit();
    }

    public SharedPreferences getUserCredentialsPrefs() {
        return userCredentialsPrefs;
    }

    public SharedPreferences.Editor getUserCredentialsEditor() {
        return credentialEditor;
    }

    public SharedPreferences.Editor getSettingsPrefsEditor() {
        return applicationSettingsEditor;
    }

    public void createUserSession() {
        // Replaces this instance's editor, so later calls to getUserCredentialsEditor return the
        // new one; edits still pending in the earlier editor can no longer be reached through this
        // object.
        credentialEditor = userCredentialsPrefs.edit();
        credentialEditor.putInt(GOOGLE_ADDRESS_API_COUNT, 0);
        // commit writes synchronously, and its success flag is ignored.
        credentialEditor.commit();
    }


    public SharedPreferences getApplicationSettingsPrefs() {
        return applicationSettingsPrefs;
    }

    public SharedPreferences.Editor getApplicationSettingsEditor() {
        return applicationSettingsEditor;
    }

    /**
     * Returns the same object as getUserCredentialsPrefs.
     */
    public SharedPreferences getUserPrefs() {
        return userCredentialsPrefs;
    }

    public String getStringEntity(String key) {
        // A missing key yields null, and a key stored as another type makes getString throw
        // ClassCastException.
        return userCredentialsPrefs.getString(key, null);
    }

    public int getIntEntity(String key) {
        // A missing key yields 0, so an absent counter and a stored zero look the same.
        return userCredentialsPrefs.getInt(key, 0);
    }

    public boolean getBooleanEntity(String key) {
        return userCredentialsPrefs.getBoolean(key, false);
    }

    public boolean isLoggedIn() {
        // Equivalent to getBooleanEntity(KEY_IS_LOGIN).
        return userCredentialsPrefs.getBoolean(KEY_IS_LOGIN, false);
    }


    public void clearUserCredentialsEditor() {
        // Once committed, clear removes every entry in the credentials file, including the login
        // flag and the API counter, while the settings file is untouched. Puts already pending on
        // this editor are applied after the clear, so they survive it.
        credentialEditor.clear();
        credentialEditor.commit();
    }

}
