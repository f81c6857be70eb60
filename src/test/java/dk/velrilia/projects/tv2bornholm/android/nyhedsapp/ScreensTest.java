/*
 * Covers the program guide, the live stream screen and the navigation drawer shared by the
 * screens. The news page is stored before each test so MainActivity opens. programRows loads a
 * program feed into the store, builds ProgramsActivity and flattens each list row into strings. It
 * tells day headers from program rows by which views they contain, and the guide tests compare
 * those strings. Other tests replay a configuration change on each screen, fire the stream
 * player's prepared callback by hand, and tap every drawer entry from every screen.
 */
package dk.velrilia.projects.tv2bornholm.android.nyhedsapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.VideoView;

import dk.velrilia.projects.tv2bornholm.android.nyhedsapp.activities.CommonActivity;
import dk.velrilia.projects.tv2bornholm.android.nyhedsapp.activities.ContactActivity;
import dk.velrilia.projects.tv2bornholm.android.nyhedsapp.activities.InfoActivity;
import dk.velrilia.projects.tv2bornholm.android.nyhedsapp.activities.MainActivity;
import dk.velrilia.projects.tv2bornholm.android.nyhedsapp.activities.ProgramsActivity;
import dk.velrilia.projects.tv2bornholm.android.nyhedsapp.activities.SingleNewsActivity;
import dk.velrilia.projects.tv2bornholm.android.nyhedsapp.activities.StreamActivity;
import dk.velrilia.projects.tv2bornholm.android.nyhedsapp.dataaccess.DbHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVideoView;

