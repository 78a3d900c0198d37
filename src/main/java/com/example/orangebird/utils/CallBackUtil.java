package com.example.orangebird.utils;

import okhttp3.Call;

/**
 * Request callback, called on the main thread by HttpUtils. onResponse gets the server's data as
 * Gson reads it untyped (String, Double, Boolean, map, list), or "" when there is none.
 */
public abstract class CallBackUtil<T> {

    public abstract void onFailure(Call call, Exception e);

    public abstract void onResponse(Object response);
}
