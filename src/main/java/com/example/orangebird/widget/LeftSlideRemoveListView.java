package com.example.orangebird.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.example.orangebird.R;
import com.example.orangebird.adapter.LeftSlideRemoveAdapter;

/**
 * ListView of LeftSlideRemoveAdapter rows: swiping a row left shows its remove button (tv_remove),
 * swiping it right or touching anywhere but that button hides it again. The remove listener may
 * be set before the adapter; it is handed to the adapter when one is set.
 */
public class LeftSlideRemoveListView extends ListView {
    private final int touchSlop;
    private LeftSlideRemoveAdapter.OnItemRemoveListener mListener;
    private float downX, downY;
    // The remove button of the row the gesture started on, until the gesture turns into a scroll.
    private View downRemove;
    private View shownRemove;
    private boolean swiping = false;

    public LeftSlideRemoveListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnItemRemoveListener(LeftSlideRemoveAdapter.OnItemRemoveListener listener) {
        mListener = listener;
        if (getAdapter() instanceof LeftSlideRemoveAdapter) {
            ((LeftSlideRemoveAdapter) getAdapter()).mListener = listener;
        }
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (mListener != null && adapter instanceof LeftSlideRemoveAdapter) {
            ((LeftSlideRemoveAdapter) adapter).mListener = mListener;
        }
        super.setAdapter(adapter);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (swiping) {
            // The rest of a swipe belongs to this view, not to the rows or the scrolling.
            if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
                swiping = false;
            }
            return true;
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                int position = pointToPosition((int) downX, (int) downY);
                View row = position == INVALID_POSITION ? null : getChildAt(position - getFirstVisiblePosition());
                downRemove = row == null ? null : row.findViewById(R.id.tv_remove);
                if (shownRemove != null && (shownRemove != downRemove || !isOn(shownRemove, downX, downY))) {
                    shownRemove.setVisibility(GONE);
                    shownRemove = null;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (downRemove == null) {
                    break;
                }
                float dx = ev.getX() - downX;
                float dy = ev.getY() - downY;
                if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
                    if (dx < 0) {
                        downRemove.setVisibility(VISIBLE);
                        shownRemove = downRemove;
                    } else {
                        downRemove.setVisibility(GONE);
                        shownRemove = null;
                    }
                    downRemove = null;
                    swiping = true;
                    // Cancel the row's press so lifting the finger does not click it.
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                    return true;
                } else if (Math.abs(dy) > touchSlop) {
                    downRemove = null;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private boolean isOn(View child, float x, float y) {
        Rect rect = new Rect();
        child.getDrawingRect(rect);
        offsetDescendantRectToMyCoords(child, rect);
        return rect.contains((int) x, (int) y);
    }
}
