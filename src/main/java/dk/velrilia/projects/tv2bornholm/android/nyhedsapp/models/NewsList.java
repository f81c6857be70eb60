package dk.velrilia.projects.tv2bornholm.android.nyhedsapp.models;

import java.util.LinkedList;

/**
 * The news items of the news feed, in feed order.
 */
public class NewsList {
	private LinkedList<News> newsLinkedList = new LinkedList<News>();

	public LinkedList<News> getNewsLinkedList() {
		return newsLinkedList;
	}
}
