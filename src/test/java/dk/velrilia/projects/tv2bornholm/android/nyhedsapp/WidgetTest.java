/*
 * Tests the widget's configure screen and the widget it updates, through Robolectric's shadow
 * AppWidgetManager and AlarmManager. A widget is created first, so that the configure activity,
 * launched with its id, has something to update. Picking a rate and pressing OK must store the
 * rate under UPDATE_RATE and return RESULT_OK with the id. It must also show the newest stored
 * headline at once and schedule the next refresh through AlarmManager, aimed at the provider. A
 * stored rate preselects its row, a rate of zero schedules nothing, and a launch without a widget
 * id cancels.
 */
package dk.velrilia.projects.tv2bornholm.android.nyhedsapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import dk.velrilia.projects.tv2bornholm.android.nyhedsapp.activities.SplashActivity;
import dk.velrilia.projects.tv2bornholm.android.nyhedsapp.activities.TV2BAppWidgetConfigureActivity;
import dk.velrilia.projects.tv2bornholm.android.nyhedsapp.dataaccess.DbHandler;
import dk.velrilia.projects.tv2bornholm.android.nyhedsapp.widget.TV2BAppWidgetProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * Configuring the widget, and the widget itself.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest extends AppTestBase {
	private Context context;
	private ShadowAppWidgetManager widgets;
	private ShadowAlarmManager alarms;

	/**
	 * Looked up before each test because Robolectric gives each test a fresh application, and with
	 * it fresh system services.
	 */
	@Before
	public void getServices() throws Exception {
		context = RuntimeEnvironment.getApplication();
		widgets = shadowOf(AppWidgetManager.getInstance(context));
		alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
	}

	/**
	 * Launches the configure screen as the launcher would, with the id in EXTRA_APPWIDGET_ID, and
	 * runs it through setup so its list is filled and checked.
	 */
	private TV2BAppWidgetConfigureActivity configure(int widgetId) {
		Intent intent = new Intent(context, TV2BAppWidgetConfigureActivity.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
		return Robolectric.buildActivity(TV2BAppWidgetConfigureActivity.class, intent).setup().get();
	}

	@Test
	public void pickedRateIsStoredAndTheWidgetShowsTheNewestHeadlineAtOnce() throws Exception {
		int widgetId = widgets.createWidget(TV2BAppWidgetProvider.class, R.layout.widget);
		// Stored after the widget was placed, so only the update that OK asks for shows it
		storeSampleFeed(context, "NEWSPAGE", "news.xml");
		TV2BAppWidgetConfigureActivity activity = configure(widgetId);
		// With no rate stored, the third row (position 2) starts out checked.
		assertEquals(2, activity.getListView().getCheckedItemPosition());
		ListView list = activity.getListView();
		// Clicks the fourth row, which the assertions below tie to the stored value "60" and an
		// alarm about one hour ahead.
		list.performItemClick(list.getAdapter().getView(3, null, list), 3, 3);
		// Taken just before OK so the alarm's delay can be measured: a 60 minute rate must put the
		// trigger between 3,600,000 and 3,660,000 ms after now, the extra minute covering the time
		// the test itself takes.
		long now = System.currentTimeMillis();
		activity.findViewById(R.id.OKButton).performClick();

		assertEquals("60", new DbHandler(context).getData("UPDATE_RATE"));
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals(widgetId, shadowOf(activity).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
		assertTrue(activity.isFinishing());
		View widget = widgets.getViewFor(widgetId);
		assertEquals("Storm på havet: færgen bliver i havn i dag", ((TextView) widget.findViewById(R.id.widget_headline)).getText().toString());
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		long due = alarm.getTriggerAtMs() - now;
		assertTrue(due >= 60 * 60 * 1000L && due < 61 * 60 * 1000L);
		// The alarm's PendingIntent must target the provider and carry only this widget's id, so
		// the refresh reaches this widget.
		Intent update = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(TV2BAppWidgetProvider.class.getName(), update.getComponent().getClassName());
		assertArrayEquals(new int[]{widgetId}, update.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS));

		// Tapping the headline must open the splash, with the newest item's link passed in the
		// rUrl extra.
		widget.findViewById(R.id.widget_headline).performClick();
		Intent tapped = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(SplashActivity.class.getName(), tapped.getComponent().getClassName());
		assertEquals("http://localhost:8765/articles/1.xml", tapped.getStringExtra("rUrl"));
	}

	@Test
	public void storedRateIsCheckedAndNeverAsksForNoUpdate() throws Exception {
		// Stored before the screen opens, so the stored "0" must select the first row; OK with it
		// must schedule no alarm.
		new DbHandler(context).addData("UPDATE_RATE", "0");
		int widgetId = widgets.createWidget(TV2BAppWidgetProvider.class, R.layout.widget);
		TV2BAppWidgetConfigureActivity activity = configure(widgetId);
		assertEquals(0, activity.getListView().getCheckedItemPosition());
		activity.findViewById(R.id.OKButton).performClick();
		assertNull(alarms.getNextScheduledAlarm());
	}

	@Test
	public void withoutWidgetIdTheScreenCloses() throws Exception {
		// Built without an intent, so there is no widget id; the activity must set RESULT_CANCELED
		// and finish during setup.
		TV2BAppWidgetConfigureActivity activity = Robolectric.buildActivity(TV2BAppWidgetConfigureActivity.class).setup().get();
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
	}
}
