/*
 * Writes each event to the Android log at info level under one tag.
 */
package com.brinedor.weather.widget.util;

import android.util.Log;

/**
 * 事件日志
 */
public class EventLogger {
    private static final String TAG = "EventLogger";

    public static void logEvent(String event) {
        Log.i(TAG, event);
    }
}
