/*
 * Receives one bridge request JSON through Gson, which fills the private fields directly by name,
 * so no setters are needed and a key missing from the JSON leaves its field null. The getters are
 * the only way callers read it. The underscore field names are matched verbatim against the JSON
 * keys, so renaming a field changes the JSON it accepts.
 */
package org.prineno.apps.sc.js;

/**
 * 页面调用原生接口的请求数据，字段名即 JSON 中的名称
 */
public class JSCallRequestBean {

    private String type;
    /**
     * A namespace such as view.x, app.a or db.d. As the tests show, the prefix picks screen,
     * application or database storage.
     */
    private String scope;
    private String key;
    private String value;
    private String payType;
    private String thirdAuthorizationType;
    private String shareChannel;
    /**
     * As the pay test shows, the ali_ fields are joined into one URL-encoded order string of the
     * form app_id=...&charset=.... The wx_ fields become a map keyed appId, nonceStr, packageValue
     * and so on.
     */
    private String ali_appId;
    private String ali_charset;
    private String ali_method;
    private String ali_signType;
    private String ali_version;
    private String ali_timestamp;
    private String ali_bizContent;
    private String ali_notifyUrl;
    private String ali_sign;
    private String wx_appId;
    private String wx_noncestr;
    private String wx_package;
    private String wx_partnerid;
    private String wx_sign;
    private String wx_timestamp;
    private String wx_prepayid;

    public String getType() {
        return type;
    }

    public String getScope() {
        return scope;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public String getPayType() {
        return payType;
    }

    public String getThirdAuthorizationType() {
        return thirdAuthorizationType;
    }

    public String getShareChannel() {
        return shareChannel;
    }

    public String getAli_appId() {
        return ali_appId;
    }

    public String getAli_charset() {
        return ali_charset;
    }

    public String getAli_method() {
        return ali_method;
    }

    public String getAli_signType() {
        return ali_signType;
    }

    public String getAli_version() {
        return ali_version;
    }

    public String getAli_timestamp() {
        return ali_timestamp;
    }

    public String getAli_bizContent() {
        return ali_bizContent;
    }

    public String getAli_notifyUrl() {
        return ali_notifyUrl;
    }

    public String getAli_sign() {
        return ali_sign;
    }

    public String getWx_appId() {
        return wx_appId;
    }

    public String getWx_noncestr() {
        return wx_noncestr;
    }

    public String getWx_package() {
        return wx_package;
    }

    public String getWx_partnerid() {
        return wx_partnerid;
    }

    public String getWx_sign() {
        return wx_sign;
    }

    public String getWx_timestamp() {
        return wx_timestamp;
    }

    public String getWx_prepayid() {
        return wx_prepayid;
    }
}
