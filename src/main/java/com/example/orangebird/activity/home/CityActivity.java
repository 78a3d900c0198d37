/*
 * Lets the user pick a district from a server list and hands it back to the caller. initView
 * builds the adapter, wires the side letter bar to jump through the list, and fills the locate
 * entry from the stored location; initData then loads the list and sets the click listener. A
 * picked item is saved under "SelectedCity" and returned with result code 3, and the screen
 * closes. The back key is refused until a saved selection with a non-empty name exists.
 */
package com.example.orangebird.activity.home;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.orangebird.R;
import com.example.orangebird.adapter.CityListAdapter;
import com.example.orangebird.common.BaseActivity;
import com.example.orangebird.common.LoadingDialog;
import com.example.orangebird.constant.LocateState;
import com.example.orangebird.model.Area;
import com.example.orangebird.model.AreaItem;
import com.example.orangebird.utils.BaseApplication;
import com.example.orangebird.utils.CallBackUtil;
import com.example.orangebird.utils.HttpUtils;
import com.example.orangebird.utils.SharedPreferencesUtil;
import com.example.orangebird.widget.SideLetterBar;
import com.google.gson.Gson;
import com.hjq.xtoast.XToast;
import com.tencent.map.geolocation.TencentLocation;

import okhttp3.Call;

public class CityActivity extends BaseActivity {
    private Context context;
    private CityListAdapter mCityAdapter;

    private XToast toast;
    LoadingDialog loadingDialog;
    private ListView mListView;
    private SideLetterBar mLetterBar;
    private ImageView ivBack;

    @Override
    public void initView() {
        context = this;
        loadingDialog = LoadingDialog.getInstance(this);
        toast = new XToast<>(this);
        toast.setView(R.layout.toast_hint);
        toast.setGravity(Gravity.CENTER);
        toast.setDuration(1000);
        mListView = findViewById(R.id.listview_all_city);
        ivBack = findViewById(R.id.iv_back);
        TextView overlay = findViewById(R.id.tv_letter_overlay);
        mLetterBar = findViewById(R.id.side_letter_bar);
        mLetterBar.setOverlay(overlay);
        // The letter bar reports a letter, the adapter turns it into the list position for that
        // letter, and the list scrolls there.
        mLetterBar.setOnLetterChangedListener(letter -> {
            //根据字母来定位
            int position = mCityAdapter.getLetterPosition(letter);
            mListView.setSelection(position);
        });
        // The adapter is created here, before getLocation and initData use it, so this order must
        // hold.
        mCityAdapter = new CityListAdapter(this);
        mListView.setAdapter(mCityAdapter);
        getLocation();
        ivBack.setOnClickListener(view -> finish());
    }

    @Override
    public void initData() {
        getData();
        //选择城市
        mCityAdapter.setOnCityClickListener(new CityListAdapter.OnCityClickListener() {
            @Override
            public void onCityClick(AreaItem area) {
                SharedPreferencesUtil.putData("SelectedCity", area);
                Intent intent = new Intent();
                intent.putExtra("area", area);
                // Result code 3 is what HomeFragment checks, together with its request code 1,
                // before it reads the "area" extra.
                setResult(3, intent);
                finish();
            }

            @Override
            public void onLocateClick() {
                // Only the adapter's locate state changes here; no location lookup starts in this
                // class.
                mCityAdapter.updateLocateState(LocateState.LOCATING, null);
            }
        });
    }

    @Override
    public int initLayout() {
        return R.layout.activity_city;
    }

    private void getData() {
        loadingDialog.show();
        HttpUtils.okHttpGet("https://api.example/api/BaseData/DisyrictList", new CallBackUtil() {
            @Override
            public void onFailure(Call call, Exception e) {
                loadingDialog.dismiss();
            }
            @Override
            public void onResponse(Object response) {
                loadingDialog.dismiss();
                if (!"".equals(response.toString())) {
                    //式化器：格式化JSON文本，随心转换
                    Gson gson=new Gson();
                    Area area = gson.fromJson(gson.toJson(response), Area.class);
                    // The whole parsed Area is handed to the adapter; an empty response leaves the
                    // list as it was.
                    mCityAdapter.setData(area);
                }
            }
        });
    }

    //定位更新数据
    private void getLocation() {
        TencentLocation location = BaseApplication.getLocation();
        // With no stored location the locate entry keeps whatever state the adapter starts with.
        // Only the district name is copied into the new item.
        if (location != null) {
            AreaItem locateData = new AreaItem();
            locateData.setName(location.getDistrict());
            mCityAdapter.updateLocateState(LocateState.SUCCESS, locateData);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
           // A new empty AreaItem is the fallback when nothing is saved. Without a named selection
           // a centered toast is shown and false is returned without the superclass call, so the
           // activity stays open.
           AreaItem area= (AreaItem) SharedPreferencesUtil.getData("SelectedCity",new AreaItem());
          if(area!=null&&!area.getName().isEmpty()){
              return super.onKeyDown(keyCode, event);
          }else{
              toast.setText("请先选择城市!");
              toast.show();
              return false;
          }
        }
        else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
