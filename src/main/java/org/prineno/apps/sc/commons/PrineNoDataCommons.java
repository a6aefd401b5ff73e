package org.prineno.apps.sc.commons;

/**
 * 全局数据
 */
public class PrineNoDataCommons {

    /**
     * 推送注册后得到的设备标识，由推送注册设置
     */
    public static String ANDROID_REGISTRATIONID = "";
}
