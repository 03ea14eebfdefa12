/*
 * Receives each start command from the widget and from the main app, and dispatches on the action.
 * A weather request goes out as a broadcast limited to the main app's package. The answer comes
 * back as ACTION_UPDATE_WEATHER: its config goes to prefs and its weather to the cache file, and
 * then the weather is broadcast to WidgetProvider. Click actions are handed to WidgetProvider,
 * nothing binds, and START_NOT_STICKY keeps the system from restarting it after a kill.
 */
package com.brinedor.weather.widget.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.Parcelable;

import com.brinedor.weather.WeatherDataManager;
import com.brinedor.weather.ipc.data.WeatherConfig;
import com.brinedor.weather.ipc.data.WeatherSetModel;
import com.brinedor.weather.widget.App;
import com.brinedor.weather.widget.receiver.WidgetProvider;
import com.brinedor.weather.widget.util.AppUtils;

/**
 * 天气客户端服务: talks to the main weather app. Requests go out as a broadcast to the main app,
 * which answers by starting this service with ACTION_UPDATE_WEATHER.
 */
public class WeatherClientService extends Service {
    public static final String REQUEST_WEATHER_DAT = "com.weather.widget.weatherwidgetclockanimatedservice.REQUEST_WEATHER_DAT";
    public static final String ACTION_UPDATE_WEATHER = "com.weather.widget.weatherwidgetclockanimated.ACTION_UPDATE_WEATHER";

    public static void startAction(Context context, String action) {
        context.startService(new Intent(context, WeatherClientService.class).setAction(action));
    }

    public static void stopWeatherUpdates(Context context) {
        context.stopService(new Intent(context, WeatherClientService.class));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent == null ? null : intent.getAction();
        // A start with no intent or no action does nothing.
        if (action == null) return START_NOT_STICKY;
        switch (action) {
            case REQUEST_WEATHER_DAT:
                // setPackage keeps the request from reaching receivers outside the main app.
                sendBroadcast(new Intent(REQUEST_WEATHER_DAT).setPackage(AppUtils.MAIN_APP_PACKAGE));
                break;
            case ACTION_UPDATE_WEATHER:
                WeatherSetModel weather = intent.getParcelableExtra("INTENT_KEY_DATA");
                // Config and weather are both saved before the broadcast, so a later update can
                // still draw from prefs and the cache file once the main app is gone.
                App.getInstance().setConfig((WeatherConfig) intent.getSerializableExtra("INTENT_KEY_CONFIG"));
                WeatherDataManager.getInstance(this).saveWeather(weather);
                // The cast picks putExtra(String, Parcelable); WeatherSetModel is also
                // Serializable, so without the cast the call is ambiguous.
                sendBroadcast(new Intent(this, WidgetProvider.class).setAction(ACTION_UPDATE_WEATHER)
                        .putExtra("INTENT_KEY_DATA", (Parcelable) weather));
                break;
            case "com.weather.widget.weatherwidgetclockanimated.CLICK_REFRESH":
                WidgetProvider.sendAction(this, action);
                break;
            case "com.weather.widget.weatherwidgetclockanimated.CLICK_WIDGET":
            case "com.weather.widget.weatherwidgetclockanimated.CLICK_SETTING":
                new WidgetProvider().launchMainApp(this);
                break;
            default:
                break;
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
