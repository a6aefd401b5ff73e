/*
 * Base for requests to one URL fixed at construction, all sent through a single AsyncHttpClient
 * shared by every instance. baseHttpPost and baseHttpGet send the request for a subclass. The
 * outcome reaches prinenoOnSuccess or prinenoOnFailure through a fresh handler made for each
 * request.
 */
package org.prineno.apps.sc.net;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

/**
 * 网络请求基类：以 AsyncHttpClient 请求构造时给出的地址，结果交给子类处理
 */
public abstract class PrineNoBaseAsyncHttpClient {

    private static final AsyncHttpClient client = new AsyncHttpClient();

    private final String url;

    public PrineNoBaseAsyncHttpClient(String url) {
        this.url = url;
    }

    public abstract void prinenoHttpRequest(Context mContext, PrineNoHttpCallBack callBack);

    public abstract void prinenoHttpGet(Context mContext, PrineNoHttpCallBack callBack);

    public abstract void prinenoOnSuccess(int statusCode, Header[] headers, byte[] responseBody);

    public abstract void prinenoOnFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable errors);

    protected void baseHttpPost(Context mContext) {
        // A null params argument sends the POST with no body parameters.
        client.post(mContext, url, null, newResponseHandler());
    }

    protected void baseHttpGet(Context mContext) {
        client.get(mContext, url, newResponseHandler());
    }

    private AsyncHttpResponseHandler newResponseHandler() {
        // The handler only relays status, headers, body and error, unchanged, to the abstract
        // hooks.
        return new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                prinenoOnSuccess(statusCode, headers, responseBody);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                prinenoOnFailure(statusCode, headers, responseBody, error);
            }
        };
    }
}
