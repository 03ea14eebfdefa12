/*
 * Wraps the hourly forecast, a list of WeatherModel entries that each carry their own time, and
 * returns that list as given, without a copy.
 */
package com.brinedor.weather.ipc.data.api;

import java.io.Serializable;
import java.util.List;

/**
 * The coming hours, earliest first.
 */
public class WeatherHoursModel implements Serializable {
    private final List<WeatherModel> hourWeatherList;

    public WeatherHoursModel(List<WeatherModel> hourWeatherList) {
        this.hourWeatherList = hourWeatherList;
    }

    public List<WeatherModel> getHourWeatherList() {
        return hourWeatherList;
    }
}
