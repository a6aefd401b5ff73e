/*
 * Handlers that take the hosting activity and a JSON request string and return a string reply,
 * each parsing the request with PrineNoJsonUtil into a JSCallRequestBean when needed and
 * delegating the real work to the activity, the app cache or the database DAO. The auth, pay and
 * QR scan handlers do not wait for their result; they create a millisecond timestamp key with
 * getNewTime, hand it to the activity and return it as {"result":"<key>"}, so the caller can later
 * read the outcome stored under that key. Global values live in three stores picked by the first
 * part of a scope string such as "view.x", "app.x" or "db.x". The only shared state is the time
 * field, written under the instance lock by getNewTime.
 */
package org.prineno.apps.sc.js;

import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import androidx.core.hardware.fingerprint.FingerprintManagerCompat;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.prineno.apps.sc.commons.PrineNoDataCommons;
import org.prineno.apps.sc.controller.commons.BasePrinenoActivity;
import org.prineno.apps.sc.core.PrineNoCache;
import org.prineno.apps.sc.db.dao.PrinenoGlobalValueDao;
import org.prineno.apps.sc.utils.PrineNoJsonUtil;

/**
 * js调app业务类
 */
public class JSCallApp {

    /**
     * Last key produced by getNewTime; getCurrentTime reads it back and it is null until the first
     * key is made.
     */
    private String time;

    private final String TAG = this.getClass().getName();

    /**
     * 获取本机AppInfo的token标识
     *
     * @param mContext
     * @param requestData
     * @return
     */
    public String callGetDeviceToken(BasePrinenoActivity mContext, String requestData) {

        Log.i(TAG, "callGetDeviceToken: " + requestData);

        // The static registration id is returned as it is, with no check for null or empty.
        String androidRegistrationID = PrineNoDataCommons.ANDROID_REGISTRATIONID;

        Log.i(TAG, "callGetDeviceToken: " + PrineNoDataCommons.ANDROID_REGISTRATIONID);

        return androidRegistrationID;
    }

    /**
     * 获取APP信息
     *
     * @param mContext
     * @param requestData
     * @return
     */
    public String callGetAppId(BasePrinenoActivity mContext, String requestData) {

        Log.i(TAG, "callGetAppId: " + requestData);

        // The JSON is built by hand with three fixed keys and unescaped values, so a value holding
        // a quote would break it.
        StringBuffer sb = new StringBuffer();
        sb.append("{");
        sb.append("\"WX_APPID\":").append("\"").append("YOUR_WX_APPID").append("\"");
        sb.append(",");
        sb.append("\"QQ_APPID\":").append("\"").append("YOUR_QQ_APPID").append("\"");
        sb.append(",");
        sb.append("\"ALI_APPID\":").append("\"").append("YOUR_ALI_APPID").append("\"");
        sb.append("}");

        return sb.toString();
    }

    /**
     * 获取本机AppInfo的手机信息
     *
     * @param mContext
     * @param requestData
     * @return
     */
    public String callGetDeviceInfor(BasePrinenoActivity mContext, String requestData) {

        Log.i(TAG, "callGetDeviceInfor: " + requestData);

        // These defaults stay in place if building the real values throws, so the reply always has
        // both fields.
        String appversion = "UnknowAppVersion";
        String mobileInfor = "UnknowMobileInfor";

        String base = "2.3";
        String buildDate = "20220930";

        try {
            StringBuffer sb = new StringBuffer();
            int sdk = Build.VERSION.SDK_INT;
            String release = Build.VERSION.RELEASE;
            String brand = Build.BRAND;
            String product = Build.PRODUCT;
            String display = Build.DISPLAY;

            // The result has the form "[label:value];" repeated five times; for example SDK level
            // 30 adds "[SDK:30];".
            sb.append("[品牌:").append(brand).append("];");
            sb.append("[产品型号:").append(product).append("];");
            sb.append("[设备显示信息:").append(display).append("];");
            sb.append("[SDK:").append(sdk).append("];");
            sb.append("[RELEASE:").append(release).append("];");

            mobileInfor = sb.toString();

            // appVersion is base, a dot, then buildDate, matching the sample in the comment below.
            StringBuffer sbBase = new StringBuffer(base);
            sbBase.append(".").append(buildDate);

            appversion = sbBase.toString();

        } catch (Exception e) {
            Log.e(TAG, "callGetDeviceInfor: ", e);
        }

        /**
         * {"appVersion":"2.3.20220930","mobileInfor":"..."}
         */
        StringBuffer sb = new StringBuffer();
        // Values go in unescaped, so a quote in a Build field such as DISPLAY would produce
        // invalid JSON.
        sb.append("{");
        sb.append("\"appVersion\":").append("\"").append(appversion).append("\"");
        sb.append(",");
        sb.append("\"mobileInfor\":").append("\"").append(mobileInfor).append("\"");
        sb.append("}");


        return sb.toString();
    }


