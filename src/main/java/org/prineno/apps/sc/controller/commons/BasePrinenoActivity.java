/*
 * Base activity for screens that host a page calling into native code: it measures the screen
 * width in dp when created and uses that width to size four styles of LemonBubble messages. It
 * also keeps a two-level store (namespace, then key, then value) that getViewGlobalValue and
 * setViewGlobalValue read and write. Its QR scan flow starts in openQRCodeScanner, which saves the
 * return key and then either starts the scanner or asks for camera permission;
 * onRequestPermissionsResult starts the scanner once permission is granted. onActivityResult turns
 * the returned code into a JSON reply and passes it to JSCallApp.callPostGlobalValue under the
 * saved key. The payment, sharing, authorisation and download hooks are empty here or return "0",
 * and subclasses may override them.
 */
package org.prineno.apps.sc.controller.commons;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.yxing.ScanCodeActivity;
import com.yxing.ScanCodeConfig;

import java.util.HashMap;
import java.util.Map;

import net.lemonsoft.lemonbubble.LemonBubble;
import net.lemonsoft.lemonbubble.LemonBubbleInfo;
import net.lemonsoft.lemonbubble.enums.LemonBubbleLayoutStyle;
import net.lemonsoft.lemonbubble.enums.LemonBubbleLocationStyle;

import org.prineno.apps.sc.js.JSCallApp;
import org.prineno.apps.sc.js.JSCallRequestBean;
import org.prineno.apps.sc.receiver.PrineNoHomeWatcherReceiver;
import org.prineno.apps.sc.utils.PrineNoJsonUtil;

public abstract class BasePrinenoActivity extends Activity {

    public static final String KEY_CALL_ACTIVITY = "KEY_CALL_ACTIVITY";
    public static final String VALUE_CLOSE = "VALUE_CLOSE";
    public static final String VALUE_BACK = "VALUE_BACK";

    public static final String KEY_URL = "KEY_URL";

    private Uri mUri;
    private String returnKey;
    private String bizType;
    private String bizId;
    /**
     * Screen width in density-independent pixels, set in onCreate and used as the bubble width. It
     * stays 0 if a bubble is shown before onCreate has run.
     */
    private int viewWidth;

    /**
     * Holds only the most recent scan request's key: it is set by openQRCodeScanner and read in
     * onActivityResult, so a second scan started before the first returns replaces it.
     */
    private String QRCodeScannerReturnKey;
    /**
     * Maps namespace to a key/value map; a plain HashMap with no synchronisation.
     */
    private Map<String,Map<String,String>> nameSpaceMap = new HashMap<>();

    /**
     * Activity-result code for a reply carrying "key" and "value" extras. It equals
     * CODE_FOR_CAMERA_PERMISSION, but one is matched in onActivityResult and the other in
     * onRequestPermissionsResult, so the two never meet.
     */
    private final int ACTION_SCAN_BACK = 3;
    private final int CODE_FOR_READ_PERMISSION = 1 ;
    private final int CODE_FOR_WRITE_PERMISSION = 2 ;
    private final int CODE_FOR_CAMERA_PERMISSION = 3 ;

