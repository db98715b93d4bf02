/*
 * Callback for a click at a list position; clickView also hands over the view that was clicked.
 */
package com.belritra.cctv.Utility;

import android.view.View;

public interface GetPositionInterface {
    void clickPosition(int pos);
    void clickView(int pos, View view);
}
