package com.brinedor.weather;

import android.content.Context;

import com.brinedor.weather.ipc.data.WeatherSetModel;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Caches the main app's last weather in a file, so it survives a restart of the process.
 */
public class WeatherDataManager {
    private final File cacheFile;

    private WeatherDataManager(Context context) {
        cacheFile = new File(context.getFilesDir(), "weather_cache");
    }

    public static WeatherDataManager getInstance(Context context) {
        return new WeatherDataManager(context);
    }

    /** The last weather saved, or null before the first. */
    public WeatherSetModel getCachedWeather() {
        if (!cacheFile.exists()) return null;
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(cacheFile))) {
            return (WeatherSetModel) in.readObject();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public void saveWeather(WeatherSetModel weather) {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(cacheFile))) {
            out.writeObject(weather);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
