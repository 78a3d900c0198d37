// Stand-in for the Tencent location SDK's TencentLocationManager, i.e. the device's position and
// the location cloud: delivers a fix right after the request and then every interval, on the
// main looper. The position is the system property `tencent.location` = "lat,lng,district"
// (e.g. "30.5801,114.2734,江汉区"), read at each delivery; unset or blank means no fix.
package com.tencent.map.geolocation;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class TencentLocationManager {
    private static TencentLocationManager instance;

    private final Handler main = new Handler(Looper.getMainLooper());

    public static synchronized TencentLocationManager getInstance(Context context) {
        if (instance == null) {
            instance = new TencentLocationManager();
        }
        return instance;
    }

    public int requestLocationUpdates(TencentLocationRequest request, TencentLocationListener listener) {
        main.post(new Runnable() {
            @Override
            public void run() {
                deliver(listener);
                main.postDelayed(this, request.getInterval());
            }
        });
        return 0;
    }

    private static void deliver(TencentLocationListener listener) {
        String setting = System.getProperty("tencent.location", "").trim();
        if (setting.isEmpty()) {
            listener.onLocationChanged(new Fix(0, 0, ""), TencentLocation.ERROR_UNKNOWN, "no fix");
            return;
        }
        String[] parts = setting.split(",", 3);
        listener.onLocationChanged(new Fix(Double.parseDouble(parts[0].trim()),
                Double.parseDouble(parts[1].trim()), parts[2].trim()), TencentLocation.ERROR_OK, "OK");
    }

    private static class Fix implements TencentLocation {
        private final double latitude;
        private final double longitude;
        private final String district;

        Fix(double latitude, double longitude, String district) {
            this.latitude = latitude;
            this.longitude = longitude;
            this.district = district;
        }

        @Override
        public double getLatitude() {
            return latitude;
        }

        @Override
        public double getLongitude() {
            return longitude;
        }

        @Override
        public String getDistrict() {
            return district;
        }
    }
}
