/*
 * Wraps each row supplied by a subclass in a shared layout that adds a remove control and a text
 * line. Subclasses build the row in getSubView, supply its text through getContent and react to
 * taps in clickItem, while removal is handed to mListener.
 */
package com.example.orangebird.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.orangebird.R;

public abstract class LeftSlideRemoveAdapter extends BaseAdapter {

    protected Context mContext;

    public LeftSlideRemoveAdapter(Context context) {
        this.mContext = context;
    }

    @Override
    public final View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holderView;
        // A view that already carries a holder is not reused here; a fresh layout is inflated and
        // the subclass is asked for a new row with a null convertView.
        if (convertView == null || convertView.getTag() != null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.view_left_slide_remove,parent, false);
            holderView = new ViewHolder();
            holderView.viewContent = convertView
                    .findViewById(R.id.view_content);
            holderView.tvRemove = convertView
                    .findViewById(R.id.tv_remove);
            holderView.tvContent = convertView
                    .findViewById(R.id.tv_content);
            convertView.setTag(holderView);

            // The subclass's row goes inside the content container, so it sits next to the remove
            // control in the same cell.
            holderView.viewChild = getSubView(position, null, parent);
            holderView.viewContent.addView(holderView.viewChild);
        } else {
            holderView = (ViewHolder) convertView.getTag();
            getSubView(position, holderView.viewChild, parent);
        }
        holderView.tvContent.setText(getContent(position));
        // With no listener set, the tap does nothing; with one, the list is redrawn right after
        // the callback so the owner's changed data shows.
        holderView.tvRemove.setOnClickListener(v -> {
            if (mListener != null){
                mListener.onItemRemove(position);
                notifyDataSetChanged();
            }
        });
        holderView.viewChild.setOnClickListener(v -> {
            // Each tap flips the text between VISIBLE and GONE. The row from getSubView must
            // contain a view with id unread_dot2, which is hidden on every tap.
            holderView.tvContent.setVisibility(holderView.tvContent.getVisibility() == View.VISIBLE ? View.GONE :View.VISIBLE);
            holderView.viewChild.findViewById(R.id.unread_dot2).setVisibility(View.GONE);
            clickItem(position);
        });
        return convertView;
    }

    private static class ViewHolder {
        RelativeLayout viewContent;
        View tvRemove;
        TextView tvContent;
        View viewChild;
    }

    public abstract View getSubView(int position, View convertView,ViewGroup parent);
    public abstract String getContent(int position);
    public abstract void clickItem(int position);

    /**
     * Set by the owner; it is expected to drop the item at the given position from its data.
     */
    public OnItemRemoveListener mListener;

    public interface OnItemRemoveListener {
        void onItemRemove(int position);
    }

}