    /**
     * 判断微信是否安装
     *
     * @param requestData {"type":"WX"}
     */
    public String callGetAPPInstalled(BasePrinenoActivity mContext, String requestData) {

        // Any type other than "WX" gets "0"; for "WX" the activity's own answer is returned
        // unchanged.
        String result = "0";

        Log.i(TAG, "callGetAPPInstalled: " + requestData);

        // The bean is used with no null check, so requestData must parse into a bean.
        JSCallRequestBean requestBean = PrineNoJsonUtil.json2Object(requestData, JSCallRequestBean.class);

        String type = requestBean.getType();

        if ("WX".equals(type)) {
            result = mContext.callCheckWxAPPInstalled();
        }

        return result;
    }

    /**
     * 指纹支持检测
     *
     * @param requestData
     */
    public String callGetSupportFingerprint(BasePrinenoActivity mContext, String requestData) {

        Log.i(TAG, "callGetSupportFingerprint: " + requestData);

        // The fingerprint API exists only from Android M (API 23), so older devices always get
        // "0".
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return "0";
        } else {

            FingerprintManagerCompat fingerprintManager = FingerprintManagerCompat.from(mContext);

            // This checks only that a sensor exists, not that any fingerprint is enrolled.
            boolean hardwareDetected = fingerprintManager.isHardwareDetected();

            if (hardwareDetected) {
                return "1";
            }
        }

