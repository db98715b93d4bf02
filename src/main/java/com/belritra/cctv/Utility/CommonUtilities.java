/*
 * Shows an alert with the given message and one OK button that only dismisses it. Unlike
 * Util.showAlert, it leaves the dialog cancelable, so back or an outside tap also closes it.
 */
package com.belritra.cctv.Utility;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.belritra.cctv.R;

public class CommonUtilities {

    public static void showDialog(Context context, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message);
        builder.setPositiveButton(context.getString(R.string.Ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }
}
