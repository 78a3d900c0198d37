// Stand-in for the XToast library's XToast: a toast-like window with the app's own layout, handed
// on to android.widget.Toast with the inflated layout as its custom view.
package com.hjq.xtoast;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

@SuppressWarnings("unchecked")
public class XToast<X extends XToast<?>> {
    private final Activity activity;
    private View view;
    private int gravity = -1;
    private int duration = 2000;
    private Toast toast;

    public XToast(Activity activity) {
        this.activity = activity;
    }

    public X setView(int layoutId) {
        view = LayoutInflater.from(activity).inflate(layoutId, null);
        return (X) this;
    }

    public X setGravity(int gravity) {
        this.gravity = gravity;
        return (X) this;
    }

    public X setDuration(int duration) {
        this.duration = duration;
        return (X) this;
    }

    /** Writes into the layout's TextView with id android.R.id.message. */
    public X setText(CharSequence text) {
        ((TextView) view.findViewById(android.R.id.message)).setText(text);
        return (X) this;
    }

    @SuppressWarnings("deprecation")
    public X show() {
        if (toast == null) {
            toast = new Toast(activity);
            toast.setView(view);
        }
        if (gravity != -1) {
            toast.setGravity(gravity, 0, 0);
        }
        toast.setDuration(duration <= 2000 ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG);
        toast.show();
        return (X) this;
    }

    public void cancel() {
        if (toast != null) {
            toast.cancel();
        }
    }
}
