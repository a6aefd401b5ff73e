/*
 * Calls each bridge method by name with JSON strings on a started MainActivity, then checks the
 * answer, the toast shown or the value stored. The scope tests pin down three storage levels: view
 * per screen, app shared by all screens, and db persisted in SQLite. The pay tests use
 * PayActivity, whose hooks record what the bridge hands them instead of paying.
 */
package org.prineno.apps.sc.js;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.prineno.apps.sc.commons.PrineNoDataCommons;
import org.prineno.apps.sc.controller.MainActivity;
import org.prineno.apps.sc.db.dao.PrinenoGlobalValueDao;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;

/** The page's bridge calls, made through the bridge of a running MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class JSCallAppTest {

    /** A screen whose pay hooks record what they receive. */
    public static class PayActivity extends MainActivity {
        /**
         * The hooks fill these: the key the result will come back under, the ALI_APP order string
         * and the WX_APP argument map.
         */
        String backKey;
        String aliOrderInfo;
        Map<String, String> wxArgs;

        /**
         * Overriding the hook keeps the test from reaching a pay SDK and captures the hook's
         * arguments.
         */
        @Override
        public void callAliPay(String backKey, String orderInfo) {
            this.backKey = backKey;
            aliOrderInfo = orderInfo;
        }

        @Override
        public void callWxPay(String backKey, Map<String, String> orderInfo) {
            this.backKey = backKey;
            wxArgs = orderInfo;
        }
    }

    private static MainActivity start() {
        // Each call makes a fresh screen, so view-scope values never carry over between calls.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static String returnedKey(String answer) {
        // Takes the returned key out of an answer of the form {"result":"key"}.
        return answer.replaceAll(".*\"result\":\"([^\"]*)\".*", "$1");
    }

    @Test
    public void deviceAndAppInformation() {
        MainActivity activity = start();
        // The registration id is a static field, so the test sets it directly rather than through
        // push registration.
        PrineNoDataCommons.ANDROID_REGISTRATIONID = "reg-123";
        assertEquals("reg-123", activity.callApp("callGetDeviceToken", "{}"));
        assertEquals("{\"WX_APPID\":\"YOUR_WX_APPID\",\"QQ_APPID\":\"YOUR_QQ_APPID\",\"ALI_APPID\":\"YOUR_ALI_APPID\"}",
                activity.callApp("callGetAppId", "{}"));
        String info = activity.callApp("callGetDeviceInfor", "{}");
        // The device info opens with the app version and the brand, and lists the SDK level, which
        // is 35 under this test host.
        assertTrue(info, info.startsWith("{\"appVersion\":\"2.3.20220930\",\"mobileInfor\":\"[品牌:"));
        assertTrue(info, info.contains("[SDK:35];"));
        // 0 means no: WX is not installed in the test host.
        assertEquals("0", activity.callApp("callGetAPPInstalled", "{\"type\":\"WX\"}"));
        assertEquals("0", activity.callApp("callPostH5InitSuccessHandle", "{}"));
        assertEquals("{\"result\":\"1\"}", activity.callApp("callPostLoginSuccessHandle", "{}"));
    }

    @Test
    public void fingerprintOnlyWithHardware() {
        MainActivity activity = start();
        assertEquals("0", activity.callApp("callGetSupportFingerprint", "{}"));
        // Both the fingerprint system feature and detected hardware are switched on before support
        // reads as 1.
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        ((ShadowFingerprintManager) Shadow.extract(activity.getSystemService(Context.FINGERPRINT_SERVICE)))
                .setIsHardwareDetected(true);
        assertEquals("1", activity.callApp("callGetSupportFingerprint", "{}"));
    }

    @Test
    public void viewScopeBelongsToTheScreen() {
        MainActivity activity = start();
        assertEquals("{\"result\":\"1\"}",
                activity.callApp("callPostGlobalValue", "{\"scope\":\"view.x\",\"key\":\"k\",\"value\":\"v1\"}"));
        assertEquals("v1", activity.callApp("callGetGlobalValue", "{\"scope\":\"view.x\",\"key\":\"k\"}"));
        // A second screen starts with an empty view scope, and an unknown namespace reads as
        // empty.
        assertEquals("", start().callApp("callGetGlobalValue", "{\"scope\":\"view.x\",\"key\":\"k\"}"));
        assertEquals("", activity.callApp("callGetGlobalValue", "{\"scope\":\"view.y\",\"key\":\"k\"}"));
        // Posting an empty value deletes the key, so it reads back as empty.
        activity.callApp("callPostGlobalValue", "{\"scope\":\"view.x\",\"key\":\"k\",\"value\":\"\"}");
        assertEquals("", activity.callApp("callGetGlobalValue", "{\"scope\":\"view.x\",\"key\":\"k\"}"));
    }

    @Test
    public void appScopeIsSharedByAllScreens() {
        start().callApp("callPostGlobalValue", "{\"scope\":\"app.a\",\"key\":\"k\",\"value\":\"shared\"}");
        MainActivity other = start();
        // The app scope lives in the PrineNoCache singleton, so another screen sees the value.
        assertEquals("shared", other.callApp("callGetGlobalValue", "{\"scope\":\"app.a\",\"key\":\"k\"}"));
        assertEquals("", other.callApp("callGetGlobalValue", "{\"scope\":\"app.b\",\"key\":\"k\"}"));
        // With no value, an existing namespace has the key removed. In a new namespace the missing
        // value is stored as null and read back as null.
        other.callApp("callPostGlobalValue", "{\"scope\":\"app.a\",\"key\":\"k\"}");
        assertEquals("", other.callApp("callGetGlobalValue", "{\"scope\":\"app.a\",\"key\":\"k\"}"));
        other.callApp("callPostGlobalValue", "{\"scope\":\"app.c\",\"key\":\"k\"}");
        assertEquals(null, other.callApp("callGetGlobalValue", "{\"scope\":\"app.c\",\"key\":\"k\"}"));
    }

    @Test
    public void dbScopeIsPersisted() {
        start().callApp("callPostGlobalValue", "{\"scope\":\"db.d\",\"key\":\"k\",\"value\":\"v1\"}");
        MainActivity other = start();
        other.callApp("callPostGlobalValue", "{\"scope\":\"db.d\",\"key\":\"k\",\"value\":\"v2\"}");
        assertEquals("v2", other.callApp("callGetGlobalValue", "{\"scope\":\"db.d\",\"key\":\"k\"}"));
        // The database key is the scope and the key joined by a dot, and the second write replaced
        // the first.
        assertEquals("v2", new PrinenoGlobalValueDao().getDbGlobalValue("db.d.k"));
        assertEquals("", other.callApp("callGetGlobalValue", "{\"scope\":\"db.d\",\"key\":\"missing\"}"));
    }

    @Test
    public void unknownAuthPayAndShareTypesToastAndStoreTheError() {
        MainActivity activity = start();
        // The fixed error JSON that is stored for the page when a type is unknown.
        String error = "{\"resultStatus\":\"error status\",\"resultInfo\":\"error info\"}";

        // Unknown login and pay types answer with a key, toast the bad type and store the error
        // JSON under that key.
        String key = returnedKey(activity.callApp("callPostThirdAuthorization", "{\"thirdAuthorizationType\":\"SMS\"}"));
        assertEquals("登录方式错误（type = SMS）", ShadowToast.getTextOfLatestToast());
        assertEquals(error, activity.callApp("callGetGlobalValue", "{\"scope\":\"view.$returnKey\",\"key\":\"" + key + "\"}"));

        key = returnedKey(activity.callApp("callPostCallPay", "{\"payType\":\"CARD\"}"));
        assertEquals("支付方式错误（type = CARD）", ShadowToast.getTextOfLatestToast());
        assertEquals(error, activity.callApp("callGetGlobalValue", "{\"scope\":\"view.$returnKey\",\"key\":\"" + key + "\"}"));

        // An unknown share channel toasts but still answers result 1.
        assertEquals("{\"result\":\"1\"}", activity.callApp("callPostShareContent", "{\"shareChannel\":\"SMS\"}"));
        assertEquals("分享方式错误（type = SMS）", ShadowToast.getTextOfLatestToast());

        // Known types and a pdf download show no toast, so the toast count stays the same.
        int toasts = ShadowToast.shownToastCount();
        activity.callApp("callPostThirdAuthorization", "{\"thirdAuthorizationType\":\"WX_APP\"}");
        activity.callApp("callPostShareContent", "{\"shareChannel\":\"QQ\"}");
        assertEquals("{\"result\":\"1\"}", activity.callApp("callPostDownLoadFile", "{\"type\":\"pdf\"}"));
        assertEquals(toasts, ShadowToast.shownToastCount());
    }

    @Test
    public void payHandsTheOrderToTheScreensHook() {
        PayActivity activity = Robolectric.buildActivity(PayActivity.class).setup().get();
        // The ali_ fields become one order string of URL-encoded key=value pairs joined by & in a
        // fixed order, with a space written as + and a colon as %3A.
        String key = returnedKey(activity.callApp("callPostCallPay", "{\"payType\":\"ALI_APP\",\"ali_appId\":\"2021\","
                + "\"ali_charset\":\"utf-8\",\"ali_method\":\"alipay.trade.app.pay\",\"ali_signType\":\"RSA2\","
                + "\"ali_version\":\"1.0\",\"ali_timestamp\":\"2026-12-18 10:00:00\",\"ali_bizContent\":\"{\\\"a\\\":1}\","
                + "\"ali_notifyUrl\":\"https://n.example/cb?x=1\",\"ali_sign\":\"s%2B\"}"));
        assertEquals(key, activity.backKey);
        // The sign arrives already encoded and is appended unchanged, so s%2B stays s%2B rather
        // than becoming s%252B.
        assertEquals("app_id=2021&charset=utf-8&method=alipay.trade.app.pay&sign_type=RSA2&version=1.0"
                + "&timestamp=2026-12-18+10%3A00%3A00&biz_content=%7B%22a%22%3A1%7D"
                + "&notify_url=https%3A%2F%2Fn.example%2Fcb%3Fx%3D1&sign=s%2B", activity.aliOrderInfo);

        key = returnedKey(activity.callApp("callPostCallPay", "{\"payType\":\"WX_APP\",\"wx_appId\":\"wxa\","
                + "\"wx_noncestr\":\"n\",\"wx_package\":\"Sign=WXPay\",\"wx_partnerid\":\"p\",\"wx_sign\":\"s\","
                + "\"wx_timestamp\":\"123\",\"wx_prepayid\":\"pre\"}"));
        // The wx_ fields are renamed to the keys the WX_APP hook receives, with the package under
        // packageValue.
        Map<String, String> expected = new HashMap<>();
        expected.put("appId", "wxa");
        expected.put("nonceStr", "n");
        expected.put("packageValue", "Sign=WXPay");
        expected.put("partnerId", "p");
        expected.put("sign", "s");
        expected.put("timeStamp", "123");
        expected.put("prepayId", "pre");
        assertEquals(key, activity.backKey);
        assertEquals(expected, activity.wxArgs);
    }
}
