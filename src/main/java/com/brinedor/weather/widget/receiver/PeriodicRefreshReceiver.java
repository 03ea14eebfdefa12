/*
 * Keeps weather data fresh with a repeating AlarmManager alarm. scheduleRefresh requests data at
 * once through WeatherClientService and re-arms a wake-up alarm every 30 minutes. Each firing
 * comes back to onReceive, which requests data again when the feature flag is on and the network
 * is up. cancelRefresh removes that alarm.
 */
package com.brinedor.weather.widget.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.brinedor.weather.widget.util.AppUtils;
import com.brinedor.weather.widget.FeatureFlags;
import com.brinedor.weather.widget.service.WeatherClientService;

/**
 * 闹钟接收器
 */
public class PeriodicRefreshReceiver extends BroadcastReceiver {

    public static final long MILLIS_PER_MILLION = 1000000L;
    public static final int MILLIS_PER_SECOND = 1000;
    public static final int MILLIS_PER_MINUTE = 60 * MILLIS_PER_SECOND;
    public static final int MILLIS_PER_HOUR = 60 * MILLIS_PER_MINUTE;


    public static final String PERIODIC_ALARM_ACTION = "com.weather.widget.weatherwidgetclockanimated.receiver.action.widget.PERIODIC_ALARM";
    @Override
    public void onReceive(final Context context, Intent intent) {
        // A firing that arrives while the flag is off or offline is dropped rather than queued;
        // the next alarm tries again.
        if (!FeatureFlags.isEnabled() || !AppUtils.isNetworkAvailable(context)) {
            return;
        }
        if (intent == null) return;
        String action = intent.getAction();
        if (action ==null) return;
        switch (action) {
            case PERIODIC_ALARM_ACTION:
                WeatherClientService.startAction(context, "com.weather.widget.weatherwidgetclockanimatedservice.REQUEST_WEATHER_DAT");
                break;
            default:
                break;
        }
    }

    public static void scheduleRefresh(Context context) {

        // When the flag is off nothing is requested and an existing alarm is left as it is.
        if (!FeatureFlags.isEnabled()) return;

        AlarmManager manager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        WeatherClientService.startAction(context, "com.weather.widget.weatherwidgetclockanimatedservice.REQUEST_WEATHER_DAT");

        Intent intent = new Intent(context, PeriodicRefreshReceiver.class)
                .setAction(PERIODIC_ALARM_ACTION);
        PendingIntent pending = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Cancelling the alarm that matches this PendingIntent first means each call restarts the
        // 30-minute countdown from now.
        manager.cancel(pending);

        // 30 × 60,000 = 1,800,000 ms is used both as the delay to the first firing and as the
        // interval; inexact repeating lets the system shift firings, and ELAPSED_REALTIME_WAKEUP
        // counts time since boot and wakes the device.
        long offset = 30 * MILLIS_PER_MINUTE;
        manager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + offset,
                offset,
                pending);

    }

    public static void cancelRefresh(Context context) {
        AlarmManager manager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        // Built with the same component, action and request code 0 as in scheduleRefresh, so
        // AlarmManager.cancel matches that alarm.
        Intent intent = new Intent(context, PeriodicRefreshReceiver.class).setAction(PERIODIC_ALARM_ACTION);
        PendingIntent pending = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        manager.cancel(pending);
    }

}
