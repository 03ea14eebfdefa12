package com.brinedor.weather.ipc.data;

import java.io.Serializable;

/**
 * The main app's settings that the widget follows.
 */
public class WeatherConfig implements Serializable {
    /** 0 = Celsius, any other value = Fahrenheit. */
    private final int temperatureUnit;

    public WeatherConfig(int temperatureUnit) {
        this.temperatureUnit = temperatureUnit;
    }

    public int getTemperatureUnit() {
        return temperatureUnit;
    }
}
