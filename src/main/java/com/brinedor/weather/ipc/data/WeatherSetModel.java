/*
 * Bundles the current weather, the hourly list and the daily list that the main app sends, and
 * carries them through Intents and through the file cache. Its Parcelable side writes the whole
 * object as one Serializable value, so a parcel and the cache file both use Java serialization.
 * Every nested model, down to WeatherDailyInfo and TimeZoneModel, must stay Serializable or both
 * paths fail.
 */
package com.brinedor.weather.ipc.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.brinedor.weather.ipc.data.api.WeatherDailyModel;
import com.brinedor.weather.ipc.data.api.WeatherHoursModel;
import com.brinedor.weather.ipc.data.api.WeatherModel;

import java.io.Serializable;

/**
 * The weather that the main app sends: now, the coming hours and the coming days.
 */
public class WeatherSetModel implements Parcelable, Serializable {
    private final WeatherModel weatherModel;
    private final WeatherHoursModel hoursModel;
    private final WeatherDailyModel dailyModel;

    public WeatherSetModel(WeatherModel weatherModel, WeatherHoursModel hoursModel, WeatherDailyModel dailyModel) {
        this.weatherModel = weatherModel;
        this.hoursModel = hoursModel;
        this.dailyModel = dailyModel;
    }

    public WeatherModel getWeatherModel() {
        return weatherModel;
    }

    public WeatherHoursModel getHoursModel() {
        return hoursModel;
    }

    public WeatherDailyModel getDailyModel() {
        return dailyModel;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the whole object graph as one Serializable value, and flags are ignored.
        dest.writeSerializable(this);
    }

    public static final Creator<WeatherSetModel> CREATOR = new Creator<WeatherSetModel>() {
        @Override
        public WeatherSetModel createFromParcel(Parcel in) {
            // Mirrors writeToParcel by reading back that single Serializable value and casting it.
            return (WeatherSetModel) in.readSerializable();
        }

        @Override
        public WeatherSetModel[] newArray(int size) {
            return new WeatherSetModel[size];
        }
    };
}
