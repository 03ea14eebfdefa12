package com.brinedor.temperature.weather;

import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Parcelable;

import com.brinedor.weather.ipc.data.WeatherConfig;
import com.brinedor.weather.ipc.data.WeatherSetModel;

import org.robolectric.shadows.ShadowPackageManager;

/**
 * Stand-in for the main weather app, a separate program that can't be had here. It installs
 * itself in the host (its package with a launcher activity, and its receiver for the widget's
 * request) and answers each request with the weather and unit that its caller gave it.
 */
public class MainApp extends BroadcastReceiver {
    public static final String PACKAGE = "com.brinedor.temperature.weather";
    public static final ComponentName LAUNCHER = new ComponentName(PACKAGE, PACKAGE + ".MainActivity");
    private final WeatherSetModel weather;
    private int unit;

    public MainApp(WeatherSetModel weather, int unit) {
        this.weather = weather;
        this.unit = unit;
    }

    /** 0 = Celsius, else Fahrenheit, from the next answer on. */
    public void setUnit(int unit) {
        this.unit = unit;
    }

    public MainApp install(Context context) {
        ShadowPackageManager packageManager = shadowOf(context.getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = PACKAGE;
        packageManager.installPackage(info);
        packageManager.addActivityIfNotPresent(LAUNCHER);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packageManager.addIntentFilterForActivity(LAUNCHER, launcher);
        context.registerReceiver(this, new IntentFilter("com.weather.widget.weatherwidgetclockanimatedservice.REQUEST_WEATHER_DAT"));
        return this;
    }

    public void uninstall(Context context) {
        shadowOf(context.getPackageManager()).removePackage(PACKAGE);
        context.unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        context.startService(new Intent("com.weather.widget.weatherwidgetclockanimated.ACTION_UPDATE_WEATHER")
                .setComponent(new ComponentName("com.brinedor.weather.widget", "com.brinedor.weather.widget.service.WeatherClientService"))
                .putExtra("INTENT_KEY_DATA", (Parcelable) weather)
                .putExtra("INTENT_KEY_CONFIG", new WeatherConfig(unit)));
    }
}
