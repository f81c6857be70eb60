/*
 * Submits a contact form by putting the URL-encoded name, email and message into a URL template
 * from resources and requesting it through ContentHandler. The outcome goes to the given Handler
 * as a message whose bundle "command" holds CONTACT_MESSAGE_SENT_OK or
 * CONTACT_MESSAGE_SENT_FAILED.
 */
package dk.velrilia.projects.tv2bornholm.android.nyhedsapp.servicethreads;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import dk.velrilia.projects.tv2bornholm.android.nyhedsapp.R;
import dk.velrilia.projects.tv2bornholm.android.nyhedsapp.dataaccess.ContentHandler;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ContactThread implements Runnable {

	public static final int CONTACT_MESSAGE_SENT_OK = 1;
	public static final int CONTACT_MESSAGE_SENT_FAILED = 2;
	
	private Context context;
	private String sdpUrl;
	private Handler handler;
	/**
	 * These empty defaults remain if encoding throws; the fields are encoded in order, so the
	 * failing one and the ones after it stay empty.
	 */
	private String message = "";
	private String name = "";
	private String email = "";
	
	
	
	public ContactThread(Context context, String message, String email, String name, Handler handler) {
		super();
		this.context = context;
		this.handler = handler;
		try {
			// URLEncoder turns spaces into '+' and other reserved characters into %XX, e.g. "a
			// b&c" becomes "a+b%26c".
			this.message = URLEncoder.encode(message, "UTF-8");
			this.email = URLEncoder.encode(email, "UTF-8");
			this.name = URLEncoder.encode(name, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			Log.e("ContactThread", "Could not encode message", e);
		}
		// Concatenating with "" turns the CharSequence from getText into a String.
		this.sdpUrl = "" + context.getText(R.string.sdp_url);
	}



	@Override
	public void run() {
		ContentHandler ch = new ContentHandler(this.context);
		// Because the values are URL-encoded, they contain no '$' or '\', which replaceAll would
		// otherwise read as group references or escapes.
		try {			
			// fill the VELRILIA_NAME, VELRILIA_EMAIL and VELRILIA_TEXT placeholders of sdpUrl
			String url = sdpUrl.replaceAll("VELRILIA_NAME", this.name)
					.replaceAll("VELRILIA_EMAIL", this.email)
					.replaceAll("VELRILIA_TEXT", this.message);
			Log.e("ContactThread", url);
			// The response body is ignored; only whether this call throws decides the outcome.
			ch.getXmlContent(url);
			Message msg = handler.obtainMessage();
	        Bundle bundle = new Bundle();
	        bundle.putInt("command", ContactThread.CONTACT_MESSAGE_SENT_OK);
	        msg.setData(bundle);
	        handler.sendMessage(msg);
		} catch (ContentHandler.ApiException exception) {
			Log.e("ContactThread", "Could not sent message", exception);
			Message msg = handler.obtainMessage();
	        Bundle bundle = new Bundle();
	        bundle.putInt("command", ContactThread.CONTACT_MESSAGE_SENT_FAILED);
	        msg.setData(bundle);
	        handler.sendMessage(msg);
		} catch (IllegalArgumentException e) {
			Log.e("ContactThread", "Could not sent message", e);
			Message msg = handler.obtainMessage();
	        Bundle bundle = new Bundle();
	        bundle.putInt("command", ContactThread.CONTACT_MESSAGE_SENT_FAILED);
	        msg.setData(bundle);
	        handler.sendMessage(msg);
		}
	}
}
