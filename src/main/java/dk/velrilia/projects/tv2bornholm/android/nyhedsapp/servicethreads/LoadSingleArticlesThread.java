/*
 * Fetches every article in a NewsList in the background and caches each body in DbHandler under
 * that article's related URL. run requests each URL through ContentHandler with this object as the
 * callback. It tags each request with the item's list index, and onDownloadFinished turns the tag
 * back into an index to find the cache key.
 */
package dk.velrilia.projects.tv2bornholm.android.nyhedsapp.servicethreads;

import android.content.Context;
import android.util.Log;

import dk.velrilia.projects.tv2bornholm.android.nyhedsapp.ContentListFetchedInterface;
import dk.velrilia.projects.tv2bornholm.android.nyhedsapp.dataaccess.ContentHandler;
import dk.velrilia.projects.tv2bornholm.android.nyhedsapp.dataaccess.DbHandler;
import dk.velrilia.projects.tv2bornholm.android.nyhedsapp.models.News;
import dk.velrilia.projects.tv2bornholm.android.nyhedsapp.models.NewsList;
import dk.velrilia.projects.tv2bornholm.android.nyhedsapp.services.XmlParser;

import java.io.IOException;
import java.util.LinkedList;

import org.apache.http.client.ClientProtocolException;

/**
 * Will get/fetch single news pages in the background, using the already
 * downloaded and parsed News LinkedList and then the relatedUrl.
 */
public class LoadSingleArticlesThread implements Runnable, ContentListFetchedInterface {

	public static final int LOADFEED_OK = 1;
	public static final int LOADFEED_NETWORK_ERROR = 3;
	public static final int LOADFEED_PARSING_ERROR = 4;

	private Context context = null;
	
	private ContentHandler contentHandler = null;
	private DbHandler dbHandler = null;
	private XmlParser xmlValidator = null;
	
	private NewsList newsLst = null;

	private int command = LOADFEED_NETWORK_ERROR;

	/**
	 * newsLst must be non-null, since run and onDownloadFinished both dereference it.
	 */
	public LoadSingleArticlesThread(Context context, NewsList newsLst) {
		super();
		this.context = context;
		this.newsLst = newsLst;
	}

	@Override
	public void run() {

		LinkedList<News> newsItems = this.newsLst.getNewsLinkedList();
		
		this.contentHandler = new ContentHandler(this.context);
		
		for (int k=0; k < newsItems.size(); k++) {
			try {
				// The tag is the decimal index, e.g. the third item gets "2".
				this.contentHandler.loadFeed(newsItems.get(k).getRelatedUrl(), this, String.valueOf(k));
			} catch (ClientProtocolException exception) {
				Log.e("LoadFeedThread", "Could not fetch feed", exception);
			} catch (IOException exception) {
				Log.e("LoadFeedThread", "Could not fetch feed", exception);
			}
		}
	}


	/**
	 * sTag is a number, which indicates the position in the news linked list that
	 * we need to be storing for.
	 */
	@Override
	public void onDownloadFinished(String xml, String sTag) {
		// This re-reads the same list, so the index resolves to the requested item only while the
		// list is unchanged.
		LinkedList<News> newsItems = this.newsLst.getNewsLinkedList();
		
		// A tag that is not a number throws NumberFormatException here.
		int sTagNo = Integer.parseInt(sTag);
		this.dbHandler = new DbHandler(this.context);
		// The body is stored as delivered, including an empty one.
		this.dbHandler.putXml(newsItems.get(sTagNo).getRelatedUrl(), xml);
	}

}
