// Stand-in for the GPreview library's MySimpleTarget: where an image loader hands a loaded image.
package com.previewlibrary.loader;

import android.graphics.drawable.Drawable;

public abstract class MySimpleTarget<T> {
    public abstract void onResourceReady(T resource);

    public abstract void onLoadFailed(Drawable errorDrawable);

    public void onLoadStarted() {
    }
}
