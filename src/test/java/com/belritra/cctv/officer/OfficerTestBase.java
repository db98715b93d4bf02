package com.belritra.cctv.officer;

import android.app.Dialog;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.belritra.cctv.PortalTestBase;
import com.belritra.cctv.Utility.Const;
import com.belritra.cctv.Utility.MultipartUtility;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;

/** Shared by the officer tests: form posts that set up the stand-in's state, and the shown alert. */
abstract class OfficerTestBase extends PortalTestBase {

    static JSONObject post(String url, String... fields) throws Exception {
        MultipartUtility multipart = new MultipartUtility(url, "UTF-8");
        for (int i = 0; i < fields.length; i += 2) multipart.addFormField(fields[i], fields[i + 1]);
        return new JSONObject(multipart.finish());
    }

    static String signIn(String email, String password) throws Exception {
        return post(Const.LOGIN_API, "email_id", email, "password", password).getJSONObject("data")
                .getJSONArray("user_detail").getJSONObject(0).getString("token");
    }

    static String alertMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return !(dialog instanceof AlertDialog) || !dialog.isShowing() ? null
                : ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }
}
