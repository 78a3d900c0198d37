/*
 * Home tab that loads banners, training centres and a group link, then works out the user's city.
 * getHomeData fills the carousel and grid and then calls getCity, which saves the district list,
 * waits for the app's location request to finish and either selects the matching district or opens
 * CityActivity for a manual pick. Each time the tab becomes visible the saved "SelectedCity" name
 * is shown and the unread message count is fetched again. A pick returned from CityActivity with
 * result code 3 updates the address label.
 */
package com.example.orangebird.activity.home;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.example.orangebird.R;
import com.example.orangebird.activity.WebViewActivity;
import com.example.orangebird.activity.mine.EnterActivity;
import com.example.orangebird.activity.mine.RecommondActivity;
import com.example.orangebird.adapter.GridAdapter;
import com.example.orangebird.adapter.LoopAdapter;
import com.example.orangebird.common.LoadingDialog;
import com.example.orangebird.model.Area;
import com.example.orangebird.model.AreaItem;
import com.example.orangebird.model.Banner;
import com.example.orangebird.model.Home;
import com.example.orangebird.model.Train;
import com.example.orangebird.utils.BaseApplication;
import com.example.orangebird.utils.BaseLazyLoadFragment;
import com.example.orangebird.utils.CallBackUtil;
import com.example.orangebird.utils.HttpUtils;
import com.example.orangebird.utils.SharedPreferencesUtil;
import com.google.gson.Gson;
import com.tencent.map.geolocation.TencentLocation;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class HomeFragment extends BaseLazyLoadFragment {
    LinearLayout llAddress;
    TextView tvAddress;

    ImageView ivMessage;

    View mContentView;
    ViewPager loopViewPager;
    LinearLayout loopDots;
    LinearLayout llSettle;

    LoadingDialog loadingDialog;
    LinearLayout llSign;
    LinearLayout llTest;
    LinearLayout llRecommend;
    LinearLayout llMore;
    GridView glTrain;
    TextView unreadDot;
    /**
     * Group link for the sign-in entry; it stays empty until the home response arrives, and a tap
     * before that passes the empty string.
     */
    String url = "";
    TencentLocation location;
    /**
     * Both lists are only appended to; the grid click handler indexes trains, so it must stay the
     * same list the GridAdapter was given.
     */
    private List<Banner> banners = new ArrayList<>();
    private List<Train> trains = new ArrayList<>();

    private Area area = new Area();

    @Override
    public void initView(View contentView) {
        this.mContentView = contentView;
        loadingDialog = LoadingDialog.getInstance(getContext());
        llAddress = this.mContentView.findViewById(R.id.ll_address);
        tvAddress = this.mContentView.findViewById(R.id.tv_address);
        ivMessage = this.mContentView.findViewById(R.id.iv_message);
        loopViewPager = this.mContentView.findViewById(R.id.loop_viewpager);
        loopDots = this.mContentView.findViewById(R.id.ll_dots_loop);
        llSettle = this.mContentView.findViewById(R.id.ll_ruzhu);
        llSign = this.mContentView.findViewById(R.id.ll_daka);
        llTest = this.mContentView.findViewById(R.id.ll_test);
        llRecommend = this.mContentView.findViewById(R.id.ll_recommend);
        llMore = this.mContentView.findViewById(R.id.ll_more);
        glTrain = this.mContentView.findViewById(R.id.gl_train);
        unreadDot=mContentView.findViewById(R.id.unread_dot);

        setClick();

    }

    @Override
    public void onFragmentFirst() {
        // Home data is fetched from this hook rather than from onFragmentVisible, so returning to
        // the tab does not reload the banners and trains.
        super.onFragmentFirst();
        //首页列表
        getHomeData();

    }

    @Override
    public void onFragmentVisible() {
        super.onFragmentVisible();
        // The label shows whatever getCity or CityActivity last saved under "SelectedCity", with a
        // new empty AreaItem as the fallback.
        AreaItem area = (AreaItem) SharedPreferencesUtil.getData("SelectedCity", new AreaItem());
        if (area != null) {
            tvAddress.setText(area.getName());
        }
        getUnreadCount();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is used for every CityActivity launch here, and 3 is the code
        // CityActivity sets on a pick, so other results are ignored.
        if (requestCode == 1 && resultCode == 3) {
            AreaItem area = (AreaItem) data.getSerializableExtra("area");
            tvAddress.setText(area.getName());
        }
    }

    private void setClick() {
        llAddress.setOnClickListener(view -> {
            Intent intent = new Intent(getContext(), CityActivity.class);
            startActivityForResult(intent, 1);
        });
        ivMessage.setOnClickListener(view -> {
            gotoActivity(MessageActivity.class);
        });
        //入驻
        llSettle.setOnClickListener(view -> {
            gotoActivity(EnterActivity.class);
        });
        //测试
        llTest.setOnClickListener(view -> {
            gotoActivity(TestActivity.class);
        });
        //签到
        llSign.setOnClickListener(view -> {
            Intent intent = new Intent(getContext(), WebViewActivity.class);
            intent.putExtra("Url", url);
            startActivity(intent);
        });
        //推荐
        llRecommend.setOnClickListener(view -> {
            gotoActivity(RecommondActivity.class);
        });
        //更多
        llMore.setOnClickListener(view -> {
            gotoActivity(MoreActivity.class);
        });
        //培训信息
        glTrain.setOnItemClickListener((parent, view, position, id) -> {
            Intent intent = new Intent(getContext(), TrainInfoActivity.class);
            // The clicked grid position indexes trains directly, and that item's id goes to
            // TrainInfoActivity as a string extra.
            intent.putExtra("id", String.valueOf(trains.get(position).getId()));
            startActivity(intent);
        });
    }

    private void getHomeData() {
        loadingDialog.show();
        HttpUtils.okHttpGet("https://api.example/api/BaseData/Home", new CallBackUtil() {
            @Override
            public void onFailure(Call call, Exception e) {
                loadingDialog.dismiss();
            }

            @Override
            public void onResponse(Object response) {
                loadingDialog.dismiss();
                if (!"".equals(response.toString())) {
                    //式化器：格式化JSON文本，随心转换
                    Gson gson = new Gson();
                    Home home = gson.fromJson(gson.toJson(response), Home.class);
                    // New items are appended to the existing lists and fresh adapters are set each
                    // time; the city lookup below runs whenever the response string is non-empty,
                    // even if parsing gives null.
                    if(home!=null){
                        banners.addAll(home.getBanners());
                        trains.addAll(home.getTrainingcenter());
                        loopViewPager.setAdapter(new LoopAdapter(banners, getContext()));
                        glTrain.setAdapter(new GridAdapter(trains, getContext()));
                        url = home.getGroupurl();
                    }
                    //获取当前所在城市
                    getCity();

                }
            }
        });
    }

    private void getUnreadCount() {
        HttpUtils.okHttpGet("https://api.example//api/Mine/UnreadMessage", new CallBackUtil() {
            @Override
            public void onFailure(Call call, Exception e) {

            }

            @Override
            public void onResponse(Object response) {
                // The count arrives as a Double and its floor decides the dot. For example 3.0
                // floors to 3.0, so the dot shows "3", the text before the decimal point; 0.0
                // hides the dot.
                if(0.0==Math.floor((Double) response)){
                    unreadDot.setVisibility(View.GONE);
                }else {
                    unreadDot.setVisibility(View.VISIBLE);
                    unreadDot.setText(String.valueOf(response).split("\\.")[0]);
                }
            }
        });
    }

    private void getCity() {
        HttpUtils.okHttpGet("https://api.example/api/BaseData/DisyrictList", new CallBackUtil() {
            @Override
            public void onFailure(Call call, Exception e) {

            }

            @Override
            public void onResponse(Object response) {
                if (!"".equals(response.toString())) {
                    //式化器：格式化JSON文本，随心转换
                    Gson gson = new Gson();
                    area = gson.fromJson(gson.toJson(response), Area.class);
                    // The list is saved under "AreaList" before the location check, so it is saved
                    // again on each retry below.
                    SharedPreferencesUtil.putData("AreaList", area);
                    // wait until the location request has finished. Its answer comes on this
                    // (main) thread, so look again shortly instead of holding the thread.
                    int code = BaseApplication.getLocationCode();
                    // On -1 this whole handler reruns with the same response every 500 ms, and the
                    // retries go on as long as the code stays -1.
                    if (code == -1) {
                        tvAddress.postDelayed(() -> onResponse(response), 500);
                        return;
                    }
                    // Code 0 is treated as a successful fix. The district is compared by exact
                    // string equality with every item name, and the loop does not stop at a match,
                    // so with duplicate names the last one is saved and shown.
                    if (code == 0) {
                        location = BaseApplication.getLocation();
                        String district = location.getDistrict();
                        SharedPreferencesUtil.putData("district", district);
                        AreaItem locateData = null;
                        for (AreaItem item : area.getList()) {
                            if (district.equals(item.getName())) {
                                locateData = item;
                                SharedPreferencesUtil.putData("SelectedCity", locateData);
                                tvAddress.setText(item.getName());
                            }
                        }
                        // No matching name means the user must pick by hand, with request code 1
                        // so onActivityResult can update the label.
                        if (locateData == null) {
                            Intent intent = new Intent(getContext(), CityActivity.class);
                            startActivityForResult(intent, 1);
                        }
                    } else {
                        // Any code other than -1 or 0 goes straight to the manual picker.
                        Intent intent = new Intent(getContext(), CityActivity.class);
                        startActivityForResult(intent, 1);
                    }
                }
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_home;
    }
}
