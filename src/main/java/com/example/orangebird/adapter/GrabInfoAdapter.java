/*
 * Lists an order's fee rows: each row reuses an item_fee view through a ViewHolder kept as its
 * tag, and shows the fee name and the fee amount with a yen sign in front.
 */
package com.example.orangebird.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.orangebird.R;
import com.example.orangebird.model.Fee;

import java.util.List;

/**
 * Fee rows of an order: name and amount.
 */
public class GrabInfoAdapter extends BaseAdapter {

    /**
     * Held as given; there is no method to replace it, so a new list needs a new adapter.
     */
    private List<Fee> list;
    private LayoutInflater inflater;

    /**
     * Takes the list first and the context second, the opposite order from BalanceAdapter.
     */
    public GrabInfoAdapter(List<Fee> list, Context context) {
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
            convertView = inflater.inflate(R.layout.item_fee, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.tvName = convertView.findViewById(R.id.tv_fee_name);
            viewHolder.tvAmount = convertView.findViewById(R.id.tv_fee_amount);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        Fee fee = list.get(position);
        viewHolder.tvName.setText(fee.getName());
        // The amount text is shown as sent, with only the sign added: "12.50" becomes "￥12.50",
        // and a null amount becomes "￥null".
        viewHolder.tvAmount.setText("￥" + fee.getAmount());
        return convertView;
    }

    static class ViewHolder {
        public TextView tvName;
        public TextView tvAmount;
    }
}
