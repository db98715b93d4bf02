/*
 * A Spinner subclass with no behavior of its own: each constructor passes its arguments to the
 * matching Spinner constructor, so it can be built in code or inflated from XML.
 */
package com.belritra.cctv.Utility;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

public class MultiSpinner extends Spinner {

    public MultiSpinner(Context context) {
        super(context);
    }

    public MultiSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MultiSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
