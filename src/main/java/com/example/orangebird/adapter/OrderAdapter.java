/*
 * Shows a list of orders, each row with image, name, date, price, description, a state label and
 * action buttons. The order's state number picks which single button is visible. The sign and
 * finish buttons and the whole row launch SignActivity, UploadActivity and OrderInfoActivity with
 * the order id, and onDataChange swaps in a new list and redraws.
 */
package com.example.orangebird.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.orangebird.R;
import com.example.orangebird.activity.order.OrderInfoActivity;
import com.example.orangebird.activity.order.SignActivity;
import com.example.orangebird.activity.order.UploadActivity;
import com.example.orangebird.model.OrderItem;
import com.squareup.picasso.Picasso;

import java.util.List;

public class OrderAdapter extends BaseAdapter {

    private Context context;
    private List<OrderItem> orderItems;
    private LayoutInflater inflater;

    public OrderAdapter(Context context, List<OrderItem> orderItems) {
        this.context = context;
        this.orderItems = orderItems;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return orderItems.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the OrderItem, so callers of getItem get an
        // Integer.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Rows are reused: a recycled view keeps its holder in the tag, so the fields and
        // listeners below are set again for the current item.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_order, null);
            viewHolder = new ViewHolder();
            viewHolder.ivOrder = convertView.findViewById(R.id.iv_order);
            viewHolder.tvServiceName = convertView.findViewById(R.id.tv_orderName);
            viewHolder.tvServiceTime = convertView.findViewById(R.id.tv_orderTime);
            viewHolder.tvState = convertView.findViewById(R.id.tv_orderState);
            viewHolder.tvDesc = convertView.findViewById(R.id.tv_orderDesc);
            viewHolder.tvPrice = convertView.findViewById(R.id.tv_orderPrice);
            viewHolder.btnDone = convertView.findViewById(R.id.btn_done);
            viewHolder.btnFinish = convertView.findViewById(R.id.btn_finish);
            viewHolder.btnSign = convertView.findViewById(R.id.btn_sign);
            viewHolder.btnWith = convertView.findViewById(R.id.btn_with);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        OrderItem orderItem = orderItems.get(position);
        Picasso.with(context).load(orderItem.getImage()).into(viewHolder.ivOrder);
        viewHolder.tvServiceName.setText(orderItem.getServicename());
        viewHolder.tvServiceTime.setText(orderItem.getServicedate());
        // The price is shown with a yen sign in front, e.g. a price of 50 reads "￥50".
        viewHolder.tvPrice.setText("￥" + orderItem.getPrice());
        viewHolder.tvDesc.setText(orderItem.getServicedesc());

        // States 1 to 4 each show exactly one of the four buttons: 1 shows btnSign, 2 btnFinish, 3
        // btnWith and 4 btnDone, each with its own label. Any other state changes neither the
        // buttons nor the label, so a recycled row keeps what its previous item set.
        if (orderItem.getOrderstate() == 1){
            viewHolder.btnSign.setVisibility(View.VISIBLE);
            viewHolder.btnFinish.setVisibility(View.GONE);
            viewHolder.btnDone.setVisibility(View.GONE);
            viewHolder.btnWith.setVisibility(View.GONE);
            viewHolder.tvState.setText("待签到");
        } else if (orderItem.getOrderstate() == 2){
            viewHolder.btnSign.setVisibility(View.GONE);
            viewHolder.btnFinish.setVisibility(View.VISIBLE);
            viewHolder.btnDone.setVisibility(View.GONE);
            viewHolder.btnWith.setVisibility(View.GONE);
            viewHolder.tvState.setText("服务中");
        } else if (orderItem.getOrderstate() == 3){
            viewHolder.btnSign.setVisibility(View.GONE);
            viewHolder.btnFinish.setVisibility(View.GONE);
            viewHolder.btnDone.setVisibility(View.GONE);
            viewHolder.btnWith.setVisibility(View.VISIBLE);
            viewHolder.tvState.setText("待入账");
        } else if (orderItem.getOrderstate() == 4){
            viewHolder.btnSign.setVisibility(View.GONE);
            viewHolder.btnFinish.setVisibility(View.GONE);
            viewHolder.btnDone.setVisibility(View.VISIBLE);
            viewHolder.btnWith.setVisibility(View.GONE);
            viewHolder.tvState.setText("已完成");
        }

        // Listeners are set again on every bind because they capture this call's orderItem; on a
        // recycled row the old ones would still point at the earlier order. btnWith and btnDone
        // get no listener here.
        viewHolder.btnFinish.setOnClickListener(v -> {
            Intent intent = new Intent(context, UploadActivity.class);
            intent.putExtra("id", String.valueOf(orderItem.getId()));
            context.startActivity(intent);
        });

        viewHolder.btnSign.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, SignActivity.class);
                // Same "id" extra as the finish button, passed as a string.
                intent.putExtra("id", String.valueOf(orderItem.getId()));
                context.startActivity(intent);
            }
        });

        // Tapping the row outside its buttons opens the order details.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, OrderInfoActivity.class);
                intent.putExtra("id", String.valueOf(orderItem.getId()));
                context.startActivity(intent);
            }
        });


        return convertView;
    }

    /**
     * Replaces the list reference, so later getCount and getView calls read the new list.
     */
    public void onDataChange(List<OrderItem> list){
        this.orderItems = list;
        notifyDataSetChanged();
    }

    static class ViewHolder {
        public ImageView ivOrder;
        public TextView tvServiceName;
        public TextView tvServiceTime;
        public TextView tvState;
        public TextView tvDesc;
        public TextView tvPrice;
        public Button btnDone;
        public Button btnFinish;
        public Button btnSign;
        public Button btnWith;
    }
}
