/*
 * Shows a paged list of orders fetched by GET with tab fixed at 1, inside a layout that supports
 * pull-to-refresh and load-more. initData loads the first page; the refresh listener resets page
 * to 1 and the load-more listener advances it before calling getData. The request callbacks finish
 * whichever indicator is active, merge the returned page into list, switch between the list and
 * the empty-state text, and feed the adapter. page, list, adapter and the two flags are shared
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

public class SignOrderFragment extends BaseFragment {
    private SmartRefreshLayout refreshLayout;
    private ListView listView;
    private TextView tvNone;
    private OrderAdapter adapter;
    private Gson gson = new Gson();
    private List<OrderItem> list = new ArrayList<>();
    /**
     * One-based page number; getData sends whatever value it holds at the moment it is called.
     */
    private int page = 1;
    private int pageSize = 10;
    private int tab = 1;
    /**
     * Both flags start false, so the first load from initData finishes no indicator.
     */
    private Boolean isRefresh = false;
    private Boolean isLoad = false;

    @Override
    protected int setLayoutResourceID() {
        return R.layout.fragment_order_item;
    }

    @Override
    protected void initView() {
        refreshLayout = getContentView().findViewById(R.id.refreshLayout);
        listView = getContentView().findViewById(R.id.lv_order);
        tvNone = getContentView().findViewById(R.id.tv_none);

        // The flag is set after the request starts. It is only read in the callbacks, to pick
        // which indicator to close.
        refreshLayout.setOnRefreshListener(refreshLayout -> {
            page = 1;
            getData();
            isRefresh = true;
        });
        refreshLayout.setOnLoadMoreListener(refreshLayout -> {
            // Example: with page 1 shown, load-more asks for page 2; if that fails, onFailure puts
            // page back to 1.
            page++;
            getData();
            isLoad = true;
        });
    }

    @Override
    protected void initData() {
        getData();
    }

    private void getData() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("tab", String.valueOf(tab));
        params.put("page", String.valueOf(page));
        params.put("pagesize", String.valueOf(pageSize));
        HttpUtils.okHttpGet("https://api.service.example/api/Mine/OrderList", params, new CallBackUtil() {
            @Override
            public void onFailure(Call call, Exception e) {
                // The failed page is stepped back, so the next load-more asks for it again.
                if (isLoad) {
                    refreshLayout.finishLoadMore(false);
                    isLoad = false;
                    page--;
                } else if (isRefresh) {
                    refreshLayout.finishRefresh(false);
                    isRefresh = false;
                }
            }

            @Override
            public void onResponse(Object response) {
                if (isLoad) {
                    refreshLayout.finishLoadMore();
                    isLoad = false;
                } else if (isRefresh) {
                    refreshLayout.finishRefresh();
                    isRefresh = false;
                }
                // An empty body leaves the list and both views as they were.
                if (!"".equals(response.toString())) {
                    // The response arrives as an Object, so Gson writes it back to JSON and then
                    // reads it as an Order.
                    Order order = gson.fromJson(gson.toJson(response), Order.class);
                    // Load-more stays enabled only while the server reports more pages.
                    refreshLayout.setEnableLoadMore(order.getMore());
                    // Page 1 replaces the list and later pages append: ten items from page 1 and
                    // four from page 2 give fourteen rows.
                    if (page == 1) {
                        list.clear();
                    }
                    list.addAll(order.getList());
                    if (list.size() == 0) {
                        tvNone.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                    } else {
                        tvNone.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                    }
                    // The adapter is built on the first non-empty answer; later answers pass the
                    // same list to onDataChange.
                    if (adapter == null) {
                        adapter = new OrderAdapter(getContext(), list);
                        listView.setAdapter(adapter);
                    } else {
                        adapter.onDataChange(list);
                    }
                }
            }
        });
    }
}
