/*
 * Application class that, on start, stores the application context in a static field, keeps itself
 * as the static location listener, sets up SharedPreferencesUtil and the push SDK, and creates one
 * PushHandler. Location callbacks overwrite the static location and locationCode, which
 * getLocation, getLocationCode and getPosition read back. sendMessage forwards messages to
 * PushHandler, which stores a client id in cid. A static initializer sets the default
 * SmartRefreshLayout header and footer before any instance exists.
 */
package com.example.orangebird.utils;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.example.orangebird.R;
import com.igexin.sdk.PushManager;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;

public class BaseApplication extends Application implements TencentLocationListener {
    private static Context mContext;

    private static TencentLocationListener listener;

    private static TencentLocation location = null;

    /**
     * Stays -1 until the first onLocationChanged; afterwards it holds the error code from the
     * latest callback.
     */
    private static int locationCode = -1;

    public static String cid = "";

    private static PushHandler handler = null;

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = getApplicationContext();

        listener = this;

        //缓存工具
        SharedPreferencesUtil.getInstance(getBaseContext(), "OrangeBird");
        //初始化推送
        PushManager.getInstance().initialize(getBaseContext(), GeTuiService.class);
        PushManager.getInstance().registerPushIntentService(getBaseContext(), GeTuiIntentService.class);

        // The null check keeps a single PushHandler; created here on the main thread, it handles
        // messages on the main looper.
        if (null == handler) {
            handler = new PushHandler();
        }
    }

    public static Context getContext(){
        return mContext;
    }

    static {
        //设置全局的Header构建器
        SmartRefreshLayout.setDefaultRefreshHeaderCreator((context, layout) -> {
            layout.setPrimaryColorsId(R.color.colorBgGray, android.R.color.black);//全局设置主题颜色
            return new ClassicsHeader(context);//指定为经典Header
        });
        //设置全局的Footer构建器
        SmartRefreshLayout.setDefaultRefreshFooterCreator((context, layout) -> {
            //指定为经典Footer
            return new ClassicsFooter(context).setDrawableSize(20);
        });
    }

    public static TencentLocationListener getLocationListener(){
        return listener;
    }

    public static TencentLocation getLocation() {
        return location;
    }

    public static int getLocationCode() {
        return locationCode;
    }

    /**
     * Returns latitude and longitude joined by a comma, for example 30.5 and 114.3 give
     * "30.5,114.3", or an empty string while location is null.
     */
    public static String getPosition(){
        String result="";
        if(location!=null){
            result=location.getLatitude()+","+location.getLongitude();
        }

        return result;
    }


    @Override
    public void onLocationChanged(TencentLocation location, int error, String reason) {
        locationCode = error;
        BaseApplication.location = location;
    }

    @Override
    public void onStatusUpdate(String s, int i, String s1) {

    }

    public static class PushHandler extends Handler {

        public static final int RECEIVE_CLIENT_ID = 1;

        public static final int RECEIVE_MESSAGE_DATA = 0;
        public static final int RECEIVE_ONLINE_STATE = 2;
        public static final int SHOW_TOAST = 3;

        @Override
        public void handleMessage(Message msg) {
            // Only RECEIVE_CLIENT_ID is acted on; other what values are ignored.
            if (msg.what == RECEIVE_CLIENT_ID) {
                cid = (String) msg.obj;

            }
        }
    }

    /**
     * Throws NullPointerException if called before onCreate has created handler.
     */
    public static void sendMessage(Message msg){
        handler.sendMessage(msg);
    }
}
