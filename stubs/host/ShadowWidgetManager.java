package host;

import android.appwidget.AppWidgetManager;
import android.widget.RemoteViews;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * Stand-in for the home screen's part of AppWidgetManager that Robolectric 4.18.1 leaves out:
 * partiallyUpdateAppWidget applies its views onto what each widget shows, as Robolectric's
 * updateAppWidget does for views of the same layout.
 */
@Implements(AppWidgetManager.class)
public class ShadowWidgetManager extends ShadowAppWidgetManager {

    @Implementation
    protected void partiallyUpdateAppWidget(int[] appWidgetIds, RemoteViews views) {
        updateAppWidget(appWidgetIds, views);
    }
}
