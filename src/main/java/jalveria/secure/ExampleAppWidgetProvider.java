/*
 * Sets up each home-screen widget instance so that its button opens StartActivity.
 */
package jalveria.secure;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

public class ExampleAppWidgetProvider extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {


        for (int appWidgetId : appWidgetIds) {

            // Each widget ID gets its own RemoteViews. The PendingIntent is identical for all of
            // them because the intent and request code 0 are the same each time.
            RemoteViews views = new RemoteViews(context.getPackageName(),
                    R.layout.appwidget_provider_layout);
            Intent intent = new Intent(context, StartActivity.class);
            // FLAG_ACTIVITY_NEW_TASK is needed because the launch comes from the widget host,
            // outside any of this app's tasks.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent pendingIntent = PendingIntent.getActivity(context,0, intent,0);
            views.setOnClickPendingIntent(R.id.button, pendingIntent);
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
    }
}
