/*
 * Shows a grid of images loaded from URL strings with Picasso, each with a delete icon that
 * removes its entry from the list and redraws.
 */
package com.example.orangebird.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.example.orangebird.R;
import com.squareup.picasso.Picasso;

import java.util.List;

public class UploadAdapter extends BaseAdapter {

    private Context mContext;
    private List<String> list;
    private LayoutInflater layoutInflater;

    public UploadAdapter(Context context, List<String> list){
        this.mContext = context;
        // Keeps the caller's list itself, so deletions made here are seen by the caller too.
        this.list = list;
        layoutInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        // Cells are reused; a recycled cell gets its image and delete listener replaced below.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.item_upload, null);
            viewHolder = new ViewHolder();
            viewHolder.imgGrid = convertView.findViewById(R.id.img_grid);
            viewHolder.imgDel = convertView.findViewById(R.id.iv_del);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        Picasso.with(mContext).load(list.get(position)).into(viewHolder.imgGrid);
        // A new listener is set on each bind so it captures this position. After a removal the
        // redraw rebinds every cell with its new index; e.g. deleting position 0 of three moves
        // the other two entries to 0 and 1.
        viewHolder.imgDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                list.remove(position);
                onDataChange(list);
            }
        });
        return convertView;
    }

    /**
     * Replaces the list reference, then redraws.
     */
    public void onDataChange(List<String> list){
        this.list = list;
        notifyDataSetChanged();
    }

    static class ViewHolder {
        public ImageView imgGrid;
        public ImageView imgDel;
    }
}
