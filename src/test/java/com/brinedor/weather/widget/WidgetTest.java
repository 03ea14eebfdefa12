/*
 * Drives the widget end to end under Robolectric. Host places widgets, delivers broadcasts and
 * runs each started WeatherClientService, while MainApp answers each request with fixed Hangzhou
 * weather in a chosen unit. Because Host.run loops until no broadcast or service is pending, one
 * call follows a request through the main app's answer to the redrawn widget. Each test then
 * checks what the widget shows, starts or schedules.
 */
package com.brinedor.weather.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;

import com.brinedor.temperature.weather.MainApp;
import com.brinedor.weather.WeatherDataManager;
import com.brinedor.weather.widget.receiver.WidgetProvider;
import com.brinedor.weather.widget.service.WeatherClientService;
import com.brinedor.weather.widget.util.PrefsHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import host.Host;
import host.HostDriver;

/** What the widget does, each from what Android or the main app sends. */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
    private final Application app = Host.app();
    /**
     * Set by showWeather, so a test can change the unit or uninstall the main app later.
     */
    private MainApp mainApp;

    /** Installs the main app (°C), then places a widget, which asks it for weather. */
    private int showWeather() {
        // Unit 0 is Celsius. Installing before placing means the placement's request reaches the
        // receiver, and Host.placeWidget runs its answer through the service.
        mainApp = new MainApp(HostDriver.weather("Hangzhou", 20, 5, 7), 0).install(app);
        return Host.placeWidget();
    }

    /**
     * Asks the provider to redraw one widget, as the home screen would; Host.send then runs any
     * request this starts.
     */
    private void update(int id) {
        Host.send(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setClass(app, WidgetProvider.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{id}));
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    @Test
    public void showsMainAppWeatherInItsUnit() {
        int id = showWeather();
        View widget = Host.widget(id);
        assertEquals("Hangzhou", Host.text(widget, R.id.city));
        assertEquals("25°/15°", Host.text(widget, R.id.tv_max) + "/" + Host.text(widget, R.id.tv_min));
        assertEquals(Arrays.asList("9:00 21°", "10:00 22°", "11:00 23°"), Host.rows(widget, R.id.ll_time_weather));
        assertEquals(Arrays.asList("Sat 26°/16°", "Sun 27°/17°", "Mon 28°/18°"), Host.rows(widget, R.id.ll_week_weather));

        mainApp.setUnit(1);
        update(id);
        // The next answer carries unit 1: 25 °C gives 25 * 9 / 5 + 32 = 77, and 15 °C gives 59.
        assertEquals("77°/59°", Host.text(widget, R.id.tv_max) + "/" + Host.text(widget, R.id.tv_min));
        // Fractions are dropped, not rounded: 21 °C is 69.8 and shows as 69, and 22 °C is 71.6 and
        // shows as 71.
        assertEquals(Arrays.asList("9:00 69°", "10:00 71°", "11:00 73°"), Host.rows(widget, R.id.ll_time_weather));
        assertEquals(Arrays.asList("Sat 78°/60°", "Sun 80°/62°", "Mon 82°/64°"), Host.rows(widget, R.id.ll_week_weather));
    }

    @Test
    public void hourlyRowsFollowA24HourClock() {
        // With the device clock at 24 hours the same hours read 21:00 onward, where the 12-hour
        // rows read 9:00.
        Settings.System.putString(app.getContentResolver(), Settings.System.TIME_12_24, "24");
        int id = showWeather();
        assertEquals(Arrays.asList("21:00 21°", "22:00 22°", "23:00 23°"), Host.rows(Host.widget(id), R.id.ll_time_weather));
    }

    @Test
    public void updateShowsCachedWeatherWithoutMainApp() {
        showWeather();
        // Uninstalling also unregisters the receiver, so the next placement's request gets no
        // answer and the widget can only draw from the cache file.
        mainApp.uninstall(app);
        int placedAfter = Host.placeWidget();
        assertEquals("Hangzhou", Host.text(Host.widget(placedAfter), R.id.city));
        assertEquals("Hangzhou", WeatherDataManager.getInstance(app).getCachedWeather().getWeatherModel().getCity());
        // The unit survives in prefs; App.getConfig returns null only while the stored value is
        // negative.
        assertEquals(0, App.getInstance().getConfig().getTemperatureUnit());
    }

    @Test
    public void refreshShowsSpinnerRequestsAndRestoresButton() throws Exception {
        int id = showWeather();
        View widget = Host.widget(id);
        // Clears earlier broadcasts, so the check below sees only the one the refresh click sends.
        shadowOf(app).clearBroadcastIntents();
        widget.findViewById(R.id.iv_refresh).performClick();
        Host.run();
        assertEquals(View.VISIBLE, widget.findViewById(R.id.progress).getVisibility());
        assertEquals(View.INVISIBLE, widget.findViewById(R.id.iv_refresh).getVisibility());
        assertTrue(shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(sent -> WeatherClientService.REQUEST_WEATHER_DAT.equals(sent.getAction())));
        // By 5.5 s of real time after the click, the spinner is gone, the button is back and the
        // weather is still shown.
        Thread.sleep(5500);
        assertEquals(View.GONE, widget.findViewById(R.id.progress).getVisibility());
        assertEquals(View.VISIBLE, widget.findViewById(R.id.iv_refresh).getVisibility());
        assertEquals("Hangzhou", Host.text(Host.widget(id), R.id.city));
    }

    @Test
    public void tapsOpenMainAppAndFailQuietlyWithoutIt() {
        int id = showWeather();
        Host.widget(id).findViewById(R.id.relativeLayout).performClick();
        Host.run();
        // A tap on the body of the widget starts the main app's launcher activity.
        assertEquals(MainApp.LAUNCHER, shadowOf(app).getNextStartedActivity().getComponent());

        mainApp.uninstall(app);
        Host.widget(id).findViewById(R.id.iv_setting).performClick();
        Host.run();
        // Without the main app the tap starts nothing and throws nothing.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void firstInstallOfMainAppOnlyBindsLaunchesAndRefreshes() {
        int id = Host.placeWidget();
        mainApp = new MainApp(HostDriver.weather("Hangzhou", 20, 5, 7), 0).install(app);
        Host.sendPackageBroadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.other");
        assertNull(shadowOf(app).getNextStartedActivity());

        Host.sendPackageBroadcast(Intent.ACTION_PACKAGE_ADDED, MainApp.PACKAGE);
        // The first add of the main app launches it, switches the corner button to the settings
        // icon and fills in the weather; another package's add did none of this.
        assertEquals(MainApp.LAUNCHER, shadowOf(app).getNextStartedActivity().getComponent());
        assertEquals(R.mipmap.icon_settings, Host.cornerIcon(Host.widget(id)));
        assertEquals("Hangzhou", Host.text(Host.widget(id), R.id.city));

        Host.sendPackageBroadcast(Intent.ACTION_PACKAGE_ADDED, MainApp.PACKAGE);
        // A second add of the same package launches nothing more.
        assertNull(shadowOf(app).getNextStartedActivity());

        mainApp.uninstall(app);
        Host.sendPackageBroadcast(Intent.ACTION_PACKAGE_REMOVED, MainApp.PACKAGE);
        // Removal puts the weather logo back in the corner.
        assertEquals(R.mipmap.weather_logo, Host.cornerIcon(Host.widget(id)));
    }

    @Test
    public void screenOnRefreshesAtMostEveryTenMinutes() {
        new MainApp(HostDriver.weather("Hangzhou", 20, 5, 7), 0).install(app);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(WeatherClientService.REQUEST_WEATHER_DAT, shadowOf(app).getNextStartedService().getAction());
        assertNotNull(alarms().peekNextScheduledAlarm());

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(Looper.getMainLooper()).idle();
        // A second SCREEN_ON right away falls within the ten minutes, so no service starts.
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void alarmRequestsWeatherOnlyOnline() throws Exception {
        Host.placeWidget();
        // Sending this PendingIntent fires the alarm that the placement scheduled.
        PendingIntent alarm = alarms().peekNextScheduledAlarm().operation;
        alarm.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(WeatherClientService.REQUEST_WEATHER_DAT, shadowOf(app).getNextStartedService().getAction());

        // With no active network AppUtils.isNetworkAvailable is false, and the alarm starts no
        // request.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        alarm.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void skinShowsSavedBackgroundBlurred() throws Exception {
        int id = showWeather();
        Intent skin = new Intent("com.weather.widget.weatherwidgetclockanimated.CLICK_SKIN");
        Host.send(skin);
        ImageView background = Host.widget(id).findViewById(R.id.widget_background);
        // No background path is saved in prefs yet, so the skin action leaves the image empty.
        assertNull(background.getDrawable());

        Bitmap image = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.BLACK);
        image.setPixel(4, 4, Color.WHITE);
        File file = new File(app.getFilesDir(), "skin.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Writes the path straight into the widget's prefs file under the key the skin action
        // reads; commit writes it at once, before the next send.
        app.getSharedPreferences(PrefsHelper.PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString("KEY_LASTEST_WIDGET_BACKGROUND", file.getPath()).commit();
        Host.send(skin);
        Bitmap shown = ((BitmapDrawable) background.getDrawable()).getBitmap();
        // The white pixel is spread over the 5 x 5 square around it.
        assertEquals(Color.rgb(10, 10, 10), shown.getPixel(2, 2));
        // Pixel (1, 1) covers only 0..3 on both axes, which misses (4, 4), so it stays black.
        assertEquals(Color.BLACK, shown.getPixel(1, 1));
        assertEquals("Hangzhou", Host.text(Host.widget(id), R.id.city));
    }

    @Test
    public void removingLastWidgetStopsUpdatesAndAlarm() {
        Host.placeWidget();
        assertNotNull(alarms().peekNextScheduledAlarm());
        Host.send(new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED).setClass(app, WidgetProvider.class));
        // APPWIDGET_DISABLED, sent when the last widget goes, stops WeatherClientService and
        // cancels the alarm.
        assertEquals(WeatherClientService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertNull(alarms().peekNextScheduledAlarm());
    }
}
