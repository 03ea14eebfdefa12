/*
 * Holds one moment's weather: city, icon id, humidity, UV index, feels-like and actual temperature
 * in °C, a Unix time in seconds and a time zone. The Fahrenheit getters convert on each call
 * through toFahrenheit, which WeatherDailyModel also uses, so only Celsius is stored.
 */
package com.brinedor.weather.ipc.data.api;

import java.io.Serializable;

/**
 * The weather at one time: now, or one of the coming hours.
 */
public class WeatherModel implements Serializable {
    private final String city;
    private final int weatherIconID;
    private final int humidity;
    private final int uvIndexValue;
    /** Feels-like, in °C. */
    private final int realFeelTemp;
    /** In °C. */
    private final double currentTemp;
    /** Unix time in seconds. */
    private final long dt;
    private final TimeZoneModel timeZoneModel;

    public WeatherModel(String city, int weatherIconID, int humidity, int uvIndexValue, int realFeelTemp,
                        double currentTemp, long dt, TimeZoneModel timeZoneModel) {
        this.city = city;
        this.weatherIconID = weatherIconID;
        this.humidity = humidity;
        this.uvIndexValue = uvIndexValue;
        this.realFeelTemp = realFeelTemp;
        this.currentTemp = currentTemp;
        this.dt = dt;
        this.timeZoneModel = timeZoneModel;
    }

    /** °C to °F. */
    static double toFahrenheit(double celsius) {
        // celsius * 9 is evaluated first as a double, so 9 / 5 never becomes the integer 1; 20 °C
        // gives 180 / 5 + 32 = 68.
        return celsius * 9 / 5 + 32;
    }

    public String getCity() {
        return city;
    }

    public int getWeatherIconID() {
        return weatherIconID;
    }

    public int getHumidity() {
        return humidity;
    }

    public int getUvIndexValue() {
        return uvIndexValue;
    }

    public int getRealFeelTemp() {
        return realFeelTemp;
    }

    public int getRealFeelTempFah() {
        // Rounds to the nearest int, unlike getCurrentTempFah: a feels-like of 21 gives 69.8,
        // returned as 70.
        return (int) Math.round(toFahrenheit(realFeelTemp));
    }

    public double getCurrentTemp() {
        return currentTemp;
    }

    public double getCurrentTempFah() {
        return toFahrenheit(currentTemp);
    }

    public long getDt() {
        return dt;
    }

    public TimeZoneModel getTimeZoneModel() {
        return timeZoneModel;
    }
}
