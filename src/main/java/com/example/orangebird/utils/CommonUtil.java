package com.example.orangebird.utils;

import android.view.View;

public class CommonUtil {

    /**
     * Measures the view with no size limits; read the result with getMeasuredWidth/Height.
     */
    public static void measureWidthAndHeight(View view) {
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(spec, spec);
    }
}
