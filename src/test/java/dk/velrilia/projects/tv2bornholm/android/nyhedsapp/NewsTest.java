/*
 * Exercises the news screens under Robolectric against a news page stored before each test and,
 * where needed, the stub feed server. It covers the list's video icons and thumbnails, the storing
 * of each article in DbHandler, and opening an article by tap or by an "rUrl" extra through
 * SplashActivity. It also covers a failed article fetch and stale news. Article feeds are stored
 * under their full URL, built from ARTICLE. Images and article fetches finish asynchronously, so
 * checks wait with AppHost.idleUntil.
 */
package dk.velrilia.projects.tv2bornholm.android.nyhedsapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import dk.velrilia.projects.tv2bornholm.android.nyhedsapp.activities.MainActivity;
import dk.velrilia.projects.tv2bornholm.android.nyhedsapp.activities.SingleNewsActivity;
import dk.velrilia.projects.tv2bornholm.android.nyhedsapp.activities.SplashActivity;
import dk.velrilia.projects.tv2bornholm.android.nyhedsapp.dataaccess.DbHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stub.AppHost;

/**
 * The news list, an article, an article by link, and stale news.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsTest extends AppTestBase {
	/**
	 * Prefix of the stub server's article feeds; each article is stored under this prefix plus its
	 * file name, for example ARTICLE + "2.xml".
	 */
	private static final String ARTICLE = "http://localhost:8765/articles/";

	private Context context;

	@Before
	public void storeNewsPage() throws Exception {
		context = RuntimeEnvironment.getApplication();
		// Stored before every test, so MainActivity finds a news page without fetching the list.
		storeSampleFeed(context, "NEWSPAGE", "news.xml");
	}

	/**
	 * Reads the bitmap width so a loaded image can be told from the placeholder by size. It throws
	 * if the drawable is not a BitmapDrawable.
	 */
	private static int thumbnailWidth(View row) {
		return ((BitmapDrawable) ((ImageView) row.findViewById(R.id.row_newsitem_image)).getDrawable()).getBitmap().getWidth();
	}

	@Test
	public void listShowsVideoIconsThumbnailsAndStoresEveryArticle() throws Exception {
		startServer();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView list = main.findViewById(R.id.main_list);
		View[] rows = new View[3];
		// Rows come straight from the adapter with no convert view, so each is its own view and
		// keeps its own image.
		for (int i = 0; i < rows.length; i++) {
			rows[i] = list.getAdapter().getView(i, null, list);
		}
		// Taken from the third row, which has no image, before anything loads, so it is the
		// placeholder's width.
		int placeholderWidth = thumbnailWidth(rows[2]);
		assertEquals(View.VISIBLE, rows[0].findViewById(R.id.row_newsitem_video_icon).getVisibility());
		assertEquals(View.GONE, rows[1].findViewById(R.id.row_newsitem_video_icon).getVisibility());

		// The served images are 320 pixels wide; the third item has none and keeps the placeholder
		AppHost.idleUntil(() -> thumbnailWidth(rows[0]) == 320 && thumbnailWidth(rows[1]) == 320);
		assertEquals(placeholderWidth, thumbnailWidth(rows[2]));
		DbHandler db = new DbHandler(context);
		// Every listed article is fetched and stored although no row is tapped. All three keys
		// must be filled.
		AppHost.idleUntil(() -> !db.getXml(ARTICLE + "1.xml").isEmpty() && !db.getXml(ARTICLE + "2.xml").isEmpty()
				&& !db.getXml(ARTICLE + "3.xml").isEmpty());
		assertTrue(db.getXml(ARTICLE + "3.xml").contains("koret sang julen ind"));
	}

	@Test
	public void tappedRowOpensTheArticleWithImageAndVideo() throws Exception {
		startServer();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView list = main.findViewById(R.id.main_list);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Intent next = AppHost.nextStarted(main);

		// Replays the intent from the tap into a new SingleNewsActivity, as the system would.
		SingleNewsActivity single = Robolectric.buildActivity(SingleNewsActivity.class, next).setup().get();
		View view = single.findViewById(R.id.drawer_layout);
		assertEquals("Storm på havet: færgen bliver i havn i dag", text(view, R.id.single_news_headline));
		// Time and date are shown in separate views, both derived from the item's pubDate.
		assertEquals("14:30", text(view, R.id.row_newsitem_timestamp));
		assertEquals("16. december 2026", text(view, R.id.row_newsitem_datestamp));
		assertTrue(text(view, R.id.single_news_content).startsWith("Rederiet har aflyst alle dagens afgange"));
		ImageView image = single.findViewById(R.id.single_news_image);
		AppHost.idleUntil(() -> image.getDrawable() instanceof BitmapDrawable);
		assertEquals(View.VISIBLE, image.getVisibility());

		single.findViewById(R.id.single_news_video_icon).performClick();
		Intent video = shadowOf(single).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, video.getAction());
		assertEquals("http://localhost:8765/videos/1.mp4", video.getDataString());
	}

	@Test
	public void articleWithoutImageOrVideoHidesBoth() throws Exception {
		// No server runs: the article is read from the sample folder and handed over directly as
		// the "xml" extra.
		storeSampleFeed(context, ARTICLE + "3.xml", "articles/3.xml");
		Intent intent = new Intent(context, SingleNewsActivity.class).putExtra("xml", new DbHandler(context).getXml(ARTICLE + "3.xml"));
		SingleNewsActivity single = Robolectric.buildActivity(SingleNewsActivity.class, intent).setup().get();
		assertEquals(View.GONE, single.findViewById(R.id.single_news_image).getVisibility());
		assertEquals(View.GONE, single.findViewById(R.id.single_news_video_icon).getVisibility());
	}

	@Test
	public void failedArticleFetchShowsTheNetworkError() throws Exception {
		// No server is started, so fetching the tapped article fails.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView list = main.findViewById(R.id.main_list);
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		shownAlert("Netværksfejl");
		// After the error, no article screen may be started.
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void linkOpensItsArticleThroughSplashAndInARunningList() throws Exception {
		startServer();
		Intent byLink = new Intent(context, SplashActivity.class).putExtra("rUrl", ARTICLE + "2.xml");
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, byLink).setup().get();
		// The link travels from SplashActivity to MainActivity, whose started intent is then the
		// article screen carrying the fetched feed as "xml".
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, AppHost.nextStarted(splash)).setup();
		Intent article = AppHost.nextStarted(controller.get());
		assertTrue(article.getStringExtra("xml").contains("Ny cykelsti åbner til foråret"));

		// newIntent delivers a second link to the running MainActivity, which must open that
		// article as well without being rebuilt.
		controller.newIntent(new Intent(context, MainActivity.class).putExtra("rUrl", ARTICLE + "3.xml"));
		article = AppHost.nextStarted(controller.get());
		assertTrue(article.getStringExtra("xml").contains("Julemarked samlede hundredvis af gæster"));
	}

	@Test
	public void staleNewsCleanTheStoreAndRestartTheSplash() throws Exception {
		SQLiteDatabase db = context.openOrCreateDatabase("tv2bornholmdb-v2", Context.MODE_PRIVATE, null);
		// Writes straight to the app's database to make the stored news page 31 minutes old.
		// MainActivity must treat it as stale.
		db.execSQL("UPDATE newslist SET created = ? WHERE key = ?", new Object[]{System.currentTimeMillis() - 31 * 60 * 1000L, "NEWSPAGE"});
		db.close();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

		Intent splash = shadowOf(main).getNextStartedActivity();
		assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
		int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
		// Only these two flags are required, and other flags may also be set. Together they
		// replace the whole task with a fresh splash.
		assertEquals(flags, splash.getFlags() & flags);
		// The stale page is removed, so the second build below finds no news page at all.
		assertEquals("", new DbHandler(context).getXml("NEWSPAGE"));

		// With no news page stored at all, the news count as stale too
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(SplashActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}
}
