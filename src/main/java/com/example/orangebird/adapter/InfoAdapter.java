/*
 * Shows an order's photo URLs in a grid: each cell is an item_photo view, reused when one is
 * offered, and Picasso loads the URL at its position.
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

/**
 * Photo grid of an order. Taps are handled by the grid's item listener.
 */
public class InfoAdapter extends BaseAdapter {

    private Context context;
    /**
     * Held as given with no way to replace it, so a new list needs a new adapter.
     */
    private List<String> images;
    private LayoutInflater inflater;

    public InfoAdapter(Context context, List<String> images) {
        this.context = context;
        this.images = images;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public Object getItem(int position) {
        return images.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_photo, parent, false);
        }
        // The cast needs the root of item_photo to be an ImageView; loading into a reused view
        // replaces its earlier request.
        Picasso.with(context).load(images.get(position)).into((ImageView) convertView);
        return convertView;
    }
}
