// Stand-in for the GPreview library's IZoomMediaLoader: the app's image loader, which the
// preview pages call to fill each image.
package com.previewlibrary.loader;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

public interface IZoomMediaLoader {
    void displayImage(@NonNull Fragment context, @NonNull String path, @NonNull MySimpleTarget<Bitmap> simpleTarget);

    void onStop(@NonNull Fragment context);

    void clearMemory(@NonNull Context c);
}
