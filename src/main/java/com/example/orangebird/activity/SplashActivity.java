/*
 * Shows the launch screen and asks for location, phone, storage, camera and call permissions.
 * After a two-second delay it opens either the main screen or the login screen, depending on
 * whether a non-empty "token" value is stored in shared preferences. Location updates from the
 * Tencent location SDK start at the same moment the delay begins, and they go to the listener held
 * by BaseApplication.
 */
package com.example.orangebird.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.example.orangebird.R;
import com.example.orangebird.common.BaseActivity;
import com.example.orangebird.utils.BaseApplication;
import com.example.orangebird.utils.SharedPreferencesUtil;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;

public class SplashActivity extends BaseActivity {
    private Context context = this;
    private final static int REQUEST_CODE = 1;
    private final static int OPEN_SET_REQUEST_CODE = 100;
    /**
     * Only the REQUEST_CODE message is acted on; finish() takes the splash off the back stack, so
     * Back does not return to it.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == REQUEST_CODE) {
                Intent intent;
                // An absent token yields the default empty string and routes to LoginActivity; any
                // other value routes to MainActivity.
                if (!"".equals(SharedPreferencesUtil.getData("token", ""))) {
                    intent = new Intent(context, MainActivity.class);
                } else {
                    intent = new Intent(context, LoginActivity.class);
                }
                startActivity(intent);
                finish();
            }
        }
    };
    @Override
    public void initData() {
        getPermission();
    }

    //获取权限
    private void getPermission() {
        String[] permissions = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION
                , Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE
                , Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.CALL_PHONE};
        // Runtime permission requests exist only from Android 6.0 (API 23); below that, the delay
        // and location updates start at once. The check looks only at coarse location, and when it
        // is granted the whole list is skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (context.checkSelfPermission(permissions[0]) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(permissions, OPEN_SET_REQUEST_CODE);
            } else {
                //延时两秒
                handler.sendEmptyMessageDelayed(REQUEST_CODE, 2000);
                //位置信息
                initLocation();
            }
        } else {
            handler.sendEmptyMessageDelayed(REQUEST_CODE, 2000);
            //位置信息
            initLocation();
        }
    }
    //初始化位置信息
    private void initLocation() {
        TencentLocationRequest request = TencentLocationRequest.create();
        // Request level 3 and a 500 ms interval are passed unchanged to the Tencent SDK.
        request.setRequestLevel(3);
        request.setInterval(500);
        TencentLocationManager locationManager;
        locationManager = TencentLocationManager.getInstance(context);
        locationManager.requestLocationUpdates(request, BaseApplication.getLocationListener());
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Handles the answer to the request made in getPermission. A non-empty grantResults array
        // starts the two-second hand-off and location updates, whichever permissions it grants. An
        // empty array, which Android delivers when the request is interrupted, shows a toast and
        // leaves the splash open.
        if (requestCode == OPEN_SET_REQUEST_CODE) {
            if (grantResults.length > 0) {
                handler.sendEmptyMessageDelayed(REQUEST_CODE, 2000);
                //位置信息
                initLocation();
            } else {
                Toast.makeText(context, "未获取相应权限", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public int initLayout() {
        return R.layout.activity_splash;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving the splash before the delay ends opens no next screen.
        handler.removeMessages(REQUEST_CODE);
    }

    @Override
    public void initView() {

    }
}
