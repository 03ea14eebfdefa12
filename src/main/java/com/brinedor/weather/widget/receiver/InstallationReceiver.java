/*
 * Listens for package install and removal broadcasts and acts only when the package is the main
 * weather app. On its first recorded install it sends WidgetProvider the INSTALLED_MAINAPP action,
 * opens the main app and starts the periodic refresh through PeriodicRefreshReceiver. On removal
 * it sends REMOVE_MAINAPP so the widget switches back to its logo.
 */
package com.brinedor.weather.widget.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.brinedor.weather.widget.util.EventLogger;
import com.brinedor.weather.widget.util.AppUtils;
import com.brinedor.weather.widget.util.PrefsHelper;

/**
 * 安装接收器
 */

public class InstallationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, Intent intent) {
        // Package broadcasts carry the package in the intent data, so without data there is
        // nothing to match against.
        if (intent == null || intent.getData() == null) {
            return;
        }

        String action = intent.getAction();
        // For a package: URI the scheme-specific part is the bare package name.
        String pkgName = intent.getData().getSchemeSpecificPart();
        switch (action) {
            case  Intent.ACTION_PACKAGE_ADDED:
                if (!"com.brinedor.temperature.weather".equals(pkgName)) return;

                //防止主app反复安装卸载app重复激活
                if (PrefsHelper.getBoolean(context, "first_installed", false)) return;
                // The flag is written before any work and is never cleared here, not even on
                // removal, so a failed launch below is not retried and later reinstalls are
                // ignored.
                PrefsHelper.putBoolean(context, "first_installed", true);

                EventLogger.logEvent("激活天气主app");

                WidgetProvider.sendAction(context, "com.weather.widget.weatherwidgetclockanimated.INSTALLED_MAINAPP");
                if (AppUtils.isMainAppInstalled(context)) {
                    PackageManager packageManager = context.getPackageManager();
                    try {
                        Intent newIntent = packageManager.getLaunchIntentForPackage("com.brinedor.temperature.weather");
                        // NEW_TASK is needed because a receiver's context is not an Activity; if
                        // the package has no launch intent, getLaunchIntentForPackage returns
                        // null, the exception is swallowed, and the refresh below is still
                        // scheduled.
                        newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(newIntent);
                    }catch (Exception e){}
                    PeriodicRefreshReceiver.scheduleRefresh(context);
                }
                break;
            case Intent.ACTION_PACKAGE_REMOVED:
                if (!"com.brinedor.temperature.weather".equals(pkgName)) return;
                EventLogger.logEvent("移除主天气app");
                WidgetProvider.sendAction(context, "com.weather.widget.weatherwidgetclockanimated.REMOVE_MAINAPP");
                break;

            default:
                break;
        }
    }
}
