package com.brinedor.weather.widget;

import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;

import com.brinedor.weather.ipc.data.WeatherConfig;
import com.brinedor.weather.widget.receiver.ScreenListenerReceiver;
import com.brinedor.weather.widget.util.PrefsHelper;

/**
 * The widget's Application. Holds the main app's last config in prefs, so it survives a restart.
 */
public class App extends Application {
    private static App instance;

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // SCREEN_ON reaches only receivers registered at run time.
        registerReceiver(new ScreenListenerReceiver(), new IntentFilter(Intent.ACTION_SCREEN_ON));
    }

    /** The main app's last config, or null before the first. */
    public WeatherConfig getConfig() {
        long unit = PrefsHelper.getLong(this, "temperature_unit", -1L);
        return unit < 0 ? null : new WeatherConfig((int) unit);
    }

    public void setConfig(WeatherConfig config) {
        PrefsHelper.putLong(this, "temperature_unit", config.getTemperatureUnit());
    }
}
