/*
 * Turns feed XML strings into model objects by building a DOM and walking every item element in
 * document order. News items and whole articles share parseItem, so an article read from its own
 * feed gets the same fields as its entry in the list. Programs are built inline. Text always comes
 * through getText, so a missing element gives "" rather than null. Image and video URLs stay null
 * unless an enclosure of that type is found. Malformed XML surfaces as the DOM parser's checked
 * exceptions, which every public method passes on.
 */
package dk.velrilia.projects.tv2bornholm.android.nyhedsapp.services;

import dk.velrilia.projects.tv2bornholm.android.nyhedsapp.models.News;
import dk.velrilia.projects.tv2bornholm.android.nyhedsapp.models.NewsList;
import dk.velrilia.projects.tv2bornholm.android.nyhedsapp.models.Program;
import dk.velrilia.projects.tv2bornholm.android.nyhedsapp.models.ProgramList;
import dk.velrilia.projects.tv2bornholm.android.nyhedsapp.utils.Utils;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Parses the RSS-shaped feeds: one item per news item or program, with title, link, pubDate
 * ("ma, 05 jan 2011 14:30"), description, category and an enclosure each for image and video.
 */
public class XmlParser {

	public NewsList parseNewsList(String xml) throws ParserConfigurationException, SAXException, IOException {
		NewsList newsList = new NewsList();
		NodeList items = getItems(xml);
		// One News per item, kept in feed order; an empty feed yields an empty list rather than an
		// error.
		for (int i = 0; i < items.getLength(); i++) {
			newsList.getNewsLinkedList().add(parseItem((Element) items.item(i)));
		}
		return newsList;
	}

	/**
	 * Parses an article's own feed, whose first item holds the article with its text.
	 */
	public News parseNews(String xml) throws ParserConfigurationException, SAXException, IOException {
		NodeList items = getItems(xml);
		// Unlike the list parsers, an empty feed throws, so callers handle a missing article the
		// same way as malformed XML.
		if (items.getLength() == 0) {
			throw new SAXException("No article in feed");
		}
		return parseItem((Element) items.item(0));
	}

	public ProgramList parseProgramList(String xml) throws ParserConfigurationException, SAXException, IOException {
		ProgramList programList = new ProgramList();
		NodeList items = getItems(xml);
		for (int i = 0; i < items.getLength(); i++) {
			Element item = (Element) items.item(i);
			Program program = new Program();
			program.setTitle(getText(item, "title"));
			program.setDescription(getText(item, "description"));
			program.setCategory(getText(item, "category"));
			// The pubDate is passed whole, day name included, whereas parseItem strips the day
			// before splitting it.
			program.setPubDate(Utils.parseTV2Date(getText(item, "pubDate")));
			programList.getProgramList().add(program);
		}
		return programList;
	}

	private NodeList getItems(String xml) throws ParserConfigurationException, SAXException, IOException {
		// getElementsByTagName searches all descendants, so items are found at any depth, not only
		// directly under a channel element.
		return DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new InputSource(new StringReader(xml))).getElementsByTagName("item");
	}

	private News parseItem(Element item) {
		News news = new News();
		news.setHeadline(getText(item, "title"));
		news.setRelatedUrl(getText(item, "link"));
		news.setContent(getText(item, "description"));
		// "ma, 05 jan 2011 14:30" without its day becomes "05 jan 2011 14:30"
		String date = Utils.getDateFromPubDate(getText(item, "pubDate"));
		news.setTimestamp(Utils.getTimeFromTV2Date(date));
		news.setDatestamp(Utils.getDateFromTV2Date(date));
		// With several enclosures of one type, each match overwrites the URL, so the last one
		// wins. Types starting with neither image/ nor video/ are ignored. For example, an audio/
		// enclosure leaves both URLs null.
		NodeList enclosures = item.getElementsByTagName("enclosure");
		for (int i = 0; i < enclosures.getLength(); i++) {
			Element enclosure = (Element) enclosures.item(i);
			if (enclosure.getAttribute("type").startsWith("image/")) {
				news.setImageUrl(enclosure.getAttribute("url"));
			} else if (enclosure.getAttribute("type").startsWith("video/")) {
				news.setVideoUrl(enclosure.getAttribute("url"));
			}
		}
		return news;
	}

	/**
	 * The trimmed text of the first child element with that name, or "" when there is none.
	 */
	private String getText(Element item, String name) {
		NodeList nodes = item.getElementsByTagName(name);
		// Matches descendants at any depth and takes the first in document order. Whitespace
		// around the text is trimmed, so indented feeds give clean values.
		return nodes.getLength() == 0 ? "" : nodes.item(0).getTextContent().trim();
	}
}
