// Stand-in for the Tencent location SDK's TencentLocation: one fix as TencentLocationManager
// delivers it.
package com.tencent.map.geolocation;

public interface TencentLocation {
    int ERROR_OK = 0;
    /** No fix: the device has no position (the `tencent.location` setting is unset). */
    int ERROR_UNKNOWN = 404;

    double getLatitude();

    double getLongitude();

    String getDistrict();
}
