// Stand-in for the Tencent location SDK's TencentLocationRequest: how often fixes are wanted.
package com.tencent.map.geolocation;

public class TencentLocationRequest {
    /**
     * The level is kept but never read here, unlike the SDK, where it sets a fix's address detail.
     */
    private int requestLevel;
    private long interval = 10000;

    public static TencentLocationRequest create() {
        return new TencentLocationRequest();
    }

    public TencentLocationRequest setRequestLevel(int requestLevel) {
        this.requestLevel = requestLevel;
        return this;
    }

    public TencentLocationRequest setInterval(long interval) {
        this.interval = interval;
        return this;
    }

    public long getInterval() {
        return interval;
    }
}
