/*
 * Tracks Home presses through the system's close-dialogs broadcast, whose reason extra is homekey
 * for Home. getInstance registers one receiver on the application context, onReceive sets a flag,
 * and interrupted reads the flag and clears it.
 */
package org.prineno.apps.sc.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * 监听 Home 键：系统关闭对话框广播的原因为 homekey 时记下一次按下
 */
public class PrineNoHomeWatcherReceiver extends BroadcastReceiver {

    private static PrineNoHomeWatcherReceiver instance;

    private Context appContext;

    private boolean homePressed;

    /**
     * 整个应用只有一个，首次获取时向应用注册
     */
    public static synchronized PrineNoHomeWatcherReceiver getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        // An activity and its application share one application context, so either one returns the
        // existing receiver.
        if (null == instance || instance.appContext != appContext) {
            instance = new PrineNoHomeWatcherReceiver();
            instance.appContext = appContext;
            appContext.registerReceiver(instance, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        }
        return instance;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())
                && "homekey".equals(intent.getStringExtra("reason"))) {
            synchronized (this) {
                homePressed = true;
            }
        }
    }

    /**
     * 自上次调用以来是否按过 Home 键，并清除该标记
     */
    public synchronized boolean interrupted() {
        // Example: after one Home press, the first call returns true and the next returns false.
        boolean pressed = homePressed;
        homePressed = false;
        return pressed;
    }
}
