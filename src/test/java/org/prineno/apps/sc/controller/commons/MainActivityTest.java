/*
 * Drives MainActivity under Robolectric the way the page and the user would. Tests start the
 * screen through start and call the bridge with JSON strings. They read results from the answer
 * or, for flows that finish later, from the view.$returnKey scope under the key the bridge
 * returned. Looper idling stands in for the passage of time and for the hop to the UI thread.
 * Shadows record started activities, permission requests, toasts and dialogs.
 */
package org.prineno.apps.sc.controller.commons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.yxing.ScanCodeActivity;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.prineno.apps.sc.R;
import org.prineno.apps.sc.controller.MainActivity;
import org.prineno.apps.sc.receiver.PrineNoHomeWatcherReceiver;
import org.prineno.apps.sc.utils.PrineNoJsonUtil;
import org.prineno.apps.sc.view.PrineNoBadgeView;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The start screen, its bridge and its native parts, as the page and the user reach them. */
@RunWith(org.robolectric.RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity start(String url) {
        // setup runs create, start and resume, so initData has already loaded the URL when this
        // returns. A null URL leaves the page empty.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        intent.putExtra(BasePrinenoActivity.KEY_URL, url);
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    private String scanResult(MainActivity activity, String key) {
        // Results that arrive later are parked in view scope under the namespace $returnKey; this
        // reads the one stored under the given key.
        return activity.callApp("callGetGlobalValue", "{\"scope\":\"view.$returnKey\",\"key\":\"" + key + "\"}");
    }

    private static String returnedKey(String answer) {
        // Pulls the value out of an answer such as {"result":"abc"}, giving abc. The pattern stops
        // at the first quote, so it only suits values without quotes.
        return answer.replaceAll(".*\"result\":\"([^\"]*)\".*", "$1");
    }

    @Test
    public void startLoadsTheUrlWithJavaScriptAndTheBridge() {
        MainActivity activity = start("https://page.example/index.html");
        WebView webView = activity.findViewById(R.id.prineno_webview);

        assertEquals("https://page.example/index.html", shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        // This is an identity check: the page's JSCallApp object is this very activity, not the
        // JSCallApp helper.
        assertTrue(shadowOf(webView).getJavascriptInterface("JSCallApp") == activity);
    }

    @Test
    public void bridgeCalledFromThePageThreadRunsOnTheUiThread() throws Exception {
        final MainActivity activity = start(null);
        final String[] answer = new String[1];
        // A plain thread stands in for the WebView's bridge thread. callApp on that thread blocks
        // until the main looper runs the queued task.
        Thread page = new Thread(() -> answer[0] = activity.callApp("callPostShareContent", "{\"shareChannel\":\"SMS\"}"));
        page.start();
        long end = System.currentTimeMillis() + 5000;
        // Robolectric's main looper only runs queued work when idled, so the test pumps it until
        // the caller returns and gives up after five seconds rather than hanging.
        while (page.isAlive() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals("{\"result\":\"1\"}", answer[0]);
        assertEquals("分享方式错误（type = SMS）", ShadowToast.getTextOfLatestToast());
        // An unknown method name fails the reflective lookup and the bridge answers null. Called
        // here on the main thread, the task runs at once.
        assertNull(activity.callApp("callNoSuchMethod", "{}"));
    }

    @Test
    public void callActivityClosesGoesBackAndOpensAUrl() {
        MainActivity activity = start(null);
        Map<String, String> req = new HashMap<>();
        req.put(BasePrinenoActivity.KEY_URL, "https://page.example/next.html");
        // A URL alone opens another MainActivity carrying that URL and leaves this screen open.
        activity.callActivity(req);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("https://page.example/next.html", next.getStringExtra(BasePrinenoActivity.KEY_URL));
        assertFalse(activity.isFinishing());

        // With close added, the URL is ignored: the screen finishes and nothing new starts.
        req.put(BasePrinenoActivity.KEY_CALL_ACTIVITY, BasePrinenoActivity.VALUE_CLOSE);
        activity.callActivity(req);
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // A second screen is used because the first is already finishing, and back is expected to
        // finish it as well.
        MainActivity second = start(null);
        req.put(BasePrinenoActivity.KEY_CALL_ACTIVITY, BasePrinenoActivity.VALUE_BACK);
        second.callActivity(req);
        assertTrue(second.isFinishing());
    }

    @Test
    public void qrScanWithCameraGrantedStoresTheScannerResultForThePage() {
        Application app = RuntimeEnvironment.getApplication();
        // Granting the camera up front lets the scan start straight away instead of asking first.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        MainActivity activity = start(null);
        ShadowActivity shadow = shadowOf(activity);

        String key = returnedKey(activity.callApp("callPostQRCodeScanner", "{}"));
        // The scanner is started for a result under request code 1, and results delivered to that
        // intent fill the stored scan answer.
        ShadowActivity.IntentForResult scanner = shadow.getNextStartedActivityForResult();
        assertEquals(ScanCodeActivity.class.getName(), scanner.intent.getComponent().getClassName());
        assertEquals(1, scanner.requestCode);

        // Each delivered result overwrites the entry under the same key, so every check sees only
        // the latest result.
        shadow.receiveResult(scanner.intent, Activity.RESULT_OK, new Intent().putExtra("code", "abc"));
        assertEquals("{\"success\":true,\"result\":\"abc\"}", scanResult(activity, key));
        // A code of -1 is passed through but marked success false.
        shadow.receiveResult(scanner.intent, Activity.RESULT_OK, new Intent().putExtra("code", "-1"));
        assertEquals("{\"success\":false,\"result\":\"-1\"}", scanResult(activity, key));
        shadow.receiveResult(scanner.intent, Activity.RESULT_OK, new Intent().putExtra("code", "say \"hi\" \\o/"));
        // Quotes and backslashes have to survive a JSON parse, so the stored entry must be escaped
        // as JSON rather than pasted in.
        assertEquals("say \"hi\" \\o/", PrineNoJsonUtil.json2Object(scanResult(activity, key), Map.class).get("result"));
        // A result with no data, and a cancelled scan even when it carries a code, both store the
        // fixed failure text.
        shadow.receiveResult(scanner.intent, Activity.RESULT_OK, null);
        assertEquals("{\"success\":false,\"result\":\"扫码失败\"}", scanResult(activity, key));
        shadow.receiveResult(scanner.intent, Activity.RESULT_CANCELED, new Intent().putExtra("code", "xyz"));
        assertEquals("{\"success\":false,\"result\":\"扫码失败\"}", scanResult(activity, key));
    }

    @Test
    public void qrScanAsksForTheCameraAndStartsOnlyWhenGranted() {
        MainActivity activity = start(null);
        ShadowActivity shadow = shadowOf(activity);
        activity.callApp("callPostQRCodeScanner", "{}");
        // Without the permission, the bridge asks for the camera. The request is recorded as an
        // activity started for a result with request code 3.
        assertEquals(Manifest.permission.CAMERA, shadow.getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(3, shadow.getNextStartedActivityForResult().requestCode);

        // Denial starts nothing and shows the explanatory dialog instead.
        activity.onRequestPermissionsResult(3, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertNull(shadow.getNextStartedActivityForResult());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // A grant under the same code 3 goes on to start the scanner with code 1.
        activity.onRequestPermissionsResult(3, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult scanner = shadow.getNextStartedActivityForResult();
        assertEquals(ScanCodeActivity.class.getName(), scanner.intent.getComponent().getClassName());
        assertEquals(1, scanner.requestCode);
    }

    @Test
    public void scanBackAndUnknownRequestCodes() {
        MainActivity activity = start(null);
        // Code 3 results carry their own key and value extras and are stored under that key. A
        // value of -1 is again marked as a failure.
        shadowOf(activity).callOnActivityResult(3, Activity.RESULT_OK,
                new Intent().putExtra("key", "k3").putExtra("value", "v3"));
        assertEquals("{\"success\":true,\"result\":\"v3\"}", scanResult(activity, "k3"));
        shadowOf(activity).callOnActivityResult(3, Activity.RESULT_OK,
                new Intent().putExtra("key", "k3").putExtra("value", "-1"));
        assertEquals("{\"success\":false,\"result\":\"-1\"}", scanResult(activity, "k3"));
        shadowOf(activity).callOnActivityResult(3, Activity.RESULT_OK,
                new Intent().putExtra("key", "k3").putExtra("value", "a\"b"));
        assertEquals("a\"b", PrineNoJsonUtil.json2Object(scanResult(activity, "k3"), Map.class).get("result"));

        // Any other request code just toasts serverOnClick followed by the code.
        shadowOf(activity).callOnActivityResult(9, Activity.RESULT_OK, null);
        assertEquals("serverOnClick9", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bubblesShowTheirMessageInTheirColourAndGo() {
        MainActivity activity = start(null);
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        String[] messages = {"success", "info", "warning", "error"};
        // ARGB colours for success, info, warning and error, in the order the bubbles are added.
        int[] colours = {0xFF12A759, 0xFF405FED, 0xFFE63F00, 0xFFFF2D00};
        activity.showMsgSuccess(messages[0]);
        activity.showMsgInfo(messages[1]);
        activity.showMsgWarning(messages[2]);
        activity.showMsgError(messages[3]);
        for (int i = 0; i < messages.length; i++) {
            // Each bubble is added as the new last child of the decor view, so the four calls
            // occupy its last four slots in call order.
            TextView bubble = (TextView) decor.getChildAt(decor.getChildCount() - 4 + i);
            assertEquals(messages[i], bubble.getText().toString());
            assertEquals(colours[i], bubble.getCurrentTextColor());
        }
        int shown = decor.getChildCount();
        // Two seconds of looper time are enough for all four bubbles to be removed again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(shown - 4, decor.getChildCount());
    }

    @Test
    public void refusedPermissionsShowTheirDialog() {
        MainActivity activity = start(null);
        // In this test data, request codes 1, 2 and 3 pair with read storage, write storage and
        // camera, each with its own denial message.
        String[][] cases = {
                {"1", Manifest.permission.READ_EXTERNAL_STORAGE, "需要赋予访问存储卡的权限，不开启将无法正常工作！"},
                {"2", Manifest.permission.WRITE_EXTERNAL_STORAGE, "需要赋予写入存储卡的权限，不开启将无法正常工作！"},
                {"3", Manifest.permission.CAMERA, "需要赋予使用相机的权限，不开启将无法正常工作！"}};
        for (String[] c : cases) {
            activity.onRequestPermissionsResult(Integer.parseInt(c[0]), new String[]{c[1]},
                    new int[]{PackageManager.PERMISSION_DENIED});
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            assertEquals(c[2], ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
            // Dismissing each dialog matters for the last check. After a grant no new dialog
            // appears, so the latest dialog must read as not showing.
            dialog.dismiss();
        }
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void navbarTintButtonsBadgeAndPressColour() {
        MainActivity activity = start(null);
        Toolbar toolbar = activity.findViewById(R.id.prineno_navbar);
        // The title may be null or empty; mapping "null" to "" accepts both.
        assertEquals("", String.valueOf(toolbar.getTitle()).replace("null", ""));
        boolean tinted = false;
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        int mainColour = activity.getColor(R.color.prineno_main_color);
        // Some direct child of the decor view must have a plain background in the app's main
        // colour.
        for (int i = 0; i < decor.getChildCount(); i++) {
            View child = decor.getChildAt(i);
            tinted |= child.getBackground() instanceof ColorDrawable
                    && ((ColorDrawable) child.getBackground()).getColor() == mainColour;
        }
        assertTrue(tinted);

        // The toolbar's home item is handled and finishes the screen.
        assertTrue(activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
        assertTrue(activity.isFinishing());

        View done = activity.findViewById(R.id.prineno_navbar_doneRelativeLayout);
        ImageView doneImage = activity.findViewById(R.id.prineno_navbar_doneImageView);
        final int[] clicks = new int[1];
        View.OnClickListener click = v -> clicks[0]++;
        // Resource 0 shows the button but hides its image. Any non-zero id, even 1, makes the
        // image visible.
        activity.showToolBarDoneButton(0, null, click);
        assertEquals(View.VISIBLE, done.getVisibility());
        assertEquals(View.INVISIBLE, doneImage.getVisibility());
        activity.showToolBarDoneButton(1, null, click);
        assertEquals(View.VISIBLE, doneImage.getVisibility());
        activity.showToolBarDoneButton(R.drawable.prineno_navbar_cancel, null, click);
        assertEquals(R.drawable.prineno_navbar_cancel, shadowOf(doneImage.getDrawable()).getCreatedFromResId());
        done.performClick();
        assertEquals(1, clicks[0]);
        // Hiding also makes the button unclickable, not just invisible.
        activity.hideToolBarDoneButton();
        assertEquals(View.INVISIBLE, done.getVisibility());
        assertFalse(done.isClickable());

        View cancel = activity.findViewById(R.id.prineno_navbar_cancelLinearLayout);
        ImageView cancelImage = activity.findViewById(R.id.prineno_navbar_cancelImageView);
        // The cancel button follows the same rule for its image. Both buttons share the listener,
        // so the count reaches 2.
        activity.showToolBarCancelButton(0, null, click);
        assertEquals(View.INVISIBLE, cancelImage.getVisibility());
        activity.showToolBarCancelButton(R.drawable.prineno_navbar_done, null, click);
        assertEquals(View.VISIBLE, cancelImage.getVisibility());
        cancel.performClick();
        assertEquals(2, clicks[0]);
        activity.hideToolBarCancelButton();
        assertEquals(View.INVISIBLE, cancel.getVisibility());

        // The done image sits in the badge's FrameLayout, with the badge as its second child.
        FrameLayout badgeHolder = (FrameLayout) doneImage.getParent();
        PrineNoBadgeView badge = (PrineNoBadgeView) badgeHolder.getChildAt(1);
        assertEquals(2, badgeHolder.getChildCount());
        activity.showMessageBadgeNav("3");
        assertEquals(View.VISIBLE, badge.getVisibility());
        // A count of "0" hides the badge, just as null does.
        activity.showMessageBadgeNav("0");
        assertEquals(View.INVISIBLE, badge.getVisibility());
        activity.showMessageBadgeNav(null);
        assertEquals(View.INVISIBLE, badge.getVisibility());

        // The shared touch listener sets a pressed colour on down and puts back the very same
        // background drawable on up.
        View.OnTouchListener touch = activity.getmOnTouchListener();
        long now = SystemClock.uptimeMillis();
        cancel.setClickable(true);
        Drawable before = cancel.getBackground();
        touch.onTouch(cancel, MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertEquals(activity.getColor(R.color.colorMainHover), ((ColorDrawable) cancel.getBackground()).getColor());
        touch.onTouch(cancel, MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
        assertTrue(before == cancel.getBackground());
    }

    @Test
    public void homeWatcherMarksAHomePressUntilAsked() {
        Application app = RuntimeEnvironment.getApplication();
        MainActivity activity = start(null);
        // An activity and the application share one application context, so both lookups return
        // the same receiver.
        PrineNoHomeWatcherReceiver watcher = PrineNoHomeWatcherReceiver.getInstance(activity);
        assertTrue(watcher == PrineNoHomeWatcherReceiver.getInstance(app));

        // The same broadcast with another reason, such as the recent-apps button, sets no mark.
        // Idling delivers the broadcast.
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "recentapps"));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(watcher.interrupted());

        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        shadowOf(Looper.getMainLooper()).idle();
        // Reading clears the mark, so the second read is false.
        assertTrue(watcher.interrupted());
        assertFalse(watcher.interrupted());

        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        shadowOf(Looper.getMainLooper()).idle();
        // Starting another screen is expected to consume a pending mark, leaving nothing for this
        // read.
        Robolectric.buildActivity(MainActivity.class).setup().get();
        assertFalse(watcher.interrupted());
    }
}
