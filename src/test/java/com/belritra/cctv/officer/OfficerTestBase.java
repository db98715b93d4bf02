package com.belritra.cctv.officer;

import com.belritra.cctv.PortalTestBase;
import com.belritra.cctv.Utility.Const;

/** Shared by the officer tests: an officer's session token from the stand-in. */
abstract class OfficerTestBase extends PortalTestBase {

    /**
     * Reads the token from the first user_detail entry; a reply without a data object throws
     * instead of returning null.
     */
    static String signIn(String email, String password) throws Exception {
        return post(Const.LOGIN_API, "email_id", email, "password", password).getJSONObject("data")
                .getJSONArray("user_detail").getJSONObject(0).getString("token");
    }
}
