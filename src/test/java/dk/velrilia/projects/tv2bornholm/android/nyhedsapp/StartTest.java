/*
 * Runs the whole start path against the stub feed server. The splash must fetch and store the
 * feeds, clear an article cached earlier, store "20" under MAIN_FIRST_LOAD and start MainActivity.
 * MainActivity is then built from the very intent the splash started, and its list must show the
 * served news in order, each with time and date.
 */
package dk.velrilia.projects.tv2bornholm.android.nyhedsapp;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import dk.velrilia.projects.tv2bornholm.android.nyhedsapp.activities.MainActivity;
import dk.velrilia.projects.tv2bornholm.android.nyhedsapp.activities.ProgramsActivity;
import dk.velrilia.projects.tv2bornholm.android.nyhedsapp.activities.SplashActivity;
import dk.velrilia.projects.tv2bornholm.android.nyhedsapp.dataaccess.DbHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.AppHost;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTestBase {

	@Test
	public void splashStoresTheFeedsAndOpensTheNewsList() throws Exception {
		startServer();
		String oldArticle = "http://localhost:8765/articles/old.xml";
		// An article cached before start; the assertion below expects the splash to clear it, so
		// getXml then returns an empty string.
		new DbHandler(RuntimeEnvironment.getApplication()).putXml(oldArticle, "<rss/>");
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		Intent next = AppHost.nextStarted(splash);

		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("20", new DbHandler(splash).getData(SplashActivity.MAIN_FIRST_LOAD));
		assertEquals("", new DbHandler(splash).getXml(oldArticle));
		// programList is static, so the five programs from the served program feed are checked
		// without opening ProgramsActivity.
		assertEquals(5, ProgramsActivity.programList.getProgramList().size());

		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		ListView list = main.findViewById(R.id.main_list);
		String[][] served = {
				{"Storm på havet: færgen bliver i havn i dag", "14:30", "16. december 2026"},
				{"Ny cykelsti åbner til foråret", "11:05", "16. december 2026"},
				{"Julemarked samlede hundredvis af gæster", "19:45", "15. december 2026"}};
		assertEquals(served.length, list.getAdapter().getCount());
		for (int i = 0; i < served.length; i++) {
			// A null convertView makes the adapter build a fresh row for each position, so no row
			// is reused between checks.
			View row = list.getAdapter().getView(i, null, list);
			assertEquals(served[i][0], text(row, R.id.row_newsitem_headline));
			assertEquals(served[i][1], text(row, R.id.row_newsitem_timestamp));
			assertEquals(served[i][2], text(row, R.id.row_newsitem_datestamp));
		}
	}
}
