package dk.velrilia.projects.tv2bornholm.android.nyhedsapp.servicethreads;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import dk.velrilia.projects.tv2bornholm.android.nyhedsapp.ContentListFetchedInterface;
import dk.velrilia.projects.tv2bornholm.android.nyhedsapp.dataaccess.ContentHandler;
import dk.velrilia.projects.tv2bornholm.android.nyhedsapp.dataaccess.DbHandler;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;

public class LoadArticleThread implements Runnable, ContentListFetchedInterface {
	/**
	 * Values sent under the "command" key, alongside the article XML under "xml".
	 */
	public static final int NEWS_LOADED = 5;
	public static final int NEWS_FAILED_LOADING_NETWORKERROR = 6;
	
	private Context context = null;
	
	private Handler handler = null;
	private ContentHandler contentHandler = null;
	private DbHandler dbHandler = null;
	private String newsRelatedUrl = "";
	
	//command code sent along with the result message
	int command = 0;

	

	public LoadArticleThread(Context context, String newsUrl, Handler handler) {
		super();
		this.context = context;
		this.handler = handler;
		this.contentHandler = new ContentHandler(this.context);
		this.dbHandler = new DbHandler(this.context);
		this.newsRelatedUrl = newsUrl;
	}

	@Override
	public void run() {
		// Reset on every run. A failed fetch reaches onDownloadFinished as an empty body, which
		// is sent as NEWS_FAILED_LOADING_NETWORKERROR, and so does a fetch that throws.
		command = NEWS_LOADED;
		try {
			// Articles are cached under their URL. An empty string means no stored copy, so the
			// feed is fetched and delivered through onDownloadFinished.
			String xml = dbHandler.getXml(newsRelatedUrl);
			
			if (xml.equalsIgnoreCase("")) {
				contentHandler.loadFeed(this.newsRelatedUrl, this, "");
			} else {
				//cached copy found, push it straight back
				onDownloadFinished(xml, "");
			}
		} catch (ClientProtocolException exception) {
            command = NEWS_FAILED_LOADING_NETWORKERROR;
			Log.e("LoadArticleThread", "Could not load feed", exception);
			onDownloadFinished("", "");
		} catch (IOException exception) {
            command = NEWS_FAILED_LOADING_NETWORKERROR;
			Log.e("LoadArticleThread", "Could not load feed", exception);
			onDownloadFinished("", "");
		}
	}

	/**
	 * 
	 * pushes back the result to the main handler.
	 */
	@Override
	public void onDownloadFinished(String xml, String parameter) {
		Message msg = handler.obtainMessage();
		Bundle bundle = new Bundle();
		bundle.putInt("command", "".equals(xml) ? NEWS_FAILED_LOADING_NETWORKERROR : command);
		bundle.putString("xml", xml);
		msg.setData(bundle);
		// sendMessage returns false when the handler's looper is exiting. That case is only
		// logged.
		boolean ret = handler.sendMessage(msg);
		if (!ret) {
			Log.d("DBG","failed to push single-article handler message");
		}
	}
}
