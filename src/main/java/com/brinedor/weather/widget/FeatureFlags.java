package com.brinedor.weather.widget;

/**
 * 功能开关
 */
public class FeatureFlags {

    /** Periodic weather refresh, set by the bool resource weather_refresh_enabled. */
    public static boolean isEnabled() {
        return App.getInstance().getResources().getBoolean(R.bool.weather_refresh_enabled);
    }
}
