/*
 * Drives SplashActivity when no feed can be fetched and checks the network error alert it raises.
 * Each test builds the splash, finds the alert by its title and checks the part of the message
 * that depends on what is stored. It then clicks the negative button: with nothing stored the
 * splash must finish, and with stored feeds it must start MainActivity with the stored news.
 */
package dk.velrilia.projects.tv2bornholm.android.nyhedsapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import dk.velrilia.projects.tv2bornholm.android.nyhedsapp.activities.MainActivity;
import dk.velrilia.projects.tv2bornholm.android.nyhedsapp.activities.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.AppHost;

/**
 * Starting with the feed server down.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashTest extends AppTestBase {

	@Test
	public void nothingStoredShowsTheNetworkErrorWhoseButtonCloses() throws Exception {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		AlertDialog dialog = shownAlert("Netværksfejl");
		assertTrue(shadowOf(dialog).getMessage().toString().startsWith("Der kunne ikke etableres forbindelse"));

		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// idleUntil runs the main looper every 20 ms while the app's own threads work, so the
		// finish posted after the click is seen; it fails with an AssertionError after 20 seconds.
		AppHost.idleUntil(splash::isFinishing);
	}

	@Test
	public void storedFeedsAreShownAfterTheDialog() throws Exception {
		// Stored before the splash is built, so the feeds are already there when its fetch fails.
		storeSampleFeed(RuntimeEnvironment.getApplication(), "NEWSPAGE", "news.xml");
		storeSampleFeed(RuntimeEnvironment.getApplication(), "PROGRAM", "programs.xml");
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		AlertDialog dialog = shownAlert("Netværksfejl");
		assertTrue(shadowOf(dialog).getMessage().toString().endsWith("Gemt indhold vises istedet."));

		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Intent next = AppHost.nextStarted(splash);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		// Read from the static newsList that the splash filled from the stored news.xml, since no
		// MainActivity is built in this test.
		assertEquals("Storm på havet: færgen bliver i havn i dag",
				MainActivity.newsList.getNewsLinkedList().getFirst().getHeadline());
	}
}
