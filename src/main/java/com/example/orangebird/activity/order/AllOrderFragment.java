/*
 * Shows one page-by-page order list in a pull-to-refresh list view, always asking the order-list
 * endpoint with tab 0. initData loads the first page; the refresh listener resets to page 1 and
 * the load-more listener moves to the next page, and both go through getData. The response
 * callback closes whichever animation its flag says is running, then replaces or extends the
 * shared list and redraws it. The flags isLoad and isRefresh, and the page counter, are shared
 * between the listeners and the callbacks.
 */
package com.example.orangebird.activity.order;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.example.orangebird.R;
import com.example.orangebird.adapter.OrderAdapter;
import com.example.orangebird.common.BaseFragment;
import com.example.orangebird.model.Order;
import com.example.orangebird.model.OrderItem;
import com.example.orangebird.utils.CallBackUtil;
import com.example.orangebird.utils.HttpUtils;
import com.google.gson.Gson;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class AllOrderFragment extends BaseFragment {
    private SmartRefreshLayout refreshLayout;
    private ListView listView;
    private TextView tvNone;
    private Gson gson = new Gson();
    private OrderAdapter adapter;
    private List<OrderItem> list = new ArrayList<>();
    private int page = 1;
    private int pageSize = 10;
    /**
     * Sent as the "tab" query value; the sibling order fragments differ in this number.
     */
    private int tab = 0;
    private Boolean isLoad = false;
    private Boolean isRefresh = false;

    @Override
    protected int setLayoutResourceID() {
        return R.layout.fragment_order_item;
    }

    @Override
    protected void initView() {
        refreshLayout = getContentView().findViewById(R.id.refreshLayout);
        listView=getContentView().findViewById(R.id.lv_order);
        tvNone = getContentView().findViewById(R.id.tv_none);
        // Refresh starts again at page 1. The flag tells the callback to finish the refresh
        // animation.
        refreshLayout.setOnRefreshListener(refreshLayout -> {
            page = 1;
            getData();
            isRefresh = true;
        });
        refreshLayout.setOnLoadMoreListener(refreshLayout -> {
            // Load more asks for the next page, for example page 2 after page 1. The flag tells
            // the callback to finish the load-more animation.
            page++;
            getData();
            isLoad=true;
        });
    }

    @Override
    protected void initData() {
        getData();
    }

    private void getData() {
        Map<String, String> map = new HashMap<>();
        map.put("tab",String.valueOf(tab));
        map.put("page",String.valueOf(page));
        map.put("pagesize",String.valueOf(pageSize));
        // Sends tab, page and pagesize, for example tab=0&page=2&pagesize=10 for the second page.
        HttpUtils.okHttpGet("https://api.ordersvc.example/api/Mine/OrderList", map, new CallBackUtil() {
            @Override
            public void onFailure(Call call, Exception e) {
                // The failed page is stepped back, so the next load-more asks for it again.
                if(isLoad){
                    refreshLayout.finishLoadMore(false);
                    isLoad=false;
                    page--;
                }else if(isRefresh){
                    refreshLayout.finishRefresh(false);
                    isRefresh=false;
                }
            }

            @Override
            public void onResponse(Object response) {
                // Only one flag is handled per response, load-more taking precedence.
                if(isLoad){
                    refreshLayout.finishLoadMore();
                    isLoad=false;
                }else if(isRefresh){
                    refreshLayout.finishRefresh();
                    isRefresh=false;
                }
                // An empty response body leaves the list and views unchanged.
                if(!"".equals(response.toString())){
                    // The parsed response is turned back into JSON and read again so Gson builds a
                    // typed Order from it.
                    Order model= gson.fromJson(gson.toJson(response),Order.class);
                    // Load-more is switched off when the server reports no further pages.
                    refreshLayout.setEnableLoadMore(model.getMore());
                    // Page 1 replaces the list, later pages append: 10 items from page 1 plus 4
                    // from page 2 give 14 rows.
                    if(page==1){
                        list.clear();
                    }
                    list.addAll(model.getList());

                    // The empty-state text and the list are never visible together.
                    if(list.size()==0){
                        tvNone.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                    }else{
                        tvNone.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                    }
                    // The adapter is built on the first response; later responses pass the same
                    // list to it again.
                    if(adapter==null){
                        adapter=new OrderAdapter(getContext(),list);
                        listView.setAdapter(adapter);
                    }else {
                        adapter.onDataChange(list);
                    }


                }
            }

        });
    }
}
