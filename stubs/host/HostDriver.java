package host;

import android.content.Intent;
import android.view.View;

import com.brinedor.temperature.weather.MainApp;
import com.brinedor.weather.ipc.data.WeatherSetModel;
import com.brinedor.weather.ipc.data.api.TimeZoneModel;
import com.brinedor.weather.ipc.data.api.WeatherDailyModel;
import com.brinedor.weather.ipc.data.api.WeatherHoursModel;
import com.brinedor.weather.ipc.data.api.WeatherModel;
import com.brinedor.weather.widget.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The start: places the widget on Robolectric's host, installs the stand-in main app, sends what
 * Android sends, and prints what the widget shows. Run with `mvn -B test -Dtest=HostDriver`.
 */
@RunWith(RobolectricTestRunner.class)
public class HostDriver {

    /** Weather for a city: now at the given °C, then hours and days, each a little warmer. */
    public static WeatherSetModel weather(String city, double celsius, int hours, int days) {
        TimeZoneModel zone = new TimeZoneModel("Asia/Shanghai");
        long now = 1781265600L; // 2026-06-12 12:00 UTC, a Friday in every time zone from UTC-11 to UTC+11
        List<WeatherModel> hourList = new ArrayList<>();
        for (int i = 1; i <= hours; i++) {
            hourList.add(new WeatherModel(city, 2, 60, 3, (int) celsius, celsius + i, now + i * 3600L, zone));
        }
        List<WeatherDailyModel.WeatherDailyInfo> dayList = new ArrayList<>();
        for (int i = 0; i < days; i++) {
            dayList.add(new WeatherDailyModel.WeatherDailyInfo(celsius + 5 + i, celsius - 5 + i, now + i * 86400L, 11));
        }
        return new WeatherSetModel(new WeatherModel(city, 0, 65, 4, (int) celsius, celsius, now, zone),
                new WeatherHoursModel(hourList), new WeatherDailyModel(dayList));
    }

    @Test
    public void start() {
        int id = Host.placeWidget();
        print("Widget placed, no main app yet", id);

        MainApp mainApp = new MainApp(weather("Hangzhou", 21.7, 5, 7), 0).install(Host.app());
        Host.sendPackageBroadcast(Intent.ACTION_PACKAGE_ADDED, MainApp.PACKAGE);
        print("Main app installed (°C)", id);

        mainApp.setUnit(1);
        Host.widget(id).findViewById(R.id.iv_refresh).performClick();
        Host.run();
        print("Unit set to °F in the main app, refresh tapped", id);
    }

    private static void print(String title, int id) {
        View widget = Host.widget(id);
        System.out.println("== " + title + " ==");
        System.out.println("loading text shown: " + (widget.findViewById(R.id.loading_error).getVisibility() == View.VISIBLE));
        System.out.println("city: " + Host.text(widget, R.id.city) + ", feels like: " + Host.text(widget, R.id.tv_temp)
                + ", humidity: " + Host.text(widget, R.id.tv_dumidity) + ", UV: " + Host.text(widget, R.id.tv_uv));
        System.out.println("today max/min: " + Host.text(widget, R.id.tv_max) + "/" + Host.text(widget, R.id.tv_min));
        System.out.println("hours: " + Host.rows(widget, R.id.ll_time_weather));
        System.out.println("days: " + Host.rows(widget, R.id.ll_week_weather));
        System.out.println("corner icon: " + widget.getResources().getResourceEntryName(Host.cornerIcon(widget))
                + ", refresh spinner: " + (widget.findViewById(R.id.progress).getVisibility() == View.VISIBLE));
    }
}
