/*
 * Full-screen image preview screen that only swaps in its own layout.
 */
package com.example.orangebird.activity.order;

import com.example.orangebird.R;
import com.previewlibrary.GPreviewActivity;

public class ImageLookActivity extends GPreviewActivity {
    @Override
    public int setContentLayout() {
        return R.layout.activity_image_look;
    }
}
