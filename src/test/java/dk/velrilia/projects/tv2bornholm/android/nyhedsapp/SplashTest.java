package dk.velrilia.projects.tv2bornholm.android.nyhedsapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import dk.velrilia.projects.tv2bornholm.android.nyhedsapp.activities.MainActivity;
import dk.velrilia.projects.tv2bornholm.android.nyhedsapp.activities.SplashActivity;
import dk.velrilia.projects.tv2bornholm.android.nyhedsapp.dataaccess.DbHandler;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stub.AppHost;

/**
 * Job 2: starting with the feed server down, and a splash left before the feeds arrive.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashTest extends AppTestBase {

	@Test
	public void nothingStoredShowsTheNetworkErrorWhoseButtonCloses() throws Exception {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		AlertDialog dialog = shownAlert("Netværksfejl");
		assertTrue(shadowOf(dialog).getMessage().toString().startsWith("Der kunne ikke etableres forbindelse"));

		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		AppHost.idleUntil(splash::isFinishing);
	}

	@Test
	public void aSplashLeftBeforeTheFeedsArriveOpensNothing() throws Exception {
		startServer();
		List<Runnable> fetches = new CopyOnWriteArrayList<>();
		ShadowPausedAsyncTask.overrideExecutor(fetches::add);
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		splash.finish();
		AppHost.idleUntil(() -> fetches.size() == 2);
		fetches.forEach(Runnable::run);
		DbHandler db = new DbHandler(splash);
		AppHost.idleUntil(() -> !db.getXml("PROGRAM").isEmpty());
		assertNull(shadowOf(splash).getNextStartedActivity());
	}

	@Test
	public void storedFeedsAreShownAfterTheDialog() throws Exception {
		storeSampleFeed(RuntimeEnvironment.getApplication(), "NEWSPAGE", "news.xml");
		storeSampleFeed(RuntimeEnvironment.getApplication(), "PROGRAM", "programs.xml");
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		AlertDialog dialog = shownAlert("Netværksfejl");
		assertTrue(shadowOf(dialog).getMessage().toString().endsWith("Gemt indhold vises istedet."));

		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Intent next = AppHost.nextStarted(splash);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("Storm på havet: færgen bliver i havn i dag",
				MainActivity.newsList.getNewsLinkedList().getFirst().getHeadline());
	}
}
