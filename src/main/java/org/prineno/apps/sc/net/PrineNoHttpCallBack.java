/*
 * Reports a request's outcome under a tag: a model map on success, a message on failure.
 */
package org.prineno.apps.sc.net;

import java.util.Map;

/**
 * 网络请求结果回调
 */
public interface PrineNoHttpCallBack {

    void brioneOneHttponSuccess(String tag, Map<String, Object> model);

    void brioneOneHttponFailure(String tag, String message);
}
