/*
 * Holds the daily forecast as a list of WeatherDailyInfo entries. Each entry has a day's maximum
 * and minimum in °C, a Unix time in seconds and an icon id. Fahrenheit values are computed on each
 * call from the stored Celsius through WeatherModel.toFahrenheit, so only Celsius is serialized.
 */
package com.brinedor.weather.ipc.data.api;

import java.io.Serializable;
import java.util.List;

/**
 * The coming days, today first.
 */
public class WeatherDailyModel implements Serializable {
    private final List<WeatherDailyInfo> weathers;

    public WeatherDailyModel(List<WeatherDailyInfo> weathers) {
        this.weathers = weathers;
    }

    /**
     * Returns the list it was given, not a copy.
     */
    public List<WeatherDailyInfo> getWeathers() {
        return weathers;
    }

    /** One day's weather, temperatures in °C. */
    public static class WeatherDailyInfo implements Serializable {
        private final double tempMax;
        private final double tempMin;
        /** Unix time in seconds. */
        private final long dt;
        private final int weatherIconID;

        public WeatherDailyInfo(double tempMax, double tempMin, long dt, int weatherIconID) {
            this.tempMax = tempMax;
            this.tempMin = tempMin;
            this.dt = dt;
            this.weatherIconID = weatherIconID;
        }

        public double getTempMax() {
            return tempMax;
        }

        public double getTempMin() {
            return tempMin;
        }

        /**
         * The result is unrounded: a max of 26 °C gives 78.8, so any rounding or truncation is
         * left to the caller.
         */
        public double getTempMaxFah() {
            return WeatherModel.toFahrenheit(tempMax);
        }

        public double getTempMinFah() {
            return WeatherModel.toFahrenheit(tempMin);
        }

        public long getDt() {
            return dt;
        }

        public int getWeatherIconID() {
            return weatherIconID;
        }
    }
}
