/*
 * The nested Builder collects the settings, and create applies them to a fresh PopupWindow:
 * layout, size, optional animation style, background, focus and outside touch. Only after that is
 * the inflated view handed to the ViewInterface, so callers can wire up its children. Dimming only
 * happens when the context is an Activity.
 */
package com.example.orangebird.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * Popup built from a layout. While it shows, the activity window is dimmed to the builder's
 * background level; dismissing (also by a touch outside or Back) restores it.
 * It wraps a PopupWindow instead of extending it: the runtime's PopupWindow also has a hidden
 * showAtLocation(IBinder, ...), which makes the callers' showAtLocation(findViewById(..), ...)
 * ambiguous.
 */
public class CommonPopupWindow {
    private final Context context;
    private final PopupWindow popupWindow;
    /**
     * Alpha for the host window while the popup shows; 1 means no dimming, and create copies it
     * from the Builder.
     */
    private float level = 1f;

    private CommonPopupWindow(Context context) {
        this.context = context;
        popupWindow = new PopupWindow(context);
        // Always resets to 1, not to whatever alpha the window had before the popup showed.
        popupWindow.setOnDismissListener(() -> setWindowAlpha(1f));
    }

    public void showAtLocation(View parent, int gravity, int x, int y) {
        popupWindow.showAtLocation(parent, gravity, x, y);
        // Dimming follows the show call, so if showAtLocation throws, the window stays undimmed.
        setWindowAlpha(level);
    }

    public boolean isShowing() {
        return popupWindow.isShowing();
    }

    public void dismiss() {
        popupWindow.dismiss();
    }

    private void setWindowAlpha(float alpha) {
        // Any other context has no window here, so the popup shows without dimming.
        if (context instanceof Activity) {
            Window window = ((Activity) context).getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            params.alpha = alpha;
            window.setAttributes(params);
        }
    }

    public interface ViewInterface {
        void getChildView(View view, int layoutResId);
    }

    public static class Builder {
        private final Context context;
        private int layoutResId;
        private int width = ViewGroup.LayoutParams.WRAP_CONTENT;
        private int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        private float level = 1f;
        /**
         * -1 means no style was given, and create then leaves the PopupWindow's default animation
         * alone.
         */
        private int animationStyle = -1;
        private ViewInterface listener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setView(int layoutResId) {
            this.layoutResId = layoutResId;
            return this;
        }

        public Builder setWidthAndHeight(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public Builder setBackGroundLevel(float level) {
            this.level = level;
            return this;
        }

        public Builder setAnimationStyle(int animationStyle) {
            this.animationStyle = animationStyle;
            return this;
        }

        public Builder setViewOnclickListener(ViewInterface listener) {
            this.listener = listener;
            return this;
        }

        public CommonPopupWindow create() {
            CommonPopupWindow commonPopupWindow = new CommonPopupWindow(context);
            commonPopupWindow.level = level;
            PopupWindow popupWindow = commonPopupWindow.popupWindow;
            // Inflated with no parent, so the layout root's own layout_width and layout_height are
            // not applied; the size comes from setWidthAndHeight, which defaults to wrap content.
            View view = LayoutInflater.from(context).inflate(layoutResId, null);
            popupWindow.setContentView(view);
            popupWindow.setWidth(width);
            popupWindow.setHeight(height);
            if (animationStyle != -1) {
                popupWindow.setAnimationStyle(animationStyle);
            }
            // A background is needed for touches outside (and Back) to dismiss it.
            popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);
            // Runs after every other setting, so the callback can find child views by id;
            // layoutResId lets one callback tell several layouts apart.
            if (listener != null) {
                listener.getChildView(view, layoutResId);
            }
            return commonPopupWindow;
        }
    }
}
