/*
 * Holds one program of the program feed. XmlParser.parseProgramList fills the title, description
 * and category with trimmed text, or "" when the element is missing. It sets the date to whatever
 * Utils.parseTV2Date returns for the item's full pubDate string.
 */
package dk.velrilia.projects.tv2bornholm.android.nyhedsapp.models;

import java.util.Calendar;

/**
 * One program of the program feed.
 */
public class Program {
	private Calendar pubDate;
	private String title;
	private String description;
	private String category;

	public Calendar getPubDate() {
		return pubDate;
	}

	public void setPubDate(Calendar pubDate) {
		this.pubDate = pubDate;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}
}
