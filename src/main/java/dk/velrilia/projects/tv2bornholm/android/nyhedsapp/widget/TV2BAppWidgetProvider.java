/*
 * Fills the home-screen widget from the news page that DbHandler stores under "NEWSPAGE", without
 * fetching anything. The first parsed item supplies the headline and a tap target that launches
 * SplashActivity with the item's link. The views are pushed even when parsing fails or the list is
 * empty; in that case no headline or tap target is set. After each update, a one-shot alarm
 * re-broadcasts ACTION_APPWIDGET_UPDATE for the same ids, so updates keep chaining while the rate
 * stays positive.
 */
package dk.velrilia.projects.tv2bornholm.android.nyhedsapp.widget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.RemoteViews;

import dk.velrilia.projects.tv2bornholm.android.nyhedsapp.R;
import dk.velrilia.projects.tv2bornholm.android.nyhedsapp.activities.SplashActivity;
import dk.velrilia.projects.tv2bornholm.android.nyhedsapp.dataaccess.DbHandler;
import dk.velrilia.projects.tv2bornholm.android.nyhedsapp.models.News;
import dk.velrilia.projects.tv2bornholm.android.nyhedsapp.models.NewsList;
import dk.velrilia.projects.tv2bornholm.android.nyhedsapp.services.XmlParser;

/**
 * Home-screen widget: shows the newest stored headline, opens that article when tapped, and
 * updates again after the rate that TV2BAppWidgetConfigureActivity set.
 */
public class TV2BAppWidgetProvider extends AppWidgetProvider {

	private static final String LOG_TAG = "TV2BAppWidgetProvider";

	/**
	 * Minutes between updates, 0 meaning never; -1 until set in this process, and then the rate
	 * that TV2BAppWidgetConfigureActivity stored holds.
	 */
	private static int updateRate = -1;

	public static void setupAppWidget(int rate) {
		updateRate = rate;
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget);
		DbHandler dbHandler = new DbHandler(context);
		try {
			// Any failure here, including an empty or malformed stored page, is caught below, so
			// the widget is still pushed.
			NewsList newsList = new XmlParser().parseNewsList(dbHandler.getXml("NEWSPAGE"));
			if (!newsList.getNewsLinkedList().isEmpty()) {
				News news = newsList.getNewsLinkedList().getFirst();
				views.setTextViewText(R.id.widget_headline, news.getHeadline());
				// SplashActivity hands the "rUrl" extra on to MainActivity, which opens the article
				Intent intent = new Intent(context, SplashActivity.class);
				intent.putExtra("rUrl", news.getRelatedUrl());
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces
				// its extras, so a tap always opens the headline of the latest update.
				views.setOnClickPendingIntent(R.id.widget_headline, PendingIntent.getActivity(context, 0, intent,
						PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
			}
		} catch (Exception e) {
			Log.e(LOG_TAG, "Could not read the stored news", e);
		}
		appWidgetManager.updateAppWidget(appWidgetIds, views);

		int rate = updateRate;
		// A rate set in this process wins. Otherwise the stored value is read, and an empty value
		// means 0, so no alarm is set.
		if (rate < 0) {
			String stored = dbHandler.getData("UPDATE_RATE");
			rate = stored.equals("") ? 0 : Integer.parseInt(stored);
		}
		if (rate > 0) {
			Intent update = new Intent(context, TV2BAppWidgetProvider.class);
			update.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
			update.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
			AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			// The int rate times 60 is widened by the 1000L factor, so the product cannot overflow
			// int. For example, a rate of 15 gives 15 * 60 * 1000 = 900000 ms ahead. RTC does not
			// wake a sleeping device. An equal PendingIntent replaces the earlier alarm rather
			// than adding a second one.
			alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + rate * 60 * 1000L,
					PendingIntent.getBroadcast(context, 0, update, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		}
	}
}
