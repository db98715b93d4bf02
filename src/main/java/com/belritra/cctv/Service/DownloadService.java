/*
 * Downloads the offence images listed in the start intent, saves each as a PNG under the app's
 * data directory, and records the local path against its offence in Database. onStartCommand reads
 * the list and opens the database, then storeImageDb walks the list on one background thread. For
 * each item, getBitmap fetches the image, getImagePath picks a new file name, and saveFile writes
 * the file and updates the row. A failure on one item is logged and the loop moves on to the next.
 */
package com.belritra.cctv.Service;

import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.IBinder;
import android.util.Log;

import com.belritra.cctv.Database.Database;
import com.belritra.cctv.Utility.Const;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

public class DownloadService extends Service {

    Database database;
    /**
     * Each map is read for the keys "serverImagePath" and "offenceId".
     */
    ArrayList<HashMap<String, String>> offenceListMap;

    public DownloadService() {

    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // A missing extra leaves the list null, so size() throws and the catch stops the
            // service. A null intent, which START_STICKY restarts can deliver, takes the same
            // path.
            offenceListMap = (ArrayList<HashMap<String, String>>) intent.getSerializableExtra("offenceListMap");
            Log.e("DownloadService", "db " + offenceListMap.size());
            database = new Database(getApplicationContext());
            storeImageDb(offenceListMap);
        } catch (Exception e) {
            stopSelf();
        }

        // Lets the system recreate the service after killing it; such a restart carries a null
        // intent and ends in stopSelf above.
        return START_STICKY;
    }

    /**
     * Written by the worker thread for each item and read again only by the catch-block log.
     */
    public String outPutImagePath;

    public void storeImageDb(final ArrayList<HashMap<String, String>> offenceListMap) {
        // onStartCommand runs on the main thread, where Android forbids network calls, so the
        // download and file writes run here.
        Thread thread = new Thread(new Runnable() {
            public void run() {
                int size = offenceListMap.size();
                HashMap<String, String> hashMap;
                for (int j = 0; j < size; j++) {
                    hashMap = offenceListMap.get(j);
                    Bitmap bitmap = null;
                    try {
                        // For example, a serverImagePath of "a.jpg" gives OFFENCE_IMAGE_PATH +
                        // "a.jpg". A missing key makes toString throw, and the item is skipped. A
                        // failed fetch yields null, which saveFile ignores.
                        bitmap = getBitmap(Const.OFFENCE_IMAGE_PATH + hashMap.get("serverImagePath").toString());


                        Log.e("list size=", "db" + bitmap);
                        outPutImagePath = getImagePath();
                        Log.e("list size=", "db" + outPutImagePath);
                        saveFile(bitmap, outPutImagePath, hashMap.get("offenceId").toString());

                    } catch (Exception e) {
                        Log.e("catch list size=", "db" + outPutImagePath);
                        Log.e("catch size=", "db" + bitmap);
                    }


                }
            }
        });
        thread.start();

    }

    public void saveFile(Bitmap bitmap, String outPutImagePath, String offenceId) {
        // No image means no file and no database update for this offence.
        if (bitmap == null) return;
        File file = new File(outPutImagePath);
        try {

            // Removes any file already at this path so that createNewFile starts from an empty
            // file.
            if (file.exists()) {
                file.delete();
            }

            file.createNewFile();
            FileOutputStream fout = new FileOutputStream(file);

            // PNG is lossless, so Android ignores the quality argument of 100.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fout);
            fout.flush();
            fout.close();

            // Reached only after the file is fully written; an IOException above skips the
            // database update.
            database.updateOffenceData(outPutImagePath, offenceId);

        } catch (FileNotFoundException e) {
            Log.d(ContentValues.TAG, "file not found");
            e.printStackTrace();
        } catch (IOException e) {
            Log.d(ContentValues.TAG, "io exception");
            e.printStackTrace();
        }
    }

    /**
     * mkdirs creates the folder if it is absent, and its result is ignored. For a current time of
     * 123456 ms the path ends in "/ImagePath/img123456.png", so two calls in the same millisecond
     * produce the same name.
     */
    public String getImagePath() {
        String cacheFolderPath = getApplicationInfo().dataDir + "/ImagePath";
        File cacheFolder = new File(cacheFolderPath);
        cacheFolder.mkdirs();
        return cacheFolder.getAbsolutePath()
                + "/img" + System.currentTimeMillis() + ".png";
    }


    /**
     * Any failure (bad URL, connection or read error) prints a trace and returns null.
     * decodeStream also returns null when the body is not a decodable image.
     */
    public Bitmap getBitmap(String url) {
        try {
            URL url1 = new URL(url);
            HttpURLConnection httpURLConnection = (HttpURLConnection) url1.openConnection();
            httpURLConnection.setDoInput(true);
            httpURLConnection.connect();
            InputStream stream = httpURLConnection.getInputStream();
            Bitmap bitmap = BitmapFactory.decodeStream(stream);
            stream.close();
            httpURLConnection.disconnect();
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("Download Service: ", "onDestroy: ");
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Only started, never bound.
        return null;
    }
}
