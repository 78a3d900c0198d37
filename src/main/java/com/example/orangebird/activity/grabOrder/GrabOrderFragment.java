/*
 * Lists orders available to accept in the chosen city, with pull-to-refresh and paged load-more.
 * Each time the fragment becomes visible it reloads the saved city, resets to page 1, and fetches
 * both the list and the unread-message count. Choosing a city in CityActivity reloads the list the
 * same way. getData sends the city code, page, page size and current coordinates; the reply
 * replaces the list on page 1 and is appended on later pages. The isLoad and isRefresh flags
 * record which gesture started the request, so the matching spinner closes when the reply or a
 * failure arrives.
 */
package com.example.orangebird.activity.grabOrder;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.orangebird.R;
import com.example.orangebird.activity.home.CityActivity;
import com.example.orangebird.activity.home.MessageActivity;
import com.example.orangebird.adapter.GrabAdapter;
import com.example.orangebird.common.LoadingDialog;
import com.example.orangebird.model.AreaItem;
import com.example.orangebird.model.Grab;
import com.example.orangebird.model.GrabItem;
import com.example.orangebird.utils.BaseApplication;
import com.example.orangebird.utils.BaseLazyLoadFragment;
import com.example.orangebird.utils.CallBackUtil;
import com.example.orangebird.utils.HttpUtils;
import com.example.orangebird.utils.SharedPreferencesUtil;
import com.google.gson.Gson;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class GrabOrderFragment extends BaseLazyLoadFragment {

    private View view;
    private ListView listView;
    private GrabAdapter adapter;
    private RefreshLayout refreshLayout;
    private TextView tvNone;
    /**
     * One-based page index; load-more raises it before requesting.
     */
    private int page = 1;
    private int pageSize = 10;
    LoadingDialog loadingDialog;
    private Gson gson = new Gson();
    /**
     * Collects items across pages and is cleared only when a page-1 reply arrives.
     */
    private List<GrabItem> list = new ArrayList<>();
    private AreaItem city;
    private Boolean isLoad = false, isRefresh = false;
    private LinearLayout llAddress;
    private TextView tvAddress, unreadDot;
    private ImageView ivMessage;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_grab;
    }

    @Override
    public void initView(View view) {
        this.view = view;
        loadingDialog = LoadingDialog.getInstance(getContext());
        llAddress = this.view.findViewById(R.id.ll_address);
        ivMessage = this.view.findViewById(R.id.iv_message);
        listView = this.view.findViewById(R.id.lv_grab);
        tvAddress = this.view.findViewById(R.id.tv_address);
        refreshLayout = this.view.findViewById(R.id.refreshLayout);
        tvNone = this.view.findViewById(R.id.tv_none);
        unreadDot = this.view.findViewById(R.id.unread_dot1);
        llAddress.setOnClickListener(view1 -> {
            // Request code 1 pairs with the check in onActivityResult, which also expects result
            // code 3.
            startActivityForResult(new Intent(getContext(), CityActivity.class), 1);
        });
        ivMessage.setOnClickListener(view1 -> {
            gotoActivity(MessageActivity.class);
        });
        // A refresh restarts at page 1, so its reply replaces the list.
        refreshLayout.setOnRefreshListener(refreshLayout -> {
            this.page = 1;
            getData();
            isRefresh = true;
        });
        // Load-more asks for the next page, and its reply is appended.
        refreshLayout.setOnLoadMoreListener(refreshLayout -> {
            this.page += 1;
            getData();
            isLoad = true;
        });
    }

    @Override
    public void onFragmentFirst() {
        super.onFragmentFirst();
    }

    @Override
    public void onFragmentVisible() {
        super.onFragmentVisible();
        //获取选择城市
        this.city = (AreaItem) SharedPreferencesUtil.getData("SelectedCity", new AreaItem());
        tvAddress.setText(city.getName());
        page = 1;
        getData();
        getUnreadCount();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 with result code 3 updates the city from the "area" extra; any other
        // result keeps the current city. The new choice is not saved here, so the next
        // onFragmentVisible reads the saved city again.
        if (requestCode == 1 && resultCode == 3) {
            city = (AreaItem) data.getSerializableExtra("area");
            tvAddress.setText(city.getName());
            page = 1;
            getData();
        }
    }

    private void getData() {
        String url = "https://api.service.example/api/Mine/AcceptList";
        Map<String, String> params = new HashMap<>();
        params.put("city", city.getCode());
        params.put("page", String.valueOf(this.page));
        params.put("pagesize", String.valueOf(this.pageSize));
        // Coordinates come from the location that BaseApplication currently holds.
        params.put("lat", String.valueOf(BaseApplication.getLocation().getLatitude()));
        params.put("lng", String.valueOf(BaseApplication.getLocation().getLongitude()));
        HttpUtils.okHttpGet(url, params, new CallBackUtil() {
            // Only the flag that is set gets its spinner closed as failed; a load started by
            // visibility or by a city change has no spinner to close.
            @Override
            public void onFailure(Call call, Exception e) {
                // The failed page is stepped back, so the next load-more asks for it again.
                if (isLoad) {
                    refreshLayout.finishLoadMore(false);
                    isLoad = false;
                    page -= 1;
                } else if (isRefresh) {
                    refreshLayout.finishRefresh(false);
                    isRefresh = false;
                }
            }

            @Override
            public void onResponse(Object object) {
                // The spinner closes before the body is checked, so an empty reply still ends the
                // gesture but changes nothing else.
                if (isLoad) {
                    refreshLayout.finishLoadMore();
                    isLoad = false;
                } else if (isRefresh) {
                    refreshLayout.finishRefresh();
                    isRefresh = false;
                }
                if (!"".equals(object.toString())) {
                    Grab grab = gson.fromJson(gson.toJson(object), Grab.class);
                    // Load-more stays enabled only while the reply reports more pages.
                    refreshLayout.setEnableLoadMore(grab.isMore());
                    // On page 1 the old items are dropped: after pages 1 and 2 have loaded 20
                    // items, a refresh that returns 10 leaves 10.
                    if (page == 1) {
                        list.clear();
                    }
                    list.addAll(grab.getList());
                    // The empty-state text replaces the list only when no item at all has been
                    // collected.
                    if (list.size() == 0) {
                        tvNone.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                    } else {
                        tvNone.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                    }
                    // The adapter is created once; later replies pass the same list to
                    // onDataChange.
                    if (adapter == null) {
                        adapter = new GrabAdapter(getContext(), list);
                        listView.setAdapter(adapter);
                    } else {
                        adapter.onDataChange(list);
                    }
                }
            }
        });
    }

    //获取未读消息数量
    private void getUnreadCount() {
        String url = "https://api.service.example//api/Mine/UnreadMessage";
        HttpUtils.okHttpGet(url, new CallBackUtil() {
            @Override
            public void onFailure(Call call, Exception e) {
            }

            @Override
            public void onResponse(Object data) {
                // The reply is cast to double, so the count must arrive as a number. A value from
                // 0 up to but not including 1 hides the dot; otherwise the digits before the
                // decimal point are shown, so 3.0 shows "3".
                if (0.0 == Math.floor((double) data)) {
                    unreadDot.setVisibility(View.GONE);
                } else {
                    unreadDot.setVisibility(View.VISIBLE);
                    unreadDot.setText(String.valueOf(data).split("\\.")[0]);
                }
            }
        });
    }
}
