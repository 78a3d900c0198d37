package com.example.orangebird.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView drawn clipped to the oval that fits its bounds (a circle when square).
 */
public class OvalImageView extends ImageView {
    private final Path path = new Path();

    public OvalImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        path.reset();
        path.addOval(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        canvas.clipPath(path);
        super.onDraw(canvas);
    }
}
