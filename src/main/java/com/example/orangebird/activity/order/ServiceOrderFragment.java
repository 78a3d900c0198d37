/*
 * Shows one page-by-page order list with pull-to-refresh and load-more, always asking the
 * order-list endpoint with tab 2. initData fetches page 1; refresh resets the page to 1 and
 * load-more increments it, both calling getData. The shared flags tell the response callback which
 * animation to close before it replaces or extends the list and redraws it.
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

public class ServiceOrderFragment extends BaseFragment {
    private SmartRefreshLayout refreshLayout;
    private ListView listView;
    private TextView tvNone;
    private Gson gson = new Gson();
    private OrderAdapter adapter;
    private List<OrderItem> list = new ArrayList<>();
    private int page = 1;
    private int pageSize = 10;
    /**
     * Sent as the "tab" query value; this is what separates this list from the other order tabs.
     */
    private int tab = 2;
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
        // Going back to page 1 makes the response replace the list instead of appending to it.
        refreshLayout.setOnRefreshListener(refreshLayout -> {
            page = 1;
            getData();
            isRefresh = true;
        });
        // Advances one page, for example from 2 to 3, and asks for it.
        refreshLayout.setOnLoadMoreListener(refreshLayout -> {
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
        // The query carries tab, page and pagesize, for example tab=2&page=1&pagesize=10.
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
                // Load-more is checked before refresh, so only one animation is closed per
                // response.
                if(isLoad){
                    refreshLayout.finishLoadMore();
                    isLoad=false;
                }else if(isRefresh){
                    refreshLayout.finishRefresh();
                    isRefresh=false;
                }
                // An empty body leaves the list and views as they were.
                if(!"".equals(response.toString())){
                    Order model= gson.fromJson(gson.toJson(response),Order.class);
                    // The server's more flag turns load-more on or off for the next pull.
                    refreshLayout.setEnableLoadMore(model.getMore());
                    // Only page 1 clears the list; 10 rows plus a 3-row second page give 13.
                    if(page==1){
                        list.clear();
                    }
                    list.addAll(model.getList());

                    // An empty list shows the empty-state text in place of the list.
                    if(list.size()==0){
                        tvNone.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                    }else{
                        tvNone.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                    }
                    // The adapter is created once; later responses pass the same list to it.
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
