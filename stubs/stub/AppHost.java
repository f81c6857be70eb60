/*
 * Stand-in for the phone that hosts the app: Robolectric runs it here. It starts the stub feed
 * server, launches SplashActivity as the launcher does, lets the feeds load, goes on to the
 * MainActivity that the splash starts, prints what its news list shows row by row, and stops the
 * server. Run it with the README's start command.
 */
package stub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import dk.velrilia.projects.tv2bornholm.android.nyhedsapp.R;
import dk.velrilia.projects.tv2bornholm.android.nyhedsapp.activities.MainActivity;
import dk.velrilia.projects.tv2bornholm.android.nyhedsapp.activities.SplashActivity;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppHost {

    @Test
    public void run() throws Exception {
        FeedServer server = FeedServer.start(new File("stubs/feeds"), FeedServer.PORT);
        try {
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            MainActivity main = Robolectric.buildActivity(MainActivity.class, nextStarted(splash)).setup().get();
            ListView list = main.findViewById(R.id.main_list);
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                View row = list.getAdapter().getView(i, null, list);
                System.out.println(((TextView) row.findViewById(R.id.row_newsitem_headline)).getText()
                        + " | " + ((TextView) row.findViewById(R.id.row_newsitem_timestamp)).getText()
                        + " | " + ((TextView) row.findViewById(R.id.row_newsitem_datestamp)).getText()
                        + (row.findViewById(R.id.row_newsitem_video_icon).getVisibility() == View.VISIBLE ? " | video" : ""));
            }
        } finally {
            server.stop();
        }
    }

    /**
     * Runs the app until the activity has started another one, and returns that intent.
     */
    public static Intent nextStarted(Activity activity) throws InterruptedException {
        Intent[] next = new Intent[1];
        idleUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /**
     * Runs what the app posted to its main thread until done holds; the network work goes on in
     * the app's own threads meanwhile. Gives up after 20 seconds.
     */
    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        shadowOf(Looper.getMainLooper()).idle();
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("The app did not get there in 20 seconds");
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
