package com.example.orangebird.utils;

import android.os.Handler;
import android.os.Looper;

import com.example.orangebird.constant.Const;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Sends every request to the server named by the system property "orangebird.server" (default
 * Const.Url), keeping the given URL's path and query, with the stored token in the "token" header.
 * The server answers {"code":0,"msg":..,"data":..}: code 0 hands data to onResponse, a refusal
 * (code != 0) or no data hands "". Network errors and non-2xx answers go to onFailure.
 */
public class HttpUtils {
    private static final String SERVER = System.getProperty("orangebird.server", Const.Url);
    private static final OkHttpClient client = new OkHttpClient();
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final Gson gson = new Gson();

    public static void okHttpGet(String url, CallBackUtil callBack) {
        okHttpGet(url, null, callBack);
    }

    public static void okHttpGet(String url, Map<String, String> params, CallBackUtil callBack) {
        HttpUrl.Builder builder = HttpUrl.get(serverUrl(url)).newBuilder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                builder.addQueryParameter(entry.getKey(), entry.getValue());
            }
        }
        send(new Request.Builder().url(builder.build()), callBack);
    }

    /** A String body is sent as it is, anything else as its Gson JSON. */
    public static void okHttpPostJson(String url, Object body, CallBackUtil callBack) {
        String json = body instanceof String ? (String) body : gson.toJson(body);
        send(new Request.Builder().url(serverUrl(url)).post(RequestBody.create(JSON, json)), callBack);
    }

    public static void okHttpUploadFile(String url, File file, String fileKey, String fileType, CallBackUtil callBack) {
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart(fileKey == null ? "file" : fileKey, file.getName(),
                        RequestBody.create(MediaType.parse(fileType), file))
                .build();
        send(new Request.Builder().url(serverUrl(url)).post(body), callBack);
    }

    // The host of the given URL is dropped; its path (even "//api/...") and query are kept.
    public static String serverUrl(String url) {
        int start = url.indexOf('/', url.indexOf("://") + 3);
        String base = SERVER.endsWith("/") ? SERVER.substring(0, SERVER.length() - 1) : SERVER;
        return base + (start < 0 ? "/" : url.substring(start));
    }

    private static void send(Request.Builder builder, CallBackUtil callBack) {
        Request request = builder.header("token", String.valueOf(SharedPreferencesUtil.getData("token", ""))).build();
        Handler main = new Handler(Looper.getMainLooper());
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                main.post(() -> callBack.onFailure(call, e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    Map<?, ?> result = gson.fromJson(body.string(), Map.class);
                    Object data = ((Number) result.get("code")).intValue() == 0 ? result.get("data") : null;
                    Object value = data == null ? "" : data;
                    main.post(() -> callBack.onResponse(value));
                } catch (Exception e) {
                    main.post(() -> callBack.onFailure(call, e));
                }
            }
        });
    }
}
