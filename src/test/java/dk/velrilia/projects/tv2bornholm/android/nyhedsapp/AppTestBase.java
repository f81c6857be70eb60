package dk.velrilia.projects.tv2bornholm.android.nyhedsapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import dk.velrilia.projects.tv2bornholm.android.nyhedsapp.activities.MainActivity;
import dk.velrilia.projects.tv2bornholm.android.nyhedsapp.activities.ProgramsActivity;

import java.io.File;
import java.io.IOException;

import org.junit.After;
import org.junit.Before;

import stub.AppHost;
import stub.FeedServer;

/**
 * What the tests share: the stub feed server on the app's port, and the parsed feeds that the app
 * keeps in static fields, cleared before each test.
 */
public abstract class AppTestBase {
	protected FeedServer server;

	@Before
	public void clearParsedFeeds() {
		MainActivity.newsList = null;
		ProgramsActivity.programList = null;
	}

	@After
	public void stopServer() {
		if (server != null) {
			server.stop();
		}
	}

	protected void startServer() throws IOException {
		server = FeedServer.start(new File("stubs/feeds"), FeedServer.PORT);
	}

	/**
	 * Runs the app until the activity has started another one, and returns that intent.
	 */
	protected static Intent nextStarted(Activity activity) throws InterruptedException {
		Intent[] next = new Intent[1];
		AppHost.idleUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return next[0];
	}

	protected static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}
}
