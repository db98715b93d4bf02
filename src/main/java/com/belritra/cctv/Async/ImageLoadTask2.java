/*
 * Fetches a bitmap over HTTP off the main thread and, back on it, hides the optional progress bar
 * and sets the image.
 */
package com.belritra.cctv.Async;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one image and shows it in the given ImageView; the progress bar, when given, is
 * hidden once the download ends.
 */
public class ImageLoadTask2 extends AsyncTask<String, Void, Bitmap> {
    private Context context;
    private ImageView imageView;
    private ProgressBar progressBar;

    public ImageLoadTask2(Context context, ImageView imageView, ProgressBar progressBar) {
        this.context = context;
        this.imageView = imageView;
        this.progressBar = progressBar;
    }

    @Override
    protected Bitmap doInBackground(String... params) {
        try {
            // params[0] must be a full URL; a malformed one throws here and is only logged.
            URL url = new URL(params[0]);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            // decodeStream returns null for data it cannot decode, and that null, like any
            // exception caught below, leaves the ImageView untouched.
            Bitmap bitmap = BitmapFactory.decodeStream(input);
            input.close();
            connection.disconnect();
            return bitmap;
        } catch (Exception e) {
            Log.e("ImageLoadTask2", "doInBackground: " + e.getMessage());
        }
        return null;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        super.onPostExecute(bitmap);
        // The bar is hidden whether or not a bitmap arrived, so a failed download still ends the
        // spinner; callers may pass null for it.
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        }
    }
}
