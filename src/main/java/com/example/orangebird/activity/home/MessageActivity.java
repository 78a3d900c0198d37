/*
 * Paged list of the user's messages with pull-to-refresh, load-more, swipe-to-delete and
 * tap-to-read. getData requests the current page and either replaces the shared list (page 1) or
 * appends to it, while MessageAdapter reads that same list for every row, so the list is the state
 * both sides share. Deleting and reading each call the server first and change the local list or
 * item only when it answers.
 */
package com.example.orangebird.activity.home;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.orangebird.R;
import com.example.orangebird.adapter.LeftSlideRemoveAdapter;
import com.example.orangebird.common.BaseActivity;
import com.example.orangebird.model.Notify;
import com.example.orangebird.model.NotifyItem;
import com.example.orangebird.utils.CallBackUtil;
import com.example.orangebird.utils.HttpUtils;
import com.example.orangebird.widget.LeftSlideRemoveListView;
import com.google.gson.Gson;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class MessageActivity extends BaseActivity {
    private Context context;
    private LeftSlideRemoveListView lvMessage;
    private SmartRefreshLayout refreshLayout;
    private TextView tvNone;
    List<NotifyItem> list = new ArrayList<>();
    private MessageAdapter adapter;
    /**
     * Page numbers start at 1; refresh resets the page to 1, load-more raises it, and a failed
     * load-more lowers it again.
     */
    private int page = 1;
    private int pageSize = 10;
    private Gson gson=new Gson();
    /**
     * These flags record which gesture started the request, so its answer finishes the matching
     * indicator. They are set after getData, which relies on the callback arriving later.
     */
    private Boolean isLoad=false,isRefresh=false;

    @Override
    public void initView() {
        context = this;
        refreshLayout = findViewById(R.id.refreshLayout);
        lvMessage = findViewById(R.id.lv_message);
        tvNone = findViewById(R.id.tv_none);
        //删除监听
        lvMessage.setOnItemRemoveListener(position -> {
            HttpUtils.okHttpGet("https://api.example/api/Mine/DelMessage/" + list.get(position).getId(), new CallBackUtil() {
                @Override
                public void onFailure(Call call, Exception e) {
                    Toast.makeText(context, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onResponse(Object response) {
                    // The item is removed at the position captured when the swipe happened, and
                    // only after the server answers; an empty list swaps the list view for the
                    // "none" text.
                    list.remove(position);
                    if (list.size() == 0) {
                        tvNone.setVisibility(View.VISIBLE);
                        lvMessage.setVisibility(View.GONE);
                    }
                    adapter.notifyDataSetChanged();
                }
            });
        });
        //下拉刷新及上啦加载
        refreshLayout.setOnRefreshListener(refresh -> {
            // Resetting to 1 makes getData clear the list before it adds the new page.
            page = 1;
            getData();
            isRefresh=true;
        });
        refreshLayout.setOnLoadMoreListener(loadMore -> {
            page++;
            getData();
            isLoad=true;
        });
    }

    @Override
    public void initData() {
        getData();
    }

    private void getData(){
        Map<String,String> map=new HashMap<>();
        map.put("page",String.valueOf(page));
        map.put("pagesize",String.valueOf(pageSize));
        HttpUtils.okHttpGet("https://api.example/api/Mine/MessageList", map, new CallBackUtil() {
            @Override
            public void onFailure(Call call, Exception e) {
                if(isLoad){
                    refreshLayout.finishLoadMore(false);
                    isLoad=false;
                    // Undoing the increment means the next load-more asks for the same page again.
                    // For example, a failed request for page 2 sets the page back to 1, so the
                    // next pull requests page 2 again.
                    page--;
                }else if(isRefresh) {
                    refreshLayout.finishRefresh(false);
                    isRefresh=false;
                }
            }
            @Override
            public void onResponse(Object response) {
                // isLoad is checked first, so if both flags are set only the load-more indicator
                // is finished and isRefresh stays set.
                if(isLoad){
                    refreshLayout.finishLoadMore();
                    isLoad=false;
                }else if(isRefresh) {
                    refreshLayout.finishRefresh();
                    isRefresh=false;
                }
                if (!"".equals(response.toString())) {
                    //式化器：格式化JSON文本，随心转换
                    Notify notify = gson.fromJson(gson.toJson(response), Notify.class);
                    // The server's "more" flag decides whether load-more stays enabled.
                    refreshLayout.setEnableLoadMore(notify.getMore());
                    // Page 1 replaces the list and later pages add to it, so after pages 1 and 2
                    // with ten items each the list holds 20.
                    if(page==1){
                        list.clear();
                    }
                    list.addAll(notify.getList());
                    if (list.size() == 0) {
                        tvNone.setVisibility(View.VISIBLE);
                        lvMessage.setVisibility(View.GONE);
                    } else {
                        tvNone.setVisibility(View.GONE);
                        lvMessage.setVisibility(View.VISIBLE);
                    }
                    // The adapter is built on the first non-empty response and is only notified
                    // after that; while no non-empty response has arrived, the list view has no
                    // adapter.
                    if (adapter == null) {
                        adapter = new MessageAdapter(context);
                        lvMessage.setAdapter(adapter);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    @Override
    public int initLayout() {
        return R.layout.activity_message;
    }

    /**
     * Row adapter over the activity's list that overrides hooks of LeftSlideRemoveAdapter:
     * getSubView builds each row, and getContent and clickItem answer for a given position.
     */
    private class MessageAdapter extends LeftSlideRemoveAdapter {

        public MessageAdapter(Context context) {
            super(context);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            // Both getItem and getItemId return the position itself, not the NotifyItem; code that
            // needs the item reads the list instead.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getSubView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A recycled row is reused only if it carries a ViewHolder tag; otherwise a new row is
            // inflated and tagged.
            if (convertView != null && convertView.getTag() != null) {
                viewHolder = (ViewHolder) convertView.getTag();
            } else {
                convertView = getLayoutInflater().inflate(R.layout.item_message, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.tvTitle = convertView.findViewById(R.id.tv_title);
                viewHolder.tvDesc = convertView.findViewById(R.id.tv_desc);
                viewHolder.tvDate = convertView.findViewById(R.id.tv_date);
                viewHolder.ivHead = convertView.findViewById(R.id.iv_head);
                viewHolder.unreadDot=convertView.findViewById(R.id.unread_dot2);
                convertView.setTag(viewHolder);
            }
            NotifyItem item = list.get(position);
            viewHolder.tvTitle.setText(item.getTitle());
            viewHolder.tvDesc.setText(item.getContent());
            viewHolder.tvDate.setText(item.getDate());
            // Picasso loads the icon URL asynchronously into the row's image.
            Picasso.with(context).load(item.getIcon()).into(viewHolder.ivHead);
            // Setting the dot in both branches matters because a recycled row may still show the
            // previous row's state.
            if (!item.getRead()) {
                viewHolder.unreadDot.setVisibility(View.VISIBLE);
            } else {
                viewHolder.unreadDot.setVisibility(View.GONE);
            }
            return convertView;
        }

        @Override
        public String getContent(int position) {
            return list.get(position).getContent();
        }

        @Override
        public void clickItem(int position) {
            // Marks the message read on the server. Once it answers, the local item is read too,
            // so a redraw keeps the dot hidden.
            NotifyItem item = list.get(position);
            HttpUtils.okHttpGet("https://api.example/api/Mine/ReadMessage/" + item.getId(), new CallBackUtil() {
                @Override
                public void onFailure(Call call, Exception e) {

                }
                @Override
                public void onResponse(Object response) {
                    item.setRead(true);
                }
            });
        }

        /**
         * Public hook that redraws all rows from the current list.
         */
        public void onDataChange() {
            notifyDataSetChanged();
        }

        private class ViewHolder {
            TextView tvTitle;
            TextView tvDesc;
            TextView tvDate;
            ImageView ivHead;
            TextView tvDetail;
            View unreadDot;
        }
    }
}
