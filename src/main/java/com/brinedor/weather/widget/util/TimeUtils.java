package com.brinedor.weather.widget.util;

import android.text.format.DateFormat;

import com.brinedor.weather.ipc.data.api.TimeZoneModel;
import com.brinedor.weather.widget.App;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Times in weather data are Unix times in seconds.
 */
public class TimeUtils {

    /** Whether the device's clock is set to 24 hours. */
    public static boolean is24HourFormat() {
        return DateFormat.is24HourFormat(App.getInstance());
    }

    /** The time in the location's time zone, or the device's when the model has none. */
    public static String formatTime(long dt, String pattern, TimeZoneModel timeZoneModel) {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        if (timeZoneModel != null) {
            format.setTimeZone(TimeZone.getTimeZone(timeZoneModel.getTimeZoneId()));
        }
        return format.format(new Date(dt * 1000));
    }

    /** The short weekday, e.g. "Mon". */
    public static String formatDay(long dt) {
        return new SimpleDateFormat("EEE").format(new Date(dt * 1000));
    }
}
