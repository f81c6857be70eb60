/*
 * Gives XmlParser small RSS documents, built by wrapping one or two items between HEAD and TAIL,
 * and checks what the News and Program models hold. The cases cover splitting a Danish pubDate
 * into time and date, and picking image and video out of enclosures by type when the video comes
 * first. They also cover keeping Danish letters intact under the ISO-8859-1 declaration, reading a
 * program's full date with an empty string for a missing category, and rejecting an article feed
 * with no item.
 */
package dk.velrilia.projects.tv2bornholm.android.nyhedsapp.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import dk.velrilia.projects.tv2bornholm.android.nyhedsapp.models.News;
import dk.velrilia.projects.tv2bornholm.android.nyhedsapp.models.Program;

import java.util.Calendar;
import java.util.LinkedList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xml.sax.SAXException;

@RunWith(RobolectricTestRunner.class)
public class XmlParserTest {
	/**
	 * Shared prologue; each test places its items between HEAD and TAIL to form a complete rss
	 * document.
	 */
	private static final String HEAD = "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?><rss><channel>";
	private static final String TAIL = "</channel></rss>";

	@Test
	public void newsItemDatesComeFromThePubDate() throws Exception {
		News news = new XmlParser().parseNewsList(HEAD + "<item><title>A</title><link>http://a/1</link>"
				+ "<pubDate>lø, 07 maj 2011 08:05</pubDate></item>" + TAIL).getNewsLinkedList().getFirst();
		assertEquals("08:05", news.getTimestamp());
		// The day keeps its leading zero and the Danish month name stays as written, so "07 maj
		// 2011" becomes "07. maj 2011".
		assertEquals("07. maj 2011", news.getDatestamp());
		assertEquals("http://a/1", news.getRelatedUrl());
	}

	@Test
	public void enclosuresAreTheImageAndTheVideo() throws Exception {
		LinkedList<News> list = new XmlParser().parseNewsList(HEAD
				+ "<item><title>Plain</title><pubDate>ma, 05 jan 2011 14:30</pubDate></item>"
				+ "<item><title>Both</title><pubDate>ma, 05 jan 2011 14:30</pubDate>"
				+ "<enclosure url=\"http://a/v.mp4\" type=\"video/mp4\"/><enclosure url=\"http://a/i.jpg\" type=\"image/jpeg\"/>"
				+ "</item>" + TAIL).getNewsLinkedList();
		// An item without enclosures has a null image URL and is not a video.
		assertNull(list.get(0).getImageUrl());
		assertFalse(list.get(0).isVideo());
		assertEquals("http://a/i.jpg", list.get(1).getImageUrl());
		assertEquals("http://a/v.mp4", list.get(1).getVideoUrl());
		assertTrue(list.get(1).isVideo());
	}

	@Test
	public void danishLettersSurviveTheDeclaredEncoding() throws Exception {
		News news = new XmlParser().parseNews(HEAD + "<item><title>Æblerne på Ø</title>"
				+ "<pubDate>sø, 05 jan 2011 14:30</pubDate><description>Blæst og søvejr</description></item>" + TAIL);
		assertEquals("Æblerne på Ø", news.getHeadline());
		assertEquals("Blæst og søvejr", news.getContent());
	}

	@Test
	public void programsTakeTheirTimeAndAnEmptyMissingCategory() throws Exception {
		Program program = new XmlParser().parseProgramList(HEAD + "<item><title>Vejret</title>"
				+ "<pubDate>to, 17 dec 2026 19:30</pubDate><description>Udsigten</description></item>" + TAIL)
				.getProgramList().getFirst();
		assertEquals(2026, program.getPubDate().get(Calendar.YEAR));
		assertEquals(Calendar.DECEMBER, program.getPubDate().get(Calendar.MONTH));
		assertEquals(17, program.getPubDate().get(Calendar.DAY_OF_MONTH));
		assertEquals(19, program.getPubDate().get(Calendar.HOUR_OF_DAY));
		// A missing category element gives an empty string rather than null.
		assertEquals("", program.getCategory());
	}

	/**
	 * parseNews needs an item, so an empty channel must throw SAXException.
	 */
	@Test(expected = SAXException.class)
	public void anArticleFeedWithoutItemIsAnError() throws Exception {
		new XmlParser().parseNews(HEAD + TAIL);
	}
}
