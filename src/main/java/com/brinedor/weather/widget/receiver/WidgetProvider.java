/*
 * Draws the home-screen weather widget and reacts to the app's own broadcasts. onReceive lets
 * AppWidgetProvider route the standard widget broadcasts to onUpdate, onEnabled and onDisabled,
 * then handles custom actions: new weather data is rendered by updateWidget, main-app install or
 * removal swaps the corner icon and re-binds the layout click, a refresh click shows a spinner for
 * five seconds, and a skin click reloads the background. Every drawing method builds RemoteViews
 * from the weather_widget layout and pushes them to all instances of this provider with
 * partiallyUpdateAppWidget. Click targets are service PendingIntents to WeatherClientService,
 * while the refresh alarm belongs to PeriodicRefreshReceiver.
 */
package com.brinedor.weather.widget.receiver;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.RemoteViews;

import com.brinedor.weather.WeatherDataManager;
import com.brinedor.weather.ipc.data.WeatherConfig;
import com.brinedor.weather.ipc.data.WeatherSetModel;
import com.brinedor.weather.ipc.data.api.WeatherDailyModel;
import com.brinedor.weather.ipc.data.api.WeatherHoursModel;
import com.brinedor.weather.ipc.data.api.WeatherModel;
import com.brinedor.weather.widget.App;
import com.brinedor.weather.widget.R;
import com.brinedor.weather.widget.util.EventLogger;
import com.brinedor.weather.widget.util.BitmapUtils;
import com.brinedor.weather.widget.util.AppUtils;
import com.brinedor.weather.widget.util.ThemeUtils;
import com.brinedor.weather.widget.util.PrefsHelper;
import com.brinedor.weather.widget.util.TimeUtils;
import com.brinedor.weather.widget.service.WeatherClientService;

import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 桌面天气widget
 *
 */
public class WidgetProvider extends AppWidgetProvider {
    /**
     * Last background key read from preferences; only refreshBackground sets or reads it.
     */
    private String backgroundKey;
    /**
     * Set once updateWidget has a weather model; onUpdate only falls back to cached weather while
     * it is false. It lives on this object, so it only spans calls made on the same instance.
     */
    private boolean weatherRendered = false;

    /**
     * Sends a bare implicit broadcast with no extras; any exception is printed and swallowed so
     * callers do not fail because of it.
     */
    public static void sendAction(Context context, String action) {
        try {
            context.sendBroadcast(new Intent(action));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // super.onReceive dispatches the standard widget actions to onUpdate, onEnabled, onDeleted
        // and onDisabled before the custom actions below are checked.
        super.onReceive(context, intent);

        switch (intent.getAction()) {
            case "com.weather.widget.weatherwidgetclockanimated.ACTION_UPDATE_WEATHER":
                WeatherSetModel weatherSetModel = intent.getParcelableExtra("INTENT_KEY_DATA");
                // The id argument is not read by updateWidget, which always redraws every
                // instance; a missing extra arrives as null and updateWidget returns without
                // drawing.
                updateWidget(context, -1, weatherSetModel);
                break;
            case "com.weather.widget.weatherwidgetclockanimated.INSTALLED_MAINAPP":
                showSettingsButton(context);
                // 断言主app已经安装，不用重复判断
                bindLayoutClickUnguarded(context);
                break;
            case "com.weather.widget.weatherwidgetclockanimated.REMOVE_MAINAPP":
                EventLogger.logEvent("移除主天气app");
                showLogo(context);
                // Reverses the INSTALLED_MAINAPP case: the corner shows the logo with a
                // CLICK_WIDGET target and the layout click is re-bound with its exception guard.
                bindLayoutClick(context);
                break;
            case "com.weather.widget.weatherwidgetclockanimated.CLICK_REFRESH":
                EventLogger.logEvent("点击刷新按钮");
                // Only the spinner is shown here; the data request itself comes from
                // scheduleRefresh inside showRefreshing.
                showRefreshing(context);
                break;
            case "com.weather.widget.weatherwidgetclockanimated.CLICK_SKIN":
                refreshBackground(context);
                break;
            default:
                break;
        }
    }



    private void refreshBackground(Context context) {
        backgroundKey = PrefsHelper.getString(context, "KEY_LASTEST_WIDGET_BACKGROUND", null);
        if (backgroundKey == null || backgroundKey.equals("")) return;
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.weather_widget);
        // The stored key is passed to loadBitmap as its source, and the loaded bitmap is blurred
        // before it becomes the widget background; this pushes its own partial update apart from
        // any other caller's views.
        views.setImageViewBitmap(R.id.widget_background, BitmapUtils.blurBitmap(BitmapUtils.loadBitmap(backgroundKey), 2));
        ComponentName componentName = new ComponentName(context, WidgetProvider.class);
        final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        // Each update in this class applies only the changes set on it to the views of every
        // instance, so what other updates showed stays.
        appWidgetManager.partiallyUpdateAppWidget(appWidgetManager.getAppWidgetIds(componentName), views);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        // Runs on every widget update broadcast: it requests data at once and restarts the
        // 30-minute alarm countdown.
        PeriodicRefreshReceiver.scheduleRefresh(context);
        // Until this object has drawn real data, cached weather from WeatherDataManager is drawn;
        // with no cache the widget keeps its current views.
        if (!weatherRendered){
            WeatherSetModel weather = WeatherDataManager.getInstance(context).getCachedWeather();
            if (weather != null) {
                updateWidget(context, 0, weather);
            }
        }
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        EventLogger.logEvent("添加桌面小部件");
        // Called when the first instance is placed; starts the refresh alarm and requests data at
        // once.
        PeriodicRefreshReceiver.scheduleRefresh(context);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
    }