    private final String TAG = this.getClass().getName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WindowManager wm = (WindowManager) this
                .getSystemService(Context.WINDOW_SERVICE);

        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);

        // Pixels divided by density, truncated to int: for example, 1080 px at density 3.0 gives
        // 360.
        viewWidth = (int)(dm.widthPixels / dm.density);
    }

    protected void onResume(){
        super.onResume();
        PrineNoHomeWatcherReceiver.getInstance(this).interrupted();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 获取消息徽标展示方式.
     * @param isShow 是否展示，传入 0为不展示
     */
    public void showMessageBadge(String isShow){
        Log.i(TAG, "showMessageBadge base: "+ isShow);
    }

    /**
     * Returns "" when the namespace or the key is absent. A key stored with a null value through
     * the new-namespace branch of setViewGlobalValue is present, so this returns null for it.
     */
    public String getViewGlobalValue(String key, String nameSpace){
        if(nameSpaceMap.containsKey(nameSpace)){
            Map<String, String> nameSpaceMapValue = nameSpaceMap.get(nameSpace);
            if(nameSpaceMapValue.containsKey(key)){
                return nameSpaceMapValue.get(key);
            }
        }
        return "";
    }

    /**
     * In an existing namespace, a null or empty value removes the key and any other value replaces
     * it. For a new namespace, a fresh map is created and the value is stored exactly as given,
     * even null or "". For example, set("a", "", "ns") on an unknown "ns" keeps "a" → "", while
     * the same call once "ns" exists removes "a".
     */
    public void setViewGlobalValue(String key, String value, String nameSpace){
        Map<String, String> nameSpaceMapValue = new HashMap<String, String>();
        if(nameSpaceMap.containsKey(nameSpace)){
            nameSpaceMapValue = nameSpaceMap.get(nameSpace);
            if(value != null && value.length()>0){
                nameSpaceMapValue.put(key,value);
            } else {
                nameSpaceMapValue.remove(key);
            }
        } else {
            nameSpaceMapValue.put(key,value);
            nameSpaceMap.put(nameSpace,nameSpaceMapValue);
        }
    }


    /**
     * 展示成功提示提示信息
     *
     * @param msg
     */
    public void showMsgSuccess(String msg) {
        // Green success bubble, centred, viewWidth wide and 60 high, shown for 2000 ms. The info,
        // warning and error variants below place the bubble at the top and set only its width.
        LemonBubbleInfo bubbleInfo = LemonBubble.getRightBubbleInfo();
        bubbleInfo.setTitleColor(0xFF12A759);   //设置文本颜色
        bubbleInfo.setIconColor(0xFF12A759);    //设置icon颜色
        bubbleInfo.setTitleFontSize(16);        //设置文本字号
        bubbleInfo.setLayoutStyle(LemonBubbleLayoutStyle.ICON_LEFT_TITLE_RIGHT);  //设置图标在左/右
        bubbleInfo.setLocationStyle(LemonBubbleLocationStyle.CENTER);  //设置显示在正中
        bubbleInfo.setBubbleSize(viewWidth, 60);     //设置宽/高
        bubbleInfo.setProportionOfDeviation(0.01f);
        bubbleInfo.setTitle(msg);      //设置文本
        LemonBubble.showBubbleInfo(this, bubbleInfo,2000);
    }

    /**
     * 展示普通提示信息
     *
     * @param msg
     */
    public void showMsgInfo(String msg) {
        // Blue info bubble with the check-mark icon above the text, shown at the top for 2000 ms.
        LemonBubbleInfo bubbleInfo = LemonBubble.getRightBubbleInfo();
        bubbleInfo.setTitleColor(0xFF405FED);   //设置文本颜色
        bubbleInfo.setIconColor(0xFF405FED);    //设置icon颜色
        bubbleInfo.setTitleFontSize(16);        //设置文本字号
        bubbleInfo.setLayoutStyle(LemonBubbleLayoutStyle.ICON_TOP_TITLE_BOTTOM);  //设置图标在上/文本在下
        bubbleInfo.setLocationStyle(LemonBubbleLocationStyle.TOP);  //设置显示在顶部
        bubbleInfo.setBubbleWidth(viewWidth);     //设置宽
        bubbleInfo.setProportionOfDeviation(0.01f);
        bubbleInfo.setTitle(msg);      //设置文本
        LemonBubble.showBubbleInfo(this, bubbleInfo,2000);
    }

    /**
     * 展示警告提示信息
     * @param msg
     */
    public void showMsgWarning(String msg) {
        // Orange-red warning bubble; it uses the error icon, like showMsgError, and differs from
        // it only in colour.
        LemonBubbleInfo bubbleInfo = LemonBubble.getErrorBubbleInfo();
        bubbleInfo.setTitleColor(0xFFE63F00);   //设置文本颜色
        bubbleInfo.setIconColor(0xFFE63F00);    //设置icon颜色
        bubbleInfo.setTitleFontSize(16);        //设置文本字号
        bubbleInfo.setLayoutStyle(LemonBubbleLayoutStyle.ICON_TOP_TITLE_BOTTOM);  //设置图标在上/文本在下
        bubbleInfo.setLocationStyle(LemonBubbleLocationStyle.TOP);  //设置显示在顶部
        bubbleInfo.setBubbleWidth(viewWidth);     //设置宽
        bubbleInfo.setProportionOfDeviation(0.01f);
        bubbleInfo.setTitle(msg);      //设置文本
        LemonBubble.showBubbleInfo(this, bubbleInfo,2000);
    }

    /**
     * 展示错误提示信息
     * @param msg
     */
    public void showMsgError(String msg) {
        LemonBubbleInfo bubbleInfo = LemonBubble.getErrorBubbleInfo();
        bubbleInfo.setTitleColor(0xFFFF2D00);   //设置文本颜色
        bubbleInfo.setIconColor(0xFFFF2D00);    //设置icon颜色
        bubbleInfo.setTitleFontSize(16);        //设置文本字号
        bubbleInfo.setLayoutStyle(LemonBubbleLayoutStyle.ICON_TOP_TITLE_BOTTOM);  //设置图标在上/文本在下
        bubbleInfo.setLocationStyle(LemonBubbleLocationStyle.TOP);  //设置显示在顶部
        bubbleInfo.setBubbleWidth(viewWidth);     //设置宽
        bubbleInfo.setProportionOfDeviation(0.01f);
        bubbleInfo.setTitle(msg);      //设置文本
        LemonBubble.showBubbleInfo(this, bubbleInfo,2000);
    }

    /**
     * 底层微信支付接口
     * @param backKey
     * @param orderInfo
     */
    public void callWxPay(String backKey,Map<String,String> orderInfo){
    }

    /**
     * 校验微信 APP 客户端是否安装
     *
     * @return  0 -- 没有安装微信 APP 客户端
     *          1 -- 微信 APP 客户端正常
     */
    public String callCheckWxAPPInstalled() {
        // The base answer is always "0" (not installed); only a subclass override can report "1".
        return "0";
    }

    /**
     * H5页面已初始化成功的回调
     * @return  "0"
     */
    public String callH5InitSuccess() {
        return "0";
    }

    /**
     * 底层支付宝支付接口
     * @param backKey
     * @param orderInfo
     */
    public void callAliPay(String backKey,String orderInfo){
    }

    /**
     * 底层第三方授权接口
     * @param backKey
     * @param type
     */
    public void callThirdAuthorization(String backKey, String type) {
    }

    /**
     * 底层分享： 微信联系人
     * @param bean
     */
    public void callShareWX_CONTACTS(JSCallRequestBean bean) {
    }

    /**
     * 底层分享： 微信圈子
     * @param bean
     */
    public void callShareWX_CIRCLE(JSCallRequestBean bean) {
    }

    /**
     * 底层分享： QQ
     * @param bean
     */
    public void callShareQQ(JSCallRequestBean bean) {
    }

    public void callDownLoadFile(JSCallRequestBean bean) {

    }

    /**
     * 扫码
     * @param returnKey 返回key
     */
    public void openQRCodeScanner(String returnKey){
        // Saved before the permission check, so the key is still available when the scan starts
        // later from the permission callback.
        QRCodeScannerReturnKey = returnKey;
        int checkPermission = ContextCompat.checkSelfPermission(getApplication(), Manifest.permission.CAMERA);

        // 如果有权限
        if (checkPermission == PackageManager.PERMISSION_GRANTED) {
            startScanner();
        } else if (checkPermission != PackageManager.PERMISSION_GRANTED) { //申请权限
            // The reply comes back to onRequestPermissionsResult with code 3, which starts the
            // scanner if the permission was granted.
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.CAMERA}, CODE_FOR_CAMERA_PERMISSION);
        }
    }

    /**
     * 启动扫码
     */
    private void startScanner(){
        // White style with sound off; the scanner's result returns to onActivityResult with
        // ScanCodeConfig.QUESTCODE.
        ScanCodeConfig config = ScanCodeConfig.create(this)
                .setStyle(Color.WHITE)
                .setPlayAudio(false)
                .buidler();
        config.start(ScanCodeActivity.class);
    }

    /**
     * 判断是否有外部存储设备sdcard
     * @return true | false
     */
    private boolean hasSdcard() {
        // True only for MEDIA_MOUNTED; a read-only mount gives a different state string and so
        // returns false.
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 调用原生 Activity 接口
     * @param req
     */
    public abstract void callActivity(Map req);

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than OK, such as the user backing out of the scanner, returns here
        // without posting a reply.
        if(Activity.RESULT_OK != resultCode){
            return ;
        }

        switch(requestCode){

            /* 扫码返回. */
            case ACTION_SCAN_BACK: {

                // Expects extras named "key" and "value". A value of "-1" becomes success false
                // and anything else success true, with the value JSON-encoded by PrineNoJsonUtil.
                // A missing "value" extra gives the string "null", because String.valueOf maps a
                // null reference to "null".
                if(null != data) {
                    String code = data.getExtras().getString("key");
                    String result = data.getExtras().getString("value");

                    Map<String,Object> rspParamMap = new HashMap<>();
                    rspParamMap.put("key",code);
                    if("-1".equals(result)) {
                        rspParamMap.put("value","{\"success\":false,\"result\":" + PrineNoJsonUtil.object2Json(String.valueOf(result)) + "}");
                    } else {
                        rspParamMap.put("value","{\"success\":true,\"result\":" + PrineNoJsonUtil.object2Json(String.valueOf(result)) + "}");
                    }
                    rspParamMap.put("scope","view.$returnKey");

                    // The whole map is serialised to JSON and passed, together with this activity,
                    // to JSCallApp.callPostGlobalValue.
                    new JSCallApp().callPostGlobalValue(this, PrineNoJsonUtil.object2Json(rspParamMap));
                }
                break ;
            }
            /* 扫码页面返回. */
            case ScanCodeConfig.QUESTCODE:
                if(null != data){
                    // Uses the key saved by openQRCodeScanner, because the scanner's intent does
                    // not carry it.
                    String key = QRCodeScannerReturnKey;
                    Map<String,Object> rspParamMap = new HashMap<>();
                    rspParamMap.put("key",key);
                    Bundle bundle = data.getExtras();
                    // The default failure text survives only when the bundle is null. If the
                    // bundle lacks "code", getString returns null and the reply becomes success
                    // true with result "null".
                    String code = "扫码失败";
                    if(null != bundle){
                        code = bundle.getString("code");
                    }
                    if("-1".equals(code)) {
                        rspParamMap.put("value","{\"success\":false,\"result\":" + PrineNoJsonUtil.object2Json(String.valueOf(code)) + "}");
                    } else {
                        rspParamMap.put("value","{\"success\":true,\"result\":" + PrineNoJsonUtil.object2Json(String.valueOf(code)) + "}");
                    }
                    rspParamMap.put("scope","view.$returnKey");

                    new JSCallApp().callPostGlobalValue(this, PrineNoJsonUtil.object2Json(rspParamMap));
                }else{
                    // OK result with no intent: the reply is a failure carrying the fixed text,
                    // which is concatenated directly rather than JSON-encoded.
                    String key = QRCodeScannerReturnKey;
                    String code = "扫码失败";
                    Map<String,Object> rspParamMap = new HashMap<>();
                    rspParamMap.put("key",key);
                    rspParamMap.put("value","{\"success\":false,\"result\":\"" + code + "\"}");
                    rspParamMap.put("scope","view.$returnKey");
                    new JSCallApp().callPostGlobalValue(this, PrineNoJsonUtil.object2Json(rspParamMap));
                }
                break;
            default:
                // Any other OK result only shows a short toast with the code appended, for example
                // "serverOnClick7".
                Toast.makeText(this, "serverOnClick" + requestCode, Toast.LENGTH_SHORT).show();
                break;
        }
    }


    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty result array (an interrupted request) is ignored. Otherwise only the first
        // permission and result are checked, because each request here asks for a single
        // permission.
        if (grantResults.length == 0) {
            return;
        }

        if(requestCode == CODE_FOR_READ_PERMISSION) {
            if(permissions[0].equals(android.Manifest.permission.READ_EXTERNAL_STORAGE) && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                //用户同意，执行操作

            }else{
                //用户不同意，向用户展示该权限作用
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    // Shown only when the system offers no rationale, for example after the user
                    // chose not to be asked again; both buttons just close the dialog.
                    new AlertDialog.Builder(this).setMessage("需要赋予访问存储卡的权限，不开启将无法正常工作！")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }).create().show();
                }
            }
        }else if(requestCode == CODE_FOR_WRITE_PERMISSION) {
            if(permissions[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE) && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                //用户同意，执行操作
            }else{
                //用户不同意，向用户展示该权限作用
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    // Same pattern as the read case, for write access.
                    new AlertDialog.Builder(this).setMessage("需要赋予写入存储卡的权限，不开启将无法正常工作！")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }).create().show();
                }
            }
        } else if (requestCode == CODE_FOR_CAMERA_PERMISSION){
            // Granting camera access continues the scan begun in openQRCodeScanner, using the
            // return key saved there.
            if (permissions[0].equals(Manifest.permission.CAMERA) && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                //用户同意，执行操作
                startScanner();
            } else {
                //用户不同意，向用户展示该权限作用
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                    // On denial this dialog appears under the same rationale rule as above; the
                    // scan is not retried.
                    new AlertDialog.Builder(this).setMessage("需要赋予使用相机的权限，不开启将无法正常工作！")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }).create().show();
                }
            }
        }
    }
}