        return "0";
    }

    /**
     * H5初始化成功
     *
     * @param requestData
     */
    public String callPostH5InitSuccessHandle(BasePrinenoActivity mContext, String requestData) {

        Log.i(TAG, "callPostH5InitSuccessHandle: " + requestData);

        // The reply is a fixed "0" whatever the activity does.
        mContext.callH5InitSuccess();

        return "0";
    }

    /**
     * 设备登陆
     *
     * @param requestData
     */
    public String callPostLoginSuccessHandle(BasePrinenoActivity mContext, String requestData) {

        Log.i(TAG, "callPostLoginSuccessHandle: " + requestData);
        // requestData is only logged; the reply is a fixed success.
        return "{\"result\":\"1\"}";
    }

    /**
     * 第三方授权登录
     *
     * @param requestData
     */
    public String callPostThirdAuthorization(BasePrinenoActivity mContext, String requestData) {

        // The key is made before dispatch so the same value goes to the activity and back to the
        // caller; if getNewTime gives 12345 the reply is {"result":"12345"}.
        String currentTime = getNewTime();

        JSCallRequestBean requestBean = PrineNoJsonUtil.json2Object(requestData, JSCallRequestBean.class);

        String type = requestBean.getThirdAuthorizationType();

        // Both accepted types reach the same activity call, with the type passed through.
        if ("QQ_APP".equals(type)) {

            mContext.callThirdAuthorization(currentTime, type);

        } else if ("WX_APP".equals(type)) {

            mContext.callThirdAuthorization(currentTime, type);

        } else {
            //TODO 无效的login请求

            Toast.makeText(mContext, "登录方式错误（type = " + type + "）", Toast.LENGTH_LONG).show();

            // For an unknown type the error JSON is stored at once under the key in view area
            // "$returnKey", so a caller reading that key finds an error rather than nothing.
            String jsonResult = "{\"resultStatus\":\"" + "error status" + "\"," + "\"resultInfo\":\"" + "error info" + "\"}";

            mContext.setViewGlobalValue(currentTime, jsonResult, "$returnKey");
        }

        return "{\"result\":\"" + currentTime + "\"}";
    }

    /**
     * 支付接口
     *
     * @param requestData
     */
    public String callPostCallPay(BasePrinenoActivity mContext, String requestData) {

        // Same key pattern as callPostThirdAuthorization: make the key, dispatch, return it.
        String currentTime = getNewTime();

        JSCallRequestBean requestBean = PrineNoJsonUtil.json2Object(requestData, JSCallRequestBean.class);

        String type = requestBean.getPayType();

        if ("ALI_APP".equals(type)) {

            try {
                StringBuffer sb = new StringBuffer();

                // The order string is key=value pairs joined by "&", each value URL-encoded as
                // UTF-8 except sign, which goes last as received; every field must be non-null,
                // since URLEncoder.encode throws on null.
                sb.append("app_id=").append(URLEncoder.encode(requestBean.getAli_appId(), "UTF-8"));

                sb.append("&charset=").append(URLEncoder.encode(requestBean.getAli_charset(), "UTF-8"));
                sb.append("&method=").append(URLEncoder.encode(requestBean.getAli_method(), "UTF-8"));
                sb.append("&sign_type=").append(URLEncoder.encode(requestBean.getAli_signType(), "UTF-8"));
                sb.append("&version=").append(URLEncoder.encode(requestBean.getAli_version(), "UTF-8"));
                sb.append("&timestamp=").append(URLEncoder.encode(requestBean.getAli_timestamp(), "UTF-8"));
                sb.append("&biz_content=").append(URLEncoder.encode(requestBean.getAli_bizContent(), "UTF-8"));
                sb.append("&notify_url=").append(URLEncoder.encode(requestBean.getAli_notifyUrl(), "UTF-8"));
                sb.append("&sign=").append(requestBean.getAli_sign());

                String aliOrderInfo = sb.toString();

                mContext.callAliPay(currentTime, aliOrderInfo);

            } catch (UnsupportedEncodingException e) {
                // UTF-8 is always supported on Java, so this branch is not expected; if reached,
                // neither the pay call nor an error value is made for the key.
                e.printStackTrace();
            }

        } else if ("WX_APP".equals(type)) {

            // Request fields are renamed into map keys, for example wx_package becomes
            // packageValue.
            Map<String, String> args = new HashMap<>();

            args.put("appId", requestBean.getWx_appId());
            args.put("nonceStr", requestBean.getWx_noncestr());
            args.put("packageValue", requestBean.getWx_package());
            args.put("partnerId", requestBean.getWx_partnerid());
            args.put("sign", requestBean.getWx_sign());
            args.put("timeStamp", requestBean.getWx_timestamp());
            args.put("prepayId", requestBean.getWx_prepayid());

            mContext.callWxPay(currentTime, args);
        } else {
            //TODO 无效的支付请求

            Toast.makeText(mContext, "支付方式错误（type = " + requestBean.getPayType() + "）", Toast.LENGTH_LONG).show();

            String jsonResult = "{\"resultStatus\":\"" + "error status" + "\",\"resultInfo\":\"" + "error info" + "\"}";

            mContext.setViewGlobalValue(currentTime, jsonResult, "$returnKey");
        }

        return "{\"result\":\"" + currentTime + "\"}";
    }

    /**
     * 获取APP缓存值
     *
     * @param requestData
     * @scope view 页面范围
     * scope app  系统范围
     * scope db  持久化范围
     */
    public String callGetGlobalValue(BasePrinenoActivity mContext, String requestData) {

        Log.i(TAG, "callGetGlobalValue: " + requestData);

        JSCallRequestBean requestBean = PrineNoJsonUtil.json2Object(requestData, JSCallRequestBean.class);

        String scope = requestBean.getScope();

        // A scope like "view.page1" splits into area "view" and name "page1"; any scope without
        // exactly two parts, such as "a.b.c", or an unknown area leaves result null.
        String[] split = scope.split("\\.");

        String result = null;

        if (split.length == 2) {

            if ("view".equals(split[0])) {
                result = mContext.getViewGlobalValue(requestBean.getKey(), split[1]);
            } else if ("app".equals(split[0])) {
                result = PrineNoCache.getInstance().getAppGlobalValue(requestBean.getKey(), split[1]);
            } else if ("db".equals(split[0])) {
                // The db key joins the full scope and the key, so scope "db.user" and key "token"
                // give "db.user.token".
                result = new PrinenoGlobalValueDao().getDbGlobalValue(scope + "." + requestBean.getKey());
            }
        }

        Log.i(TAG, "callGetGlobalValue: result = " + result);

        return result;
    }

    /**
     * 保存APP值
     *
     * @param requestData
     */
    public String callPostGlobalValue(BasePrinenoActivity mContext, String requestData) {

        Log.i(TAG, "callPostGlobalValue: " + requestData);

        JSCallRequestBean requestBean = PrineNoJsonUtil.json2Object(requestData, JSCallRequestBean.class);

        String scope = requestBean.getScope();

        // Same scope rules as callGetGlobalValue; an invalid scope is skipped silently and the
        // reply is still "1".
        String[] split = scope.split("\\.");

        if (split.length == 2) {

            if ("view".equals(split[0])) {

                mContext.setViewGlobalValue(requestBean.getKey(), requestBean.getValue(), split[1]);

            } else if ("app".equals(split[0])) {

                PrineNoCache.getInstance().setAppGlobalValue(requestBean.getKey(), requestBean.getValue(), split[1]);

            } else if ("db".equals(split[0])) {

                // It uses the same composite key as callGetGlobalValue, so a value saved here is
                // found there.
                new PrinenoGlobalValueDao().saveDbGlobalValue(scope + "." + requestBean.getKey(), requestBean.getValue());
            }
        }

        return "{\"result\":\"1\"}";
    }

    /**
     * 扫一扫
     *
     * @param requestData
     */
    public String callPostQRCodeScanner(BasePrinenoActivity mContext, String requestData) {

        Log.i(TAG, "callPostQRCodeScanner: " + requestData);

        String currentTime = getNewTime();

        // The activity starts the scanner with this key; the scan outcome is expected to be stored
        // under it later.
        mContext.openQRCodeScanner(currentTime);

        return "{\"result\":\"" + currentTime + "\"}";
    }

    /**
     * 扫一扫-结果返回
     *
     * @param requestData
     */
    private String onQRCodeScannerBack(BasePrinenoActivity mContext, String requestData, String key) {

        Log.i(TAG, "onQRCodeScannerBack: " + requestData);

        // The map has the same JSON shape callPostGlobalValue parses, and its scope
        // "view.$returnKey" stores an empty value under the key, the same area the error branches
        // use; requestData is only logged.
        Map<String, String> requestBean = new HashMap<>();

        requestBean.put("key", key);
        requestBean.put("value", "");
        requestBean.put("scope", "view.$returnKey");

        callPostGlobalValue(mContext, PrineNoJsonUtil.object2Json(requestBean));

        return "{\"result\":\"1\"}";
    }

    /**
     * 发送分享数据
     *
     * @param requestData
     */
    public String callPostShareContent(BasePrinenoActivity mContext, String requestData) {

        JSCallRequestBean requestBean = PrineNoJsonUtil.json2Object(requestData, JSCallRequestBean.class);

        String type = requestBean.getShareChannel();


        // An unknown channel only shows a toast, and the reply is "1" in every case.
        if ("QQ".equals(type)) {

            mContext.callShareQQ(requestBean);

        } else if ("WX_CONTACTS".equals(type)) {

            mContext.callShareWX_CONTACTS(requestBean);

        } else if ("WX_CIRCLE".equals(type)) {

            mContext.callShareWX_CIRCLE(requestBean);

        } else {
            //TODO 无效的分享请求

            Toast.makeText(mContext, "分享方式错误（type = " + type + "）", Toast.LENGTH_LONG).show();
        }

        return "{\"result\":\"1\"}";
    }

    /**
     * 下载文件
     *
     * @param requestData
     */
    public String callPostDownLoadFile(BasePrinenoActivity mContext, String requestData) {

        JSCallRequestBean requestBean = PrineNoJsonUtil.json2Object(requestData, JSCallRequestBean.class);

        // The whole bean is passed on, and the reply is "1" whatever the activity does.
        mContext.callDownLoadFile(requestBean);


        return "{\"result\":\"1\"}";
    }


    /**
     * It is synchronized so concurrent callers do not interleave writes to time; two calls in the
     * same millisecond still get equal keys.
     */
    private synchronized String getNewTime() {

        time = String.valueOf(new Date().getTime());
        return time;
    }

    private String getCurrentTime() {

        return time;
    }

}
