package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinedor.weather.widget.R;
import com.brinedor.weather.widget.receiver.InstallationReceiver;
import com.brinedor.weather.widget.receiver.WidgetProvider;
import com.brinedor.weather.widget.service.WeatherClientService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for what Android's system and home screen do around the widget: placing it, delivering
 * broadcasts, running the services that get started, and showing the widget's views.
 */
public class Host {

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Places one widget: APPWIDGET_ENABLED and APPWIDGET_UPDATE, then whatever they started. */
    public static int placeWidget() {
        int id = shadowOf(AppWidgetManager.getInstance(app())).createWidget(WidgetProvider.class, R.layout.weather_widget);
        run();
        return id;
    }

    public static void send(Intent intent) {
        app().sendBroadcast(intent);
        run();
    }

    /**
     * A package added or removed. Android hands it to the manifest's InstallationReceiver, whose
     * filter names the data scheme "package"; Robolectric drops that scheme, so the host hands it on.
     */
    public static void sendPackageBroadcast(String action, String packageName) {
        new InstallationReceiver().onReceive(app(), new Intent(action, Uri.parse("package:" + packageName)));
        run();
    }

    /** Delivers pending broadcasts and runs each started service, until nothing is left. */
    public static void run() {
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent = shadowOf(app()).getNextStartedService();
            if (intent == null) return;
            Robolectric.buildService(WeatherClientService.class, intent).create().startCommand(0, 1);
        }
    }

    public static View widget(int id) {
        return shadowOf(AppWidgetManager.getInstance(app())).getViewFor(id);
    }

    public static String text(View widget, int viewId) {
        return ((TextView) widget.findViewById(viewId)).getText().toString();
    }

    /** The resource of the image that the corner button shows. */
    public static int cornerIcon(View widget) {
        return shadowOf(((ImageView) widget.findViewById(R.id.iv_setting)).getDrawable()).getCreatedFromResId();
    }

    /** The texts of each row in a list such as ll_time_weather, e.g. "14:00 21°". */
    public static List<String> rows(View widget, int listId) {
        ViewGroup list = widget.findViewById(listId);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(text(list.getChildAt(i), R.id.item_week) + " " + text(list.getChildAt(i), R.id.item_temp));
        }
        return rows;
    }
}
