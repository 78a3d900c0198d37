/*
 * Location states as four distinct int codes: INIT, LOCATING, FAILED and SUCCESS.
 */
package com.example.orangebird.constant;

public class LocateState {
    // 定位状态
    public static final int INIT = 999;
    public static final int LOCATING = 111;
    public static final int FAILED = 666;
    public static final int SUCCESS = 888;
}
