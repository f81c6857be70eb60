package dk.velrilia.projects.tv2bornholm.android.nyhedsapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import dk.velrilia.projects.tv2bornholm.android.nyhedsapp.activities.MainActivity;
import dk.velrilia.projects.tv2bornholm.android.nyhedsapp.activities.ProgramsActivity;
import dk.velrilia.projects.tv2bornholm.android.nyhedsapp.dataaccess.DbHandler;
import dk.velrilia.projects.tv2bornholm.android.nyhedsapp.widget.TV2BAppWidgetProvider;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowDialog;

import stub.AppHost;
import stub.FeedServer;

/**
 * What the tests share: the stub feed server on the app's port, and the app's static state (parsed
 * feeds, widget update rate), cleared before each test.
 */
public abstract class AppTestBase {
	protected FeedServer server;

	@Before
	public void clearStaticState() {
		MainActivity.newsList = null;
		ProgramsActivity.programList = null;
		TV2BAppWidgetProvider.setupAppWidget(0);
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
	 * Stores a feed of the sample folder under its key, as an earlier run of the app would have.
	 */
	protected static void storeSampleFeed(Context context, String key, String file) throws IOException {
		String xml = new String(Files.readAllBytes(Paths.get("stubs/feeds", file)), StandardCharsets.ISO_8859_1);
		new DbHandler(context).putXml(key, xml);
	}

	/**
	 * Runs the app until it shows an alert dialog whose title or message holds this text, and
	 * returns that dialog.
	 */
	protected static AlertDialog shownAlert(String text) throws InterruptedException {
		AppHost.idleUntil(() -> {
			Dialog dialog = ShadowDialog.getLatestDialog();
			return dialog instanceof AlertDialog && !(dialog instanceof ProgressDialog) && dialog.isShowing()
					&& (shadowOf((AlertDialog) dialog).getTitle() + "\n" + shadowOf((AlertDialog) dialog).getMessage()).contains(text);
		});
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	protected static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}
}
