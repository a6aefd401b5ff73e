/*
 * Keeps the application context in a static field set in onCreate, so getContext returns null
 * until the application has been created.
 */
package org.prineno.apps.sc.core;

import android.app.Application;
import android.content.Context;

/**
 * 应用入口，向没有页面上下文的部分（如数据库）提供应用上下文
 */
public class PrineNoApplication extends Application {

    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