/**
 * The program guide, the live stream and the navigation drawer.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest extends AppTestBase {

	/**
	 * MainActivity opens only once the news page is stored.
	 */
	@Before
	public void storeNewsPage() throws Exception {
		storeSampleFeed(RuntimeEnvironment.getApplication(), "NEWSPAGE", "news.xml");
	}

	/**
	 * A null feed stores the sample programs.xml; any other string is stored as given under
	 * "PROGRAM". ProgramsActivity is built only after the store is filled.
	 */
	private static String[][] programRows(String feed) throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		if (feed == null) {
			storeSampleFeed(context, "PROGRAM", "programs.xml");
		} else {
			new DbHandler(context).putXml("PROGRAM", feed);
		}
		ListView list = Robolectric.buildActivity(ProgramsActivity.class).setup().get().findViewById(R.id.program_list);
		String[][] rows = new String[list.getAdapter().getCount()][];
		for (int i = 0; i < rows.length; i++) {
			View row = list.getAdapter().getView(i, null, list);
			// A header row has a weekday view and becomes weekday and date. A program row becomes
			// time, title, text and category, with "-" when the category view is not visible.
			if (row.findViewById(R.id.row_programheadline_weekday) != null) {
				rows[i] = new String[]{text(row, R.id.row_programheadline_weekday), text(row, R.id.row_programheadline_date)};
			} else {
				View category = row.findViewById(R.id.row_programitem_category);
				rows[i] = new String[]{text(row, R.id.row_programitem_time), text(row, R.id.row_programitem_title),
						text(row, R.id.row_programitem_text), category.getVisibility() == View.VISIBLE ? text(row, R.id.row_programitem_category) : "-"};
			}
		}
		return rows;
	}

	@Test
	public void programGuideHasAHeaderPerDayThenItsPrograms() throws Exception {
		String[][] rows = programRows(null);
		// The sample feed gives two days, each header followed by its programs; only the 21:00
		// debate shows a category.
		String[][] expected = {
				{"Onsdag", "16. december 2026"},
				{"18:00", "Nyhederne", "Dagens vigtigste nyheder fra hele øen.", "-"},
				{"19:30", "Vejret", "Udsigten for de næste dage.", "-"},
				{"21:00", "Debat: Fremtidens færger", "Politikerne mødes i studiet.", "Kanal Bornholm"},
				{"Torsdag", "17. december 2026"},
				{"07:00", "Morgennyheder", "Nyheder og trafik til morgenkaffen.", "-"},
				{"18:00", "Nyhederne", "Dagens vigtigste nyheder fra hele øen.", "-"}};
		assertEquals(expected.length, rows.length);
		for (int i = 0; i < expected.length; i++) {
			assertEquals(String.join("|", expected[i]), String.join("|", rows[i]));
		}
	}

	@Test
	public void daysAreSortedAndProgramsKeepFeedOrderWithinADay() throws Exception {
		// Items arrive out of day order: the Friday item comes first, then two Thursday items with
		// the later time first. The Friday item is also the only one with a category.
		String[][] rows = programRows("<rss><channel>"
				+ "<item><title>C</title><pubDate>fr, 01 jan 2027 07:00</pubDate><category>KANAL BORNHOLM</category></item>"
				+ "<item><title>A</title><pubDate>to, 31 dec 2026 23:30</pubDate></item>"
				+ "<item><title>B</title><pubDate>to, 31 dec 2026 09:15</pubDate></item>"
				+ "</channel></rss>");
		// Thursday sorts before Friday, yet 23:30 stays before 09:15 because programs within a day
		// keep feed order. A missing description shows as empty text, and the category is shown
		// unchanged.
		String[] expected = {"Torsdag|31. december 2026", "23:30|A||-", "09:15|B||-", "Fredag|1. januar 2027", "07:00|C||KANAL BORNHOLM"};
		assertEquals(expected.length, rows.length);
		for (int i = 0; i < expected.length; i++) {
			assertEquals(expected[i], String.join("|", rows[i]));
		}
	}

	/**
	 * Opens the drawer without animation, clicks the entry, and returns the started intent, or
	 * null when nothing starts.
	 */
	private static Intent tapDrawerEntry(Activity activity, int position) {
		((DrawerLayout) activity.findViewById(R.id.drawer_layout)).openDrawer(Gravity.START, false);
		ListView drawer = activity.findViewById(R.id.drawer_list);
		drawer.performItemClick(drawer.getAdapter().getView(position, null, drawer), position, position);
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void aHandledConfigurationChangeKeepsEachScreenWhole() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		storeSampleFeed(context, "PROGRAM", "programs.xml");
		// The article is stored under a plain key here, since only its text is passed on as the
		// "xml" extra.
		storeSampleFeed(context, "ARTICLE", "articles/3.xml");
		Intent article = new Intent(context, SingleNewsActivity.class).putExtra("xml", new DbHandler(context).getXml("ARTICLE"));
		@SuppressWarnings("unchecked")
		Class<? extends Activity>[] screens = new Class[]{ProgramsActivity.class, InfoActivity.class, ContactActivity.class, SingleNewsActivity.class};
		for (Class<? extends Activity> screen : screens) {
			// Only SingleNewsActivity needs an intent; the other screens build with none.
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen, screen == SingleNewsActivity.class ? article : null).setup();
			Activity before = controller.get();
			if (before instanceof ContactActivity) {
				((EditText) before.findViewById(R.id.contact_text_body)).setText("Hej");
			}
			// Calls onConfigurationChanged directly with an equal configuration, so nothing is
			// recreated and controller.get returns the same activity. The checks below show the
			// screen must still hold its drawer and its content after handling the change.
			before.onConfigurationChanged(new Configuration(before.getResources().getConfiguration()));
			Activity after = controller.get();
			ListView drawer = after.findViewById(R.id.drawer_list);
			// Four drawer entries on every screen, matching the titles checked in the drawer test.
			assertEquals(4, drawer.getAdapter().getCount());
			if (after instanceof ProgramsActivity) {
				// Seven rows: the two day headers and the five programs of the sample feed.
				assertEquals(7, ((ListView) after.findViewById(R.id.program_list)).getAdapter().getCount());
			} else if (after instanceof InfoActivity) {
				assertTrue(text(after.findViewById(R.id.drawer_layout), R.id.InfoTextView).startsWith("Kontakt os direkte"));
			} else if (after instanceof ContactActivity) {
				assertEquals("Hej", text(after.findViewById(R.id.drawer_layout), R.id.contact_text_body));
				// performClick returns true only when a click listener is attached, so the send
				// button must still be wired after the change.
				assertTrue(after.findViewById(R.id.contact_button_send).performClick());
			} else {
				assertEquals("Julemarked samlede hundredvis af gæster", text(after.findViewById(R.id.drawer_layout), R.id.single_news_headline));
			}
		}
	}

	@Test
	public void streamPlaysOnceThePlayerIsPrepared() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The streaming entry must start an intent that a new StreamActivity can be built from.
		Intent intent = tapDrawerEntry(main, CommonActivity.MENU_STREAMING);
		StreamActivity stream = Robolectric.buildActivity(StreamActivity.class, intent).setup().get();
		ShadowVideoView video = shadowOf((VideoView) stream.findViewById(R.id.surface_view));
		View progress = stream.findViewById(R.id.ProgressBar02);
		assertEquals("http://live.regionalnews.example/stream/live/playlist.m3u8", video.getVideoURIString());
		assertEquals(View.VISIBLE, progress.getVisibility());
		// Before preparation the progress bar shows and playback has not started.
		assertTrue(video.getCurrentVideoState() != ShadowVideoView.START);

		// The shadow video view never prepares on its own, so the test fires the prepared listener
		// by hand.
		video.getOnPreparedListener().onPrepared(new MediaPlayer());
		assertEquals(View.INVISIBLE, progress.getVisibility());
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
	}

	@Test
	public void drawerOpensEachScreenAndOnlyClosesForTheCurrentOne() throws Exception {
		@SuppressWarnings("unchecked")
		Class<? extends Activity>[] screens = new Class[]{MainActivity.class, SingleNewsActivity.class, ProgramsActivity.class, InfoActivity.class, ContactActivity.class};
		// The entry each screen marks as checked: the article screen counts as news, and the info
		// and contact screens as contact.
		int[] current = {CommonActivity.MENU_NEWS, CommonActivity.MENU_NEWS, CommonActivity.MENU_PROGRAMS, CommonActivity.MENU_CONTACT, CommonActivity.MENU_CONTACT};
		// A null target means the entry starts nothing from any screen. The other entries start
		// their screen unless it is the current one.
		Class<?>[] opens = {null, ProgramsActivity.class, StreamActivity.class, InfoActivity.class};
		String[] titles = {"Nyheder", "Programoversigt", "Se live", "Kontakt"};
		int[] icons = {R.drawable.news, R.drawable.programs, R.drawable.stream, R.drawable.contact};
		for (int s = 0; s < screens.length; s++) {
			for (int entry = 0; entry < opens.length; entry++) {
				// A fresh activity for each entry, since a tap may finish the one before.
				Activity activity = Robolectric.buildActivity(screens[s]).setup().get();
				ListView drawer = activity.findViewById(R.id.drawer_list);
				View item = drawer.getAdapter().getView(entry, null, drawer);
				assertEquals(titles[entry], text(item, R.id.drawer_item_text));
				// getCreatedFromResId ties each drawer icon back to its drawable resource.
				assertEquals(icons[entry], shadowOf(((ImageView) item.findViewById(R.id.drawer_item_image)).getDrawable()).getCreatedFromResId());
				assertTrue(drawer.isItemChecked(current[s]));

				Intent next = tapDrawerEntry(activity, entry);
				boolean stays = entry == current[s];
				// Expected class name of the started screen, or null when the tapped entry is the
				// current one or opens nothing.
				String expected = stays || opens[entry] == null ? null : opens[entry].getName();
				assertEquals(screens[s].getSimpleName() + " entry " + entry, expected, next == null ? null : next.getComponent().getClassName());
				// Every screen except MainActivity finishes on any entry other than its current
				// one, even when nothing new starts. MainActivity never finishes here.
				assertEquals(!stays && s != 0, activity.isFinishing());
			}
		}
	}
}
