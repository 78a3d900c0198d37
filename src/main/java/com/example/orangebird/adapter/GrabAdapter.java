/*
 * Binds orders open for grabbing to list rows. getView reuses rows through a ViewHolder kept as
 * the tag, loads the order image with Picasso, formats the distance to one decimal with a km
 * suffix and puts a yen sign before the price. Each bind also sets a row click that starts
 * GrabInfoActivity with the order id as the "id" extra. onDataChange swaps in the whole list and
 * redraws.
 */
package com.example.orangebird.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.orangebird.R;
import com.example.orangebird.activity.grabOrder.GrabInfoActivity;
import com.example.orangebird.model.GrabItem;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Orders open for grabbing. Tapping a row opens its details in GrabInfoActivity.
 */
public class GrabAdapter extends BaseAdapter {

    /**
     * Needed both for Picasso loads and for starting the detail screen from a row click.
     */
    private Context context;
    private List<GrabItem> list;
    private LayoutInflater inflater;

    public GrabAdapter(Context context, List<GrabItem> list) {
        this.context = context;
        this.list = list;
        this.inflater = LayoutInflater.from(context);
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_grab, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.ivGrab = convertView.findViewById(R.id.iv_grab);
            viewHolder.tvName = convertView.findViewById(R.id.tv_grab_name);
            viewHolder.tvTime = convertView.findViewById(R.id.tv_grab_time);
            viewHolder.tvAddress = convertView.findViewById(R.id.tv_grab_address);
            viewHolder.tvDistance = convertView.findViewById(R.id.tv_grab_distance);
            viewHolder.tvPrice = convertView.findViewById(R.id.tv_grab_price);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        GrabItem item = list.get(position);
        // Picasso loads into the reused ImageView and replaces any earlier request for that view,
        // so a late load for the previous order does not land here.
        Picasso.with(context).load(item.getImage()).into(viewHolder.ivGrab);
        viewHolder.tvName.setText(item.getServicename());
        viewHolder.tvTime.setText(item.getServicedate());
        viewHolder.tvAddress.setText(item.getAddress());
        // Formatted with the device's default locale; for example, a distance of 2.36 shows as
        // "2.4km".
        viewHolder.tvDistance.setText(String.format("%.1fkm", item.getDistance()));
        viewHolder.tvPrice.setText("￥" + item.getPrice());
        // Set on every bind, so a reused row opens the order it now shows.
        convertView.setOnClickListener(v -> {
            Intent intent = new Intent(context, GrabInfoActivity.class);
            // The int id is sent as a String extra, so the receiving screen must read it as a
            // string.
            intent.putExtra("id", String.valueOf(item.getId()));
            context.startActivity(intent);
        });
        return convertView;
    }

    /**
     * The list is replaced, not merged, so a caller that pages must pass the full combined list.
     */
    public void onDataChange(List<GrabItem> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    static class ViewHolder {
        public ImageView ivGrab;
        public TextView tvName;
        public TextView tvTime;
        public TextView tvAddress;
        public TextView tvDistance;
        public TextView tvPrice;
    }
}