    @Override
    public void onDisabled(Context context) {
        EventLogger.logEvent("移除桌面小部件");
        // Called when the last instance is removed; service updates and the alarm are both stopped
        // before the superclass runs, so no further refreshes are made for a widget that is gone.
        WeatherClientService.stopWeatherUpdates(context);
        PeriodicRefreshReceiver.cancelRefresh(context);
        super.onDisabled(context);
    }

    private void showRefreshing(Context context){
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.weather_widget);
        ComponentName componentName = new ComponentName(context, WidgetProvider.class);
        // Swaps the refresh icon for the progress indicator; these views are pushed at the end of
        // this method, after the restore task has been scheduled.
        views.setViewVisibility(R.id.iv_refresh,View.INVISIBLE);
        views.setViewVisibility(R.id.progress,View.VISIBLE);
        PeriodicRefreshReceiver.scheduleRefresh(context);
        Timer timer = new Timer();
        // Runs on the Timer's own thread after 5,000 ms (5 × 1000) and restores the icon with
        // fresh RemoteViews, whether or not new data has arrived by then.
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.weather_widget);
            ComponentName componentName = new ComponentName(context, WidgetProvider.class);
            views.setViewVisibility(R.id.iv_refresh,View.VISIBLE);
            views.setViewVisibility(R.id.progress,View.GONE);
            final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            appWidgetManager.partiallyUpdateAppWidget(appWidgetManager.getAppWidgetIds(componentName), views);
            timer.cancel();
            }
        };
        // Each refresh click's Timer thread ends once its task has run.
        timer.schedule(task,5 * PeriodicRefreshReceiver.MILLIS_PER_SECOND);

        final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        appWidgetManager.partiallyUpdateAppWidget(appWidgetManager.getAppWidgetIds(componentName), views);
    }

    /**
     * Update the widget with the given weather data.
     */
    public void updateWidget(final Context context, final int wid, final WeatherSetModel weather) {
        // Returns without drawing when there is no data set, no current model or no config; the
        // widget keeps whatever it showed.
        if (weather == null) return;
        WeatherModel weatherModel = weather.getWeatherModel();
        if (weatherModel == null) return;
        // Set as soon as a current model exists, which stops onUpdate on this object from drawing
        // cached weather over it.
        weatherRendered = true;

        WeatherConfig weatherConfig = App.getInstance().getConfig();
        if (weatherConfig == null) return;

        // Widgets to be updated
        final ComponentName componentName = new ComponentName(context, WidgetProvider.class);

        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.weather_widget);
        views.setViewVisibility(R.id.icon_weather, View.VISIBLE);
        views.setViewVisibility(R.id.relativeLayout, View.VISIBLE);
        views.setViewVisibility(R.id.loading_error, View.GONE);
        views.setTextViewText(R.id.city, weatherModel.getCity());

        // Pushes the blurred background in a separate partial update straight away, not through
        // views.
        refreshBackground(context);

        // Pixel size from the dimension resource, used as the text size when the current
        // temperature is rendered into a bitmap.
        int fontSize = context.getResources().getDimensionPixelSize(R.dimen.widget_sp);

        views.setImageViewResource(R.id.icon_weather, getWeatherIconRes(weatherModel.getWeatherIconID()));
        views.setTextViewText(R.id.tv_dumidity, String.valueOf(weatherModel.getHumidity()));
        views.setTextViewText(R.id.tv_uv, String.valueOf(weatherModel.getUvIndexValue()));
        // Unit 0 selects the plain getters and any other unit the Fah getters; the same choice is
        // repeated for every temperature below.
        if (weatherConfig.getTemperatureUnit() == 0) {
            views.setTextViewText(R.id.tv_temp, String.valueOf(weatherModel.getRealFeelTemp()));
        } else {
            views.setTextViewText(R.id.tv_temp, String.valueOf(weatherModel.getRealFeelTempFah()));
        }

        // The current temperature is drawn as a bitmap in the theme text colour; the (int) cast
        // drops the fraction toward zero, so 23.7 shows 23° and -0.5 shows 0°.
        if (weatherConfig.getTemperatureUnit() == 0) {
            views.setImageViewBitmap(R.id.temp, BitmapUtils.renderText(context, String.format(Locale.ENGLISH, "%d°", ((int) weatherModel.getCurrentTemp())), ThemeUtils.getTextColor(), fontSize, -1));
        } else {
            views.setImageViewBitmap(R.id.temp, BitmapUtils.renderText(context, String.format(Locale.ENGLISH, "%d°", ((int) weatherModel.getCurrentTempFah())), ThemeUtils.getTextColor(), fontSize, -1));
        }

        // The icon and layout-click helpers each push their own partial update at once; only the
        // refresh button target is put on views.
        bindClickHandlers(context, views);

        WeatherHoursModel hours = weather.getHoursModel();
        if (hours != null && hours.getHourWeatherList() != null) {
            // Old rows are cleared only when new hourly data is present; with no list this update
            // leaves the previous rows in place.
            views.removeAllViews(R.id.ll_time_weather);
            List<WeatherModel> weatherModels;
            // At most three hours are shown: a list of five gives its first three, a list of two
            // gives both.
            if (hours.getHourWeatherList().size() > 3) {
                weatherModels = hours.getHourWeatherList().subList(0, 3);
            } else {
                weatherModels = hours.getHourWeatherList();
            }
            for (int i = 0; i < weatherModels.size(); i++) {
                WeatherModel model = weatherModels.get(i);
                RemoteViews view = new RemoteViews(context.getPackageName(), R.layout.hourly_item);
                if (weatherConfig.getTemperatureUnit() == 0) {
                    view.setTextViewText(R.id.item_temp, String.format(Locale.ENGLISH, "%d°", ((int) model.getCurrentTemp())));
                } else {
                    view.setTextViewText(R.id.item_temp, String.format(Locale.ENGLISH, "%d°", ((int) model.getCurrentTempFah())));
                }
                String dateFormat;
                // h:mm has no AM/PM marker, so 14:05 shows as 2:05 in 12-hour mode.
                if (TimeUtils.is24HourFormat()){
                    dateFormat = "HH:mm";
                }else{
                    dateFormat = "h:mm";
                }
                // Each entry's timestamp is formatted together with its own time zone model.
                view.setTextViewText(R.id.item_week, TimeUtils.formatTime(model.getDt(),dateFormat, model.getTimeZoneModel()));
                view.setImageViewResource(R.id.item_weather, getWeatherIconRes(model.getWeatherIconID()));
                views.addView(R.id.ll_time_weather, view);
            }
        }

        WeatherDailyModel daily = weather.getDailyModel();
        if (daily != null && daily.getWeathers() != null) {
            views.removeAllViews(R.id.ll_week_weather);
            List<WeatherDailyModel.WeatherDailyInfo> weathers;
            // Up to four days are taken: the first fills the max/min header and the rest become up
            // to three rows, so seven days give the header plus three rows.
            if (daily.getWeathers().size() > 4) {
                weathers = daily.getWeathers().subList(0, 4);
            } else {
                weathers = daily.getWeathers();
            }
            for (int i = 0; i < weathers.size(); i++) {
                WeatherDailyModel.WeatherDailyInfo weatherDailyInfo = weathers.get(i);
                if (i == 0) {
                    if (weatherConfig.getTemperatureUnit() == 0) {
                        views.setTextViewText(R.id.tv_max, String.format(Locale.ENGLISH, "%d°", (int) weatherDailyInfo.getTempMax()));
                        views.setTextViewText(R.id.tv_min, String.format(Locale.ENGLISH, "%d°", (int) weatherDailyInfo.getTempMin()));
                    } else {
                        views.setTextViewText(R.id.tv_max, String.format(Locale.ENGLISH, "%d°", (int) weatherDailyInfo.getTempMaxFah()));
                        views.setTextViewText(R.id.tv_min, String.format(Locale.ENGLISH, "%d°", (int) weatherDailyInfo.getTempMinFah()));
                    }
                } else {
                    RemoteViews view = new RemoteViews(context.getPackageName(), R.layout.item);
                    if (weatherConfig.getTemperatureUnit() == 0) {
                        // Row text is max then min, for example 28°/19°.
                        view.setTextViewText(R.id.item_temp, String.format(Locale.ENGLISH, "%d°/%d°", (int) weatherDailyInfo.getTempMax(), (int) weatherDailyInfo.getTempMin()));
                    } else {
                        view.setTextViewText(R.id.item_temp, String.format(Locale.ENGLISH, "%d°/%d°", (int) weatherDailyInfo.getTempMaxFah(), (int) weatherDailyInfo.getTempMinFah()));
                    }
                    view.setTextViewText(R.id.item_week, TimeUtils.formatDay(weatherDailyInfo.getDt()));
                    view.setImageViewResource(R.id.item_weather, getWeatherIconRes(weatherDailyInfo.getWeatherIconID()));
                    views.addView(R.id.ll_week_weather, view);
                }
            }
        }

        final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        // All changes above go out in one partial update to every instance of this provider.
        appWidgetManager.partiallyUpdateAppWidget(appWidgetManager.getAppWidgetIds(componentName), views);
    }

    public int getWeatherIconRes(int weatherIconId){
        // Any id not listed, including 0 or anything above 19, falls back to the clear icon;
        // several ids share one icon.
        int resId = R.mipmap.clear;
        switch (weatherIconId){
            case 1:	//Clear Night
                resId = R.mipmap.nt_clear;
                break;
            case 2:	//Few Clouds Day
                resId = R.mipmap.fewclouds;
                break;
            case 3:	//Few Clouds Night
                resId = R.mipmap.nt_fewclouds;
                break;
            case 4:	//Scattered Clouds Day
                resId = R.mipmap.scatteredclouds;
                break;
            case 5:	//Scattered Clouds Night
                resId = R.mipmap.nt_scatteredclouds;
                break;
            case 6:	//Broken Clouds
                resId = R.mipmap.brokenclouds;
                break;
            case 7:	//Broken Clouds
                resId = R.mipmap.brokenclouds;
                break;
            case 8:	//Fog
                resId = R.mipmap.fog;
                break;
            case 9:	//Fog
                resId = R.mipmap.fog;
                break;
            case 10://Haze
                resId = R.mipmap.hazy;
                break;
            case 11://Rain
                resId = R.mipmap.rain;
                break;
            case 12://Rain
                resId = R.mipmap.rain;
                break;
            case 13://Rain
                resId = R.mipmap.rain;
                break;
            case 14://Rain
                resId = R.mipmap.rain;
                break;
            case 15://Snow
                resId = R.mipmap.snow;
                break;
            case 16://Thunderstorms
                resId = R.mipmap.tstorms;
                break;
            case 17://Snow
                resId = R.mipmap.snow;
                break;
            case 18://Snow
                resId = R.mipmap.snow;
                break;
            case 19://Rain
                resId = R.mipmap.rain;
                break;

        }

        return resId;
    }

    public void launchMainApp(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            Intent launchIntent = packageManager.getLaunchIntentForPackage("com.brinedor.temperature.weather");
            // NEW_TASK is needed since the context is not an Activity; if the main app has no
            // launch intent, getLaunchIntentForPackage returns null and the resulting exception is
            // caught and printed, so nothing starts.
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(launchIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Puts the logo in the corner icon with a CLICK_WIDGET service target, the look used while the
     * main app is missing.
     */
    public void showLogo(Context context){
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.weather_widget);
        views.setImageViewResource(R.id.iv_setting, R.mipmap.weather_logo);
        try {
            views.setOnClickPendingIntent(R.id.iv_setting,
                    PendingIntent.getService(context, 0,
                            new Intent(context, WeatherClientService.class).setAction("com.weather.widget.weatherwidgetclockanimated.CLICK_WIDGET"),
                            PendingIntent.FLAG_UPDATE_CURRENT));
        } catch (Exception e) {
            e.printStackTrace();
        }
        final ComponentName componentName = new ComponentName(context, WidgetProvider.class);
        final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        appWidgetManager.partiallyUpdateAppWidget(appWidgetManager.getAppWidgetIds(componentName), views);
    }
    /**
     * Puts the settings icon in the corner with a CLICK_SETTING service target; unlike showLogo,
     * an exception while building the PendingIntent is not caught.
     */
    public void showSettingsButton(Context context){
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.weather_widget);
        views.setImageViewResource(R.id.iv_setting, R.mipmap.icon_settings);
        views.setOnClickPendingIntent(R.id.iv_setting,
                PendingIntent.getService(context, 0,
                        new Intent(context, WeatherClientService.class).setAction("com.weather.widget.weatherwidgetclockanimated.CLICK_SETTING"),
                        PendingIntent.FLAG_UPDATE_CURRENT));
        final ComponentName componentName = new ComponentName(context, WidgetProvider.class);
        final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        appWidgetManager.partiallyUpdateAppWidget(appWidgetManager.getAppWidgetIds(componentName), views);
    }
    /**
     * Makes a tap on relativeLayout start WeatherClientService with CLICK_WIDGET; an exception
     * while binding is printed and the update is still pushed without the click.
     */
    public void bindLayoutClick(Context context){
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.weather_widget);
        try {
            views.setOnClickPendingIntent(R.id.relativeLayout,
                    PendingIntent.getService(context, 0,
                            new Intent(context, WeatherClientService.class).setAction("com.weather.widget.weatherwidgetclockanimated.CLICK_WIDGET"),
                            PendingIntent.FLAG_UPDATE_CURRENT));
        } catch (Exception e) {
            e.printStackTrace();
        }
        ComponentName componentName = new ComponentName(context, WidgetProvider.class);
        final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        appWidgetManager.partiallyUpdateAppWidget(appWidgetManager.getAppWidgetIds(componentName), views);
    }
    /**
     * Same binding as bindLayoutClick but without the exception guard, so a failure reaches the
     * caller; used where the main app is taken as installed.
     */
    public void bindLayoutClickUnguarded(Context context){
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.weather_widget);
        views.setOnClickPendingIntent(R.id.relativeLayout,
                PendingIntent.getService(context, 0,
                        new Intent(context, WeatherClientService.class).setAction("com.weather.widget.weatherwidgetclockanimated.CLICK_WIDGET"),
                        PendingIntent.FLAG_UPDATE_CURRENT));
        ComponentName componentName = new ComponentName(context, WidgetProvider.class);
        final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        appWidgetManager.partiallyUpdateAppWidget(appWidgetManager.getAppWidgetIds(componentName), views);
    }

    private void bindClickHandlers(Context context, RemoteViews views) {
        // Chooses the corner icon and the layout click by whether the main app is installed,
        // checking once for each; the chosen helpers push their own updates immediately.
        if (!AppUtils.isMainAppInstalled(context)){
            showLogo(context);
        }else {
            showSettingsButton(context);
        }
        // 设置桌面打开动作按钮
        if (!AppUtils.isMainAppInstalled(context)){
            bindLayoutClick(context);
        }else {
            bindLayoutClickUnguarded(context);
        }

        // 刷新按钮
        Intent intentRefresh = new Intent(context, WeatherClientService.class).setAction("com.weather.widget.weatherwidgetclockanimated.CLICK_REFRESH");
        // Request code 0 is shared with the other service targets; their differing actions keep
        // the PendingIntents apart.
        views.setOnClickPendingIntent(R.id.iv_refresh, PendingIntent.getService(context, 0, intentRefresh, PendingIntent.FLAG_UPDATE_CURRENT));
    }
}
