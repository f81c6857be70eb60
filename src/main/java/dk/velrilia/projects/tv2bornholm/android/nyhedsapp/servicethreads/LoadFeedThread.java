package dk.velrilia.projects.tv2bornholm.android.nyhedsapp.servicethreads;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import dk.velrilia.projects.tv2bornholm.android.nyhedsapp.ContentListFetchedInterface;
import dk.velrilia.projects.tv2bornholm.android.nyhedsapp.R;
import dk.velrilia.projects.tv2bornholm.android.nyhedsapp.dataaccess.ContentHandler;
import dk.velrilia.projects.tv2bornholm.android.nyhedsapp.dataaccess.DbHandler;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;

/**
 * Will get/fetch the news and program main entries once, store them and
 * notify the handler when both of them have been downloaded.
 */
public class LoadFeedThread implements Runnable, ContentListFetchedInterface {

	/**
	 * Values sent under the "command" key. NETWORK_ERROR_BUT_OK means fetching failed but both
	 * feeds were already stored.
	 */
	public static final int LOADFEED_OK = 1;
	public static final int LOADFEED_NETWORK_ERROR_BUT_OK = 2;
	public static final int LOADFEED_NETWORK_ERROR = 3;
	public static final int LOADFEED_PARSING_ERROR = 4;

	public static final String NEWS = "NEWSPAGE";
	public static final String PROGRAM = "PROGRAM";

	private Context context = null;
	private Handler handler = null;
	private DbHandler dbHandler = null;

	/**
	 * Stays 0 until onDownloadFinished has an outcome, which it then sends once.
	 */
	private int command = 0;
    private long minimumSplashTime = 3000;
    private String newsXml = "";
    private String programXml = "";

	public LoadFeedThread(Context context, Resources resources, Handler handler) {
		super();
		this.context = context;
		this.handler = handler;
	}



	@Override
	public void run() {
        Log.d("LoadFeedThread", "start LoadfeedThread");
		ContentHandler ch = new ContentHandler(this.context);
        this.dbHandler = new DbHandler(this.context);
		// Cleared so that onDownloadFinished posts LOADFEED_OK only once both feeds have arrived
		// in this run.
		newsXml = "";
		programXml = "";

		try {
			//will be fetched and stored through the onDownloadFinished callback
	        ch.loadFeed(context.getString(R.string.news_url), this, NEWS);
	        ch.loadFeed(context.getString(R.string.program_url), this, PROGRAM);
		} catch (ClientProtocolException exception) {
			Log.e("LoadFeedThread", "Could not fetch feed", exception);
		} catch (IOException exception) {
			Log.e("LoadFeedThread", "Could not fetch feed", exception);
		} finally {
			Log.d("LoadFeedThread", "end LoadfeedThread");
		}
	}

    @Override
    public void onDownloadFinished(String xml, String sTag) {
        // The outcome was sent already, because the other feed failed.
        if (command != 0) {
            return;
        }
        // An unknown tag keeps nothing, but the checks below still run.
        switch (sTag) {
            case NEWS:
                this.newsXml = xml;
                break;
            case PROGRAM:
                this.programXml = xml;
                break;
            default:
                Log.d("DBG", "ERROR: Unknown fetchType: "+sTag);
        }

        // ContentHandler hands a failed fetch on as an empty body.
        //on network error, mark it as ok if both feeds are already stored
        if ("".equals(xml)) {
            command = LOADFEED_NETWORK_ERROR;
            if (!"".equalsIgnoreCase(this.dbHandler.getXml(NEWS))) {
                if (!"".equalsIgnoreCase(this.dbHandler.getXml(PROGRAM))) {
                    command = LOADFEED_NETWORK_ERROR_BUT_OK;
                }
            }
        }
        // when both news and program is downloaded
        else if (!"".equals(this.newsXml) && !"".equals(this.programXml)) {
            this.command = LOADFEED_OK;
            // Clean up the stored news and articles, now that the new feeds have come
            this.dbHandler.cleanNewsStorage();
            dbHandler.putXml(NEWS, this.newsXml);
            dbHandler.putXml(PROGRAM, this.programXml);
        }

        if (command != 0) {
            Message msg = handler.obtainMessage();
            Bundle bundle = new Bundle();
            bundle.putInt("command", command);
            msg.setData(bundle);
            handler.sendMessage(msg);
        }
    }
}
