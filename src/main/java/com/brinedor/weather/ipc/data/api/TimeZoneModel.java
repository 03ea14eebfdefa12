package com.brinedor.weather.ipc.data.api;

import java.io.Serializable;

/**
 * The time zone of a weather location.
 */
public class TimeZoneModel implements Serializable {
    /** A java.util.TimeZone id, e.g. "Asia/Shanghai". */
    private final String timeZoneId;

    public TimeZoneModel(String timeZoneId) {
        this.timeZoneId = timeZoneId;
    }

    public String getTimeZoneId() {
        return timeZoneId;
    }
}
