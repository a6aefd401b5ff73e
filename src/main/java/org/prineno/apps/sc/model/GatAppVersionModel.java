/*
 * Fetches the version configuration JSON from a fixed address through the base async client.
 * prinenoHttpRequest (POST) or prinenoHttpGet stores the callback before starting the request, and
 * the base class then calls prinenoOnSuccess or prinenoOnFailure, which report to that callback.
 */
package org.prineno.apps.sc.model;

import android.content.Context;
import android.util.Log;

import cz.msebera.android.httpclient.Header;

import java.util.HashMap;
import java.util.Map;

import org.prineno.apps.sc.net.PrineNoBaseAsyncHttpClient;
import org.prineno.apps.sc.net.PrineNoHttpCallBack;
import org.prineno.apps.sc.utils.PrineNoJsonUtil;

/**
 * 检测APP更新
 */
public class GatAppVersionModel extends PrineNoBaseAsyncHttpClient {

    private final String TAG = this.getClass().getName();

    /**
     * Static address passed to the base client in the constructor.
     */
    private static String url = "https://cdn.appconf.example/cfc/app-conf/version/sc-version.json";

    private PrineNoHttpCallBack callBack;

    /**
     * 使用版本配置地址初始化请求
     */
    public GatAppVersionModel() {

        super(url);
    }

    /**
     * @param mContext
     * @method 开始请求
     */
    @Override
    public void prinenoHttpRequest(Context mContext, PrineNoHttpCallBack callBack) {

        this.callBack = callBack;

        super.baseHttpPost(mContext);
    }

    /**
     * 开始请求
     *
     * @param mContext
     */
    @Override
    public void prinenoHttpGet(Context mContext, PrineNoHttpCallBack callBack) {
        this.callBack = callBack;

        super.baseHttpGet(mContext);
    }

    /**
     * @param statusCode   响应码
     * @param headers
     * @param responseBody
     * @method 成功请求数据的回调
     */
    @Override
    public void prinenoOnSuccess(int statusCode, Header[] headers, byte[] responseBody) {

        // The body is decoded with the platform default charset.
        String result = new String(responseBody);
        HashMap<String, Object> jsonToObject = PrineNoJsonUtil.json2Object(result, HashMap.class);

        // A body with both "message" and "error" keys counts as failure; anything else, even a
        // null parse result, goes to success wrapped under KEY_MODEL_DATA.
        if (null != jsonToObject && jsonToObject.containsKey("message") && jsonToObject.containsKey("error")) {

            String message = (String) jsonToObject.get("message");

            callBack.brioneOneHttponFailure(TAG, message);

        } else {

            Map<String, Object> model = new HashMap<>();
            model.put("KEY_MODEL_DATA", jsonToObject);

            callBack.brioneOneHttponSuccess(TAG, model);

        }
    }

    /**
     * @param statusCode   响应码
     * @param headers
     * @param responseBody
     * @param errors
     * @method 请求失败
     */
    @Override
    public void prinenoOnFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable errors) {

        Log.e(TAG, "statusCode=" + statusCode);
        Log.e(TAG, "error=" + errors.getMessage());

        // Status 0 is reported as a timeout message; other codes pass the throwable's message, so
        // errors must be non-null.
        if (statusCode == 0) {
            callBack.brioneOneHttponFailure(TAG, "请求超时...");
        } else {
            callBack.brioneOneHttponFailure(TAG, errors.getMessage());
        }
    }
}
