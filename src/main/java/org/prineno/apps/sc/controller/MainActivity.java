/*
 * Hosts the H5 page in a WebView and serves its native calls. onCreate sets the layout before
 * initView looks up the WebView, enables JavaScript and exposes this activity to the page as
 * JSCallApp; initData then loads the URL from the starting intent. callApp runs the named
 * JSCallApp method on the UI thread and waits for its string. callActivity closes the screen, goes
 * back or opens a URL in a new MainActivity.
 */
package org.prineno.apps.sc.controller;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import org.prineno.apps.sc.R;
import org.prineno.apps.sc.controller.commons.BasePrinenoActivity;
import org.prineno.apps.sc.controller.commons.BasePrinenoNavbarActivity;
import org.prineno.apps.sc.js.JSCallApp;

/**
 * 启动页面：承载 H5 页面，并以 JSCallApp 对象向页面提供原生接口
 */
public class MainActivity extends BasePrinenoNavbarActivity {

    private final String TAG = this.getClass().getName();

    private final JSCallApp jsCallApp = new JSCallApp();

    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initView();
        initData();
    }

    @Override
    protected void initView() {
        initNavgation(null);

        mWebView = findViewById(R.id.prineno_webview);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.addJavascriptInterface(this, "JSCallApp");
    }

    @Override
    protected void initData() {
        String url = getIntent().getStringExtra(KEY_URL);
        if (null != url) {
            mWebView.loadUrl(url);
        }
    }

    /**
     * 页面调用原生接口：在 UI 线程上执行 JSCallApp 的同名方法并返回其结果
     *
     * @param method      JSCallApp 的方法名，如 callGetDeviceInfor
     * @param requestData 请求 JSON
     */
    @JavascriptInterface
    public String callApp(final String method, final String requestData) {
        FutureTask<String> task = new FutureTask<>(new Callable<String>() {
            @Override
            public String call() throws Exception {
                // The method is looked up by name with the (BasePrinenoActivity, String)
                // signature, so an unknown name throws and ends in the null return below.
                return (String) JSCallApp.class.getMethod(method, BasePrinenoActivity.class, String.class)
                        .invoke(jsCallApp, MainActivity.this, requestData);
            }
        });
        // The page calls in on the WebView's own thread. runOnUiThread runs the task at once when
        // already on the UI thread and otherwise queues it, and get blocks until it has run.
        runOnUiThread(task);
        try {
            return task.get();
        } catch (Exception e) {
            Log.e(TAG, "callApp: " + method, e);
            return null;
        }
    }

    @Override
    public void callActivity(Map req) {
        Object action = req.get(KEY_CALL_ACTIVITY);
        // Close is checked before back, and both before a URL, so a request carrying close and a
        // URL only closes.
        if (VALUE_CLOSE.equals(action)) {
            finish();
        } else if (VALUE_BACK.equals(action)) {
            onBackPressed();
        } else if (null != req.get(KEY_URL)) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra(KEY_URL, String.valueOf(req.get(KEY_URL)));
            startActivity(intent);
        }
    }
}
