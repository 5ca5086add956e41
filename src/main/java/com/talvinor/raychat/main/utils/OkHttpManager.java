package com.talvinor.raychat.main.utils;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 网络请求,回调在主线程
 */
public class OkHttpManager {

    private static OkHttpManager instance;
    private final OkHttpClient client;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private OkHttpManager() {
        client = new OkHttpClient.Builder().connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS).build();
    }

    public static synchronized OkHttpManager getInstance() {
        if (instance == null) {
            instance = new OkHttpManager();
        }
        return instance;
    }

    /**
     * 表单提交
     */
    public void post(List<Param> params, String url, HttpCallBack callBack) {
        FormBody.Builder builder = new FormBody.Builder();
        for (Param param : params) {
            builder.add(param.key, param.value == null ? "" : param.value);
        }
        request(url, builder.build(), callBack);
    }

    /**
     * @param json true以json提交,false以表单提交
     */
    public void post(List<Param> params, String url, boolean json, HttpCallBack callBack) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (Param param : params) {
            map.put(param.key, param.value == null ? "" : param.value);
        }
        postMap(map, url, json, callBack);
    }

    /**
     * 表单和文件一起提交
     */
    public void post(List<Param> params, List<File> files, String url, HttpCallBack callBack) {
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Param param : params) {
            builder.addFormDataPart(param.key, param.value == null ? "" : param.value);
        }
        for (File file : files) {
            builder.addFormDataPart("file", file.getName(),
                    RequestBody.create(MediaType.parse("application/octet-stream"), file));
        }
        request(url, builder.build(), callBack);
    }

    /**
     * json提交
     */
    public void postMap(Map<String, Object> map, String url, HttpCallBack callBack) {
        postMap(map, url, true, callBack);
    }

    /**
     * @param json true以json提交,false以表单提交
     */
    public void postMap(Map<String, Object> map, String url, boolean json, HttpCallBack callBack) {
        if (json) {
            request(url, RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                    JSON.toJSONString(map)), callBack);
        } else {
            FormBody.Builder builder = new FormBody.Builder();
            for (Map.Entry<String, Object> entry : map.entrySet()) {
                builder.add(entry.getKey(), String.valueOf(entry.getValue()));
            }
            request(url, builder.build(), callBack);
        }
    }

    /**
     * callBack may be null: the reply is then dropped
     */
    private void request(String url, RequestBody body, final HttpCallBack callBack) {
        Request request = new Request.Builder().url(url).post(body).build();
        client.newCall(request).enqueue(callBack == null ? new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                response.close();
            }
        } : new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onFailure(e.toString());
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String body = response.body().string();
                final JSONObject jsonObject;
                try {
                    jsonObject = JSON.parseObject(body);
                } catch (Exception e) {
                    onFailure(call, new IOException(body));
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onResponse(jsonObject);
                    }
                });
            }
        });
    }

    public interface HttpCallBack {
        void onResponse(JSONObject jsonObject);

        void onFailure(String errorMsg);
    }
}
