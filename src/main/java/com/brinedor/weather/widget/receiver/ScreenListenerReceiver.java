/*
 * Refreshes weather when the screen turns on, at most once every 10 minutes, using a timestamp
 * kept in preferences.
 */
package com.brinedor.weather.widget.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brinedor.weather.widget.util.AppUtils;
import com.brinedor.weather.widget.util.PrefsHelper;

/**
 * 监听屏幕开关
 */
public class ScreenListenerReceiver extends BroadcastReceiver {
    private static final String TAG = "ScreenListenerReceiver";

    /** 最小刷新间隔ms(10分钟) */
    private static final long MIN_REFRESH_INTERVAL_MS = 10 * PeriodicRefreshReceiver.MILLIS_PER_MINUTE;

    /**
     * 广播接收者
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || intent.getAction() == null) return;
        switch (intent.getAction()) {
            // 开屏幕时刷新天气
            case Intent.ACTION_SCREEN_ON:
                refreshOnScreenOn(context);
                break;

            default:
                break;
        }
    }

    /** 开屏幕时刷新天气 */
    private void refreshOnScreenOn(Context context) {
        // Default 0 lets the first screen-on ever pass; the time is stored before refreshing, so
        // each pass starts a new window. Example: last 1,000,000, now 1,500,000, gap 500,000 <
        // 600,000, so skipped.
        long lastOnTime = PrefsHelper.getLong(context, "screen_on", 0L);
        long currentTimeMillis = System.currentTimeMillis();
        if ((currentTimeMillis - lastOnTime) < MIN_REFRESH_INTERVAL_MS) return;
        PrefsHelper.putLong(context, "screen_on", currentTimeMillis);
        // With the main app present, data is requested and the alarm restarted directly; otherwise
        // CLICK_REFRESH goes out, which WidgetProvider.onReceive handles by showing its progress
        // indicator.
        if (AppUtils.isMainAppInstalled(context)) {
            PeriodicRefreshReceiver.scheduleRefresh(context);
        } else {
            WidgetProvider.sendAction(context,"com.weather.widget.weatherwidgetclockanimated.CLICK_REFRESH");
        }
    }
}
