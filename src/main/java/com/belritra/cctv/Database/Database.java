/*
 * Keeps reports captured on the device in a local SQLite file, alongside an offence catalogue and
 * a city list, creating the three tables itself and dropping and rebuilding them when the version
 * changes. Reports are inserted with a sync flag by AddDataValueOffline and read back as summaries
 * or full rows filtered by that flag, or one at a time by id through getDetails. The catalogue and
 * city save methods only append, so replacing a list means calling the matching delete method
 * first. Offence ids and names are translated in either direction as comma-joined strings. Each
 * method obtains its own handle from the helper.
 */
package com.belritra.cctv.Database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.belritra.cctv.Utility.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class Database extends SQLiteOpenHelper {
    /**
     * Holds one row per saved report; its sync column, which defaults to 0, is what getDataList
     * and getDetailList filter on.
     */
    public static final String TABLE_NAME = "TrafficMitraTable";
    private static final String DATABASE_NAME = "TrafficMitra";
    public static final String ACTIVE_STATE_TABLE_NAME = "ActiveStateTable";

    public static final String CITY = "city";
    public static final String CITY_HINDI = "city_hindi";
    public static final String CITY_ID = "city_id";
    public static final String STATE = "state";


    public static final String LOCAL_IMAGE_PATH = "localImagePath";
    public static final String OFFENCE_ID = "offenceId";
    public static final String ID = "id";
    /**
     * The column created in the schema takes this string value, so SQL and ContentValues both use
     * that spelling; changing it would not alter an existing table, since onCreate runs only for a
     * new file or after onUpgrade.
     */
    public static final String RCNUMBER = "rcNumner";
    public static final String OFFENCE_NAME = "offenceName";
    public static final String COMMENT = "comment";
    public static final String LATITUDE = "latitude";
    public static final String LONGITUDE = "longitude";
    public static final String IMAGE_URI = "imageUri";
    public static final String VIDEO_URI = "videoUri";
    public static final String AUDIO_URI = "audioUri";
    public static final String SYNC = "sync";
    public static final String ADDRESS = "address";
    public static final String MANUAL_ADDRESS = "manualAddress";
    public static final String CREATED_AT = "createdAt";
    public static final String TIMESTAMP = "timestamp";

    public static final String OFFENCE_TABLE_NAME = "OffenceTable";
    public static final String SERVER_IMAGE_PATH = "serverImagePath";
    public static final String REWARD_POINT = "rewardPoint";
    public static final String OFFENCE_HINDI = "offenceHindi";

    public static final String DEPTID = "deptid";
    public static final String DISTRICTNAME = "districtname";
    public static final String DISTRICTID = "districtid";
    public static final String OTHER_OFFENCE = "otherOffence";
    private static final String TAG = Database.class.getSimpleName();
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on existing installs, which drops
     * all three tables together with their rows.
     */
    private static final int DATABASE_VERSION = 2;
    Context context;


    /**
     * Only records the name and version; the file is opened or created on the first
     * getWritableDatabase or getReadableDatabase call, which is when onCreate or onUpgrade runs.
     */
    public Database(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }


    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // Latitude and longitude are declared DOUBLE, which SQLite stores with REAL affinity, and
        // sync falls back to 0 whenever an insert leaves it out.
        String MAIN_INFO_TABLE_QUERY = "CREATE TABLE " + TABLE_NAME + " (" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + RCNUMBER + " TEXT, " + OFFENCE_NAME + " TEXT, " + COMMENT + " TEXT, " + IMAGE_URI + " TEXT, "
                + VIDEO_URI + " TEXT, " + AUDIO_URI + " TEXT, " + LATITUDE + " DOUBLE DEFAULT NULL, " + LONGITUDE + " DOUBLE DEFAULT NULL, "
                + ADDRESS + " TEXT, " + MANUAL_ADDRESS + " TEXT, " + CREATED_AT + " TEXT, " + TIMESTAMP + " TEXT, " + DEPTID + " TEXT, "
                + DISTRICTNAME + " TEXT, " + DISTRICTID + " TEXT, " + OTHER_OFFENCE + " TEXT, " + SYNC + " INTEGER DEFAULT 0 " + ");";
        Log.e("MAIN QUERY", MAIN_INFO_TABLE_QUERY);
        sqLiteDatabase.execSQL(MAIN_INFO_TABLE_QUERY);
        Log.e(TAG, "onCreate: Main table created successfully");

        // The offence catalogue; localImagePath stays NULL after saveOffenceList and is filled per
        // offence id by updateOffenceData.
        String OFFENCE_TABLE_QUERY = "CREATE TABLE " + OFFENCE_TABLE_NAME + " (" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + OFFENCE_ID + " TEXT," + OFFENCE_NAME + " TEXT," + REWARD_POINT + " TEXT,"
                + SERVER_IMAGE_PATH + " TEXT," + LOCAL_IMAGE_PATH + " TEXT," + OFFENCE_HINDI + " TEXT" +");";
        Log.e("OFFENCE TABLE QUERY", OFFENCE_TABLE_QUERY);
        sqLiteDatabase.execSQL(OFFENCE_TABLE_QUERY);
        Log.e(TAG, "onCreate: Offence table created successfully");

        // City rows carry a state name as plain text; no foreign keys link any of the three
        // tables.
        String ACTIVE_STATE_TABLE_QUERY = "CREATE TABLE " + ACTIVE_STATE_TABLE_NAME + " (" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                 + CITY_ID + " TEXT," + CITY + " TEXT," + CITY_HINDI + " TEXT,"

                 + STATE + " TEXT" +");";
        Log.e("OFFENCE TABLE QUERY", ACTIVE_STATE_TABLE_QUERY);
        sqLiteDatabase.execSQL(ACTIVE_STATE_TABLE_QUERY);
        Log.e(TAG, "onCreate: Offence table created successfully");
    }

    /**
     * All three tables are dropped and onCreate re-creates them, so unsynced reports are lost on
     * upgrade; the offence catalogue and the city list are stored again when sign-in fetches them.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + OFFENCE_TABLE_NAME);
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + ACTIVE_STATE_TABLE_NAME);
        // Rebuilding on the same handle keeps the new tables inside the transaction that
        // SQLiteOpenHelper opens around onUpgrade.
        onCreate(sqLiteDatabase);
    }

    /**
     * Inserts one report row and returns false only when an exception is thrown; the row id from
     * insert, which is -1 when SQLite rejects a row without throwing, is logged but not checked.
     */
    public boolean AddDataValueOffline(String rcNumber,
                                       String offenceName,
                                       String comment,
                                       String imageUri,
                                       String videoUri,
                                       String audioUri,
                                       String address,
                                       String manualAddress,
                                       double latitude,
                                       double longitude,
                                       int sync,
                                       String createdAt,
                                       String deptid,
                                       String districtname,
                                       String districtId,
                                       String otherOffence) {

        try {

            SQLiteDatabase db = this.getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put(RCNUMBER, rcNumber);
            values.put(OFFENCE_NAME, offenceName);
            values.put(COMMENT, comment);
            values.put(LATITUDE, latitude);
            values.put(LONGITUDE, longitude);
            values.put(IMAGE_URI, imageUri);
            values.put(VIDEO_URI, videoUri);
            values.put(AUDIO_URI, audioUri);
            values.put(ADDRESS, address);
            values.put(MANUAL_ADDRESS, manualAddress);
            values.put(SYNC, sync);
            values.put(CREATED_AT, createdAt);
            // The timestamp column is filled here from Util.getDateTime at insert time,
            // independently of the createdAt value the caller passes.
            values.put(TIMESTAMP, Util.getDateTime());
            values.put(DEPTID, deptid);
            values.put(DISTRICTNAME, districtname);
            values.put(DISTRICTID, districtId);
            values.put(OTHER_OFFENCE, otherOffence);

            Log.e(TAG, "AddDataValueOffline: " + values.toString());
            long result = db.insert(TABLE_NAME, null, values);
            Log.e("AddValueDatabase: ", String.valueOf(result));
            // Closing the helper's shared connection is allowed because the next
            // getWritableDatabase or getReadableDatabase call reopens it; if insert throws, this
            // close is skipped.
            db.close();

            return true;

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }


    /**
     * Appends one catalogue row per map and never removes existing rows, so calling it twice
     * without deleteOffenceTable in between duplicates the catalogue.
     */
    public void saveOffenceList(ArrayList<HashMap<String, String>> offenceList) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();

            for (int i = 0; i < offenceList.size(); i++) {
                ContentValues values = new ContentValues();
                HashMap<String, String> map = offenceList.get(i);
                // Each map must hold offenceName, offenceId, serverImagePath and offence_hindi; a
                // missing key makes toString throw, the catch ends the loop, rows inserted so far
                // remain and close is skipped.
                values.put(OFFENCE_NAME, map.get("offenceName").toString());
                values.put(OFFENCE_ID, map.get("offenceId").toString());
                values.put(SERVER_IMAGE_PATH, map.get("serverImagePath").toString());
                values.put(OFFENCE_HINDI, map.get("offence_hindi").toString());

                db.insert(OFFENCE_TABLE_NAME, null, values);
            }
            db.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Returns every catalogue row in cursor order under the keys saveOffenceList takes, plus
     * localImagePath under imagePath, which is null until updateOffenceData sets it.
     */
    public ArrayList<HashMap<String, String>> getOffenceList() {
        ArrayList<HashMap<String, String>> resultList = new ArrayList<HashMap<String, String>>();
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "SELECT " + OFFENCE_NAME + "," + OFFENCE_ID+"," + LOCAL_IMAGE_PATH + "," + SERVER_IMAGE_PATH + "," +OFFENCE_HINDI + " FROM " + OFFENCE_TABLE_NAME;
        Cursor c = db.rawQuery(query, null);
        // On an empty table moveToFirst returns false, the loop is skipped and an empty list comes
        // back; the other readers here follow the same pattern.
        if (c.moveToFirst()) {
            do {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("offenceName", c.getString(0));
                map.put("offenceId", c.getString(1));
                map.put("imagePath", c.getString(2));
                map.put("serverImagePath", c.getString(3));
                map.put("offence_hindi", c.getString(4));
                Log.v("OFFENCE", "ID: " + c.getString(1) + "  <=>   NAME:" + c.getString(4));
                resultList.add(map);
            } while (c.moveToNext());
        }
        c.close();
        return resultList;
    }

    /**
     * Same append-only pattern as saveOffenceList for the city list; each map needs city, city_id,
     * city_hindi and state, and deleteActiveStateTable is what clears old rows.
     */
    public void saveActiveStateList(ArrayList<HashMap<String, String>> cityList) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();

            for (int i = 0; i < cityList.size(); i++) {
                ContentValues values = new ContentValues();
                HashMap<String, String> map = cityList.get(i);
                values.put(CITY, map.get("city").toString());
                values.put(CITY_ID, map.get("city_id").toString());
                values.put(CITY_HINDI, map.get("city_hindi").toString());
                values.put(STATE, map.get("state").toString());

                long result = db.insert(ACTIVE_STATE_TABLE_NAME, null, values);
                Log.e("SaveOffenceList: ", String.valueOf(result));
            }
            db.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Reads back all city rows under the same keys saveActiveStateList takes, so its output can be
     * saved again unchanged.
     */
    public ArrayList<HashMap<String, String>> getActiveStateList() {
        ArrayList<HashMap<String, String>> resultList = new ArrayList<HashMap<String, String>>();
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "SELECT " + CITY + "," + CITY_ID+"," + CITY_HINDI + "," + STATE + " FROM " + ACTIVE_STATE_TABLE_NAME;
        Cursor c = db.rawQuery(query, null);
        if (c.moveToFirst()) {
            do {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("city", c.getString(0));
                map.put("city_id", c.getString(1));
                map.put("city_hindi", c.getString(2));
                map.put("state", c.getString(3));
                resultList.add(map);
            } while (c.moveToNext());
        }
        c.close();
        return resultList;
    }
    /**
     * Only offence names, in cursor order; a name stored in several rows appears here once per
     * row.
     */
    public ArrayList<String> getOffencesList() {
        ArrayList<String> resultList = new ArrayList<String>();
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "SELECT " + OFFENCE_NAME + " FROM " + OFFENCE_TABLE_NAME;
        Cursor c = db.rawQuery(query, null);
        if (c.moveToFirst()) {
            do {
                resultList.add(c.getString(0));
            } while (c.moveToNext());
        }
        c.close();
        return resultList;
    }
    /**
     * Maps offenceId to offenceName in cursor order; if two rows share an id, the later name
     * overwrites the earlier one while the key keeps its first position.
     */
    public LinkedHashMap<String, String> getOffencesMap() {
        LinkedHashMap<String, String> resultMap = new LinkedHashMap<String, String>();
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "SELECT " + OFFENCE_ID + "," + OFFENCE_NAME + " FROM " + OFFENCE_TABLE_NAME;
        Cursor c = db.rawQuery(query, null);
        if (c.moveToFirst()) {
            do {
                Log.v("OFFENCE", "ID: " + c.getString(0) + "  <=>   NAME:" + c.getString(1) );
                resultMap.put(c.getString(0), c.getString(1));
            } while (c.moveToNext());
        }
        c.close();
        return resultMap;
    }


    /**
     * Sets localImagePath on every catalogue row whose offenceId matches; with no match nothing
     * changes and no error is raised.
     */
    public void updateOffenceData(String localPath, String offenceId) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put(LOCAL_IMAGE_PATH, localPath);
            // The id is bound as a parameter, so its text is compared as a value and never becomes
            // part of the SQL.
            db.update(OFFENCE_TABLE_NAME, values, OFFENCE_ID + " = ?", new String[]{offenceId});
            db.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Translates ids to names with one query per id and joins them with commas; ids with no
     * catalogue row are skipped, so ids 3 and 9 where only 3 exists give just the name for 3.
     */
    public String getOffenceName(String[] offenceId) {
        String offenceNameList = "";
        SQLiteDatabase db = this.getReadableDatabase();
        for (int i = 0; i < offenceId.length; i++) {
            String query = "SELECT " + OFFENCE_NAME + " FROM " + OFFENCE_TABLE_NAME + " WHERE " + OFFENCE_ID + "=?";
            Cursor c = db.rawQuery(query, new String[]{String.valueOf(offenceId[i])});
            if (c.moveToFirst()) {


                offenceNameList = offenceNameList + c.getString(0) + ",";

            }
            c.close();

        }
        // Strip the trailing separator
        if(!offenceNameList.isEmpty() && offenceNameList.charAt(offenceNameList.length()- 1) == ','){
            // Example: names A and B build "A,B," which this trims to "A,B"; when nothing matched,
            // the isEmpty check stops charAt from being called on an empty string.
            offenceNameList = offenceNameList.substring(0, offenceNameList.length() - 1);
        }
        return offenceNameList;
    }

    /**
     * Inverse of getOffenceName, matching on offenceName; if several rows share a name, only the
     * first row the cursor returns contributes its id.
     */
    public String getOffenceId(String[] offenceName) {
        String offenceIdList = "";
        SQLiteDatabase db = this.getReadableDatabase();
        for (int i = 0; i < offenceName.length; i++) {
            String query = "SELECT " + OFFENCE_ID + " FROM " + OFFENCE_TABLE_NAME + " WHERE " + OFFENCE_NAME + "=?";
            Cursor c = db.rawQuery(query, new String[]{String.valueOf(offenceName[i])});
            if (c.moveToFirst()) {

                offenceIdList = offenceIdList + c.getString(0) + ",";

            }
            c.close();

        }

        // Strip the trailing separator
        if (!offenceIdList.isEmpty() && offenceIdList.charAt(offenceIdList.length() - 1) == ',') {
            offenceIdList = offenceIdList.substring(0, offenceIdList.length() - 1);
        }
        return offenceIdList;
    }

    /**
     * Returns the same id-to-name map as getOffencesMap, built from the same query but without
     * logging each row.
     */
    public LinkedHashMap<String, String> getOffenceMap() {
        LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "SELECT " + OFFENCE_ID + "," + OFFENCE_NAME + " FROM " + OFFENCE_TABLE_NAME;
        Cursor c = db.rawQuery(query, null);
        if (c.moveToFirst()) {
            do {
                map.put(c.getString(0), c.getString(1));
            } while (c.moveToNext());
        }
        c.close();
        return map;
    }

    /**
     * Deleting with no where clause removes every row but keeps the table, and AUTOINCREMENT ids
     * continue past the highest id used before.
     */
    public void deleteOffenceTable() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(OFFENCE_TABLE_NAME, null, null);
        db.close();

    }

    public void deleteActiveStateTable() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(ACTIVE_STATE_TABLE_NAME, null, null);
        db.close();

    }

    /**
     * Counts by stepping through a SELECT * cursor over the report table, so every row counts
     * whatever its sync value; an empty table gives 0.
     */
    public int getDataCount() {
        int count = 0;
        SQLiteDatabase database = getReadableDatabase();
        String query = "SELECT  * FROM " + TABLE_NAME;
        Cursor cursor = database.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            do {
                count++;
            } while (cursor.moveToNext());
        }
        cursor.close();
        return count;
    }

    /**
     * Returns one report keyed by offence, timestamp, comment and the other selected columns, or
     * null when no row has that id or the query throws.
     */
    public HashMap<String, String> getDetails(String id){
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            String query = "SELECT "
                    +OFFENCE_NAME +","
                    + TIMESTAMP+","
                    + COMMENT +","
                    + IMAGE_URI +","
                    + VIDEO_URI +","
                    + LATITUDE +","
                    + LONGITUDE +","
                    + ADDRESS +","
                    + RCNUMBER+ ","
                    + MANUAL_ADDRESS + ","
                    + CREATED_AT + ","
                    + OTHER_OFFENCE + " FROM " + TABLE_NAME + " WHERE " + ID + " = ?";
            Log.e("DetailQuery", query);
            Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(id)});
            // A count of zero means no row has this id; that path closes the cursor and falls
            // through to return null.
            if (!cursor.equals(null) && cursor.getCount() > 0) {
                cursor.moveToFirst();
                HashMap<String, String> resultMap = new HashMap<>();
                resultMap.put("offence", cursor.getString(0));
                resultMap.put("timestamp", cursor.getString(1));
                resultMap.put("comment", cursor.getString(2));
                resultMap.put("imageUri", cursor.getString(3));
                resultMap.put("videoUri", cursor.getString(4));
                // Latitude and longitude are read with getString, so the stored REAL values come
                // back as their text form.
                resultMap.put("latitude", cursor.getString(5));
                resultMap.put("longitude", cursor.getString(6));
                resultMap.put("address", cursor.getString(7));
                resultMap.put("rcNumber", cursor.getString(8));
                resultMap.put("manualAddress", cursor.getString(9));
                resultMap.put("createdAt", cursor.getString(10));
                resultMap.put("otherOffence", cursor.getString(11));
                cursor.close();
                return resultMap;
            }
            cursor.close();
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Lists summary rows with the given sync value in descending text order of createdAt;
     * syncStatus is an int, so concatenating it into the SQL cannot add other clauses.
     */
    public ArrayList<HashMap<String, String>> getDataList(int syncStatus) {
        ArrayList<HashMap<String, String>> resultList = new ArrayList<HashMap<String, String>>();
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "SELECT " + RCNUMBER+" ,"
                + CREATED_AT +" ,"
                + TIMESTAMP+" ,"
                + ID + " FROM " + TABLE_NAME + " WHERE " + SYNC + " =" + syncStatus +" ORDER BY " + CREATED_AT + " DESC";
        Cursor c = db.rawQuery(query, null);
        if (c.moveToFirst()) {
            do {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("rcNumber", c.getString(0));
                map.put("createdAt", c.getString(1));
                map.put("timeStamp", c.getString(2));
                map.put("id", c.getString(3));
                resultList.add(map);
            } while (c.moveToNext());
        }
        c.close();
        return resultList;
    }

    /**
     * Returns full report rows with the given sync value in no stated order; the timestamp key
     * here carries createdAt, not the timestamp column.
     */
    public ArrayList<HashMap<String, String>> getDetailList(int syncStatus) {
        ArrayList<HashMap<String, String>> resultList = new ArrayList<HashMap<String, String>>();
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "SELECT "
                + ID+","
                + OFFENCE_NAME +","
                + CREATED_AT +","
                + COMMENT +","
                + IMAGE_URI +","
                + VIDEO_URI +","
                + AUDIO_URI +","
                + LATITUDE +","
                + LONGITUDE +","
                + ADDRESS +","
                + RCNUMBER+ ","
                + MANUAL_ADDRESS+","
                + MANUAL_ADDRESS +","
                + OTHER_OFFENCE +" FROM " + TABLE_NAME + " WHERE " + SYNC + " =" + syncStatus ;
        Cursor c = db.rawQuery(query, null);
        if (c.moveToFirst()) {
            do {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("id", c.getString(0));
                map.put("offenceName", c.getString(1));
                map.put("timestamp", c.getString(2));
                map.put("comment", c.getString(3));
                map.put("imageUri", c.getString(4));
                map.put("videoUri", c.getString(5));
                map.put("audioUri", c.getString(6));
                map.put("latitude", c.getString(7));
                map.put("longitude", c.getString(8));
                map.put("address", c.getString(9));
                map.put("rcNumber", c.getString(10));
                map.put("manualAddress", c.getString(11));
                // manualAddress is listed twice in the SELECT, at positions 11 and 12, so
                // otherOffence is read from position 13.
                map.put("otherOffence", c.getString(13));
                resultList.add(map);
            } while (c.moveToNext());
        }
        c.close();
        return resultList;
    }

    /**
     * Deletes by primary key, so at most one row goes, and returns true only when a row with that
     * id existed; the handle is not closed here.
     */
    public boolean deleteComplaint(String id) {
        SQLiteDatabase db = this.getWritableDatabase();
        int result = db.delete(TABLE_NAME, ID + "=?", new String[]{id});
        return result > 0;
    }
}
