/*
 * Shows the news list and opens single articles from it. On first creation it reads the xml stored
 * under "NEWSPAGE" through DbHandler, parses it into the static newsList shared by all instances,
 * and builds one Row view per News item for a RowAdapter. Tapping a row, or arriving with an
 * "rUrl" extra, shows a progress dialog and runs a LoadArticleThread on a new thread. That
 * thread's Handler either opens SingleNewsActivity with the loaded xml or swaps in the network
 * error dialog. On resume, data older than thirty minutes clears storage and restarts the app at
 * SplashActivity.
 */
package dk.velrilia.projects.tv2bornholm.android.nyhedsapp.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import dk.velrilia.projects.tv2bornholm.android.nyhedsapp.R;
import dk.velrilia.projects.tv2bornholm.android.nyhedsapp.adapters.RowAdapter;
import dk.velrilia.projects.tv2bornholm.android.nyhedsapp.dataaccess.DbHandler;
import dk.velrilia.projects.tv2bornholm.android.nyhedsapp.models.News;
import dk.velrilia.projects.tv2bornholm.android.nyhedsapp.models.NewsList;
import dk.velrilia.projects.tv2bornholm.android.nyhedsapp.models.Row;
import dk.velrilia.projects.tv2bornholm.android.nyhedsapp.services.XmlParser;
import dk.velrilia.projects.tv2bornholm.android.nyhedsapp.servicethreads.ImageDownLoader;
import dk.velrilia.projects.tv2bornholm.android.nyhedsapp.servicethreads.LoadArticleThread;
import dk.velrilia.projects.tv2bornholm.android.nyhedsapp.servicethreads.LoadSingleArticlesThread;
import dk.velrilia.projects.tv2bornholm.android.nyhedsapp.utils.Utils;

import java.io.IOException;
import java.util.Date;
import java.util.LinkedList;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class MainActivity extends CommonActivity implements AdapterView.OnItemClickListener {

	private static final String LOG_TAG = "MainActivity";
	/**
	 * Dialog ids passed to showDialog and dismissDialog and resolved in onCreateDialog.
	 */
	public static final int DIALOG_SHOWNEWS = 1;
	public static final int DIALOG_NETWORK_ERROR = 4;
	private LinkedList<Row> rowList;
	private DbHandler dbHandler;
	/**
	 * Holds the background article loader started at the end of onCreate.
	 */
	private LoadSingleArticlesThread loadAllThread = null;
	/**
	 * Static, so it outlives a single activity instance; onCreate reads and parses the stored xml
	 * only while this is still null.
	 */
	public static NewsList newsList;

	@Override
	protected int getId() {
		return MENU_NEWS;
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extra = getIntent().getExtras();
		handleExtra(extra);

		// Parsing happens only while no list is cached, so later instances reuse the list already
		// in memory.
		if (newsList == null) {
			try {
				// dbHandler is assigned here only when parsing runs; otherwise areNewsStale
				// creates it lazily on first use.
				dbHandler = new DbHandler(this);
				// get from db
				String xml = dbHandler.getXml("NEWSPAGE");
				XmlParser xmlp = new XmlParser();
				// parse into list
				Log.e(LOG_TAG, "Start parse");
				newsList = xmlp.parseNewsList(xml);
				Log.e(LOG_TAG, "end parse");
			} catch (ParserConfigurationException e) {
				Log.e(LOG_TAG, "ParserConfigurationException");
				newsList = new NewsList();
				e.printStackTrace();
			} catch (SAXException e) {
				Log.e(LOG_TAG, "SAXException");
				newsList = new NewsList();
				e.printStackTrace();
			} catch (IOException e) {
				Log.e(LOG_TAG, "IOException");
				newsList = new NewsList();
				e.printStackTrace();
			} catch (Exception e) {
				Log.e(LOG_TAG, "Exception", e);
				newsList = new NewsList();
				e.printStackTrace();
			}

		}

		// Rows are built in the same order as the news items, one per item, so a list position
		// indexes both rowList and newsList.
		rowList = getListViews(newsList);
		ListView list = (ListView) findViewById(R.id.main_list);
		list.setAdapter(new RowAdapter(this, rowList));
		list.setOnItemClickListener(this);
		if (loadAllThread == null) {
			loadAllThread = new LoadSingleArticlesThread(this, newsList);
			new Thread(loadAllThread).start();
		}
	}

	@Override
	protected int getLayoutResourceId() {
		return R.layout.main;
	}
	
	private void handleExtra(Bundle extra){
		// Extras without "rUrl" are ignored, so plain launches only show the list.
		if (extra != null && extra.containsKey("rUrl")) {
			showDialog(DIALOG_SHOWNEWS);
			
			// The Handler is created on the main thread, so handleMessage runs there, where
			// dialogs and startActivity may be used. NEWS_FAILED_LOADING_NETWORKERROR is shown as a
			// network error, and NEWS_LOADED carries the article xml. Any other value leaves the
			// progress dialog open.
			LoadArticleThread loadArticleThread = new LoadArticleThread(this, extra.getString("rUrl"), new Handler() {
				@Override
				public void handleMessage(Message msg) {

					if (msg.getData().getInt("command") == LoadArticleThread.NEWS_FAILED_LOADING_NETWORKERROR) {
						Log.d("NewsList", "Network error");
						dismissDialog(DIALOG_SHOWNEWS);
						showDialog(DIALOG_NETWORK_ERROR);
					} else if (msg.getData().getInt("command") == LoadArticleThread.NEWS_LOADED) {

						Log.d("NewsList", "News loaded correctly");
						Intent mainIntent = new Intent(MainActivity.this, SingleNewsActivity.class);
						mainIntent.putExtra("xml", msg.getData().getString("xml"));
						MainActivity.this.startActivity(mainIntent);
						dismissDialog(DIALOG_SHOWNEWS);
					}
				}
			});
			Thread thread = new Thread(loadArticleThread);
			thread.start();
		}
		
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		Log.d("MainActivity", "Are news stale? " + areNewsStale());
		// When the data is stale, storage is cleared and the splash screen is started to load
		// fresh data.
		if(areNewsStale()){
			dbHandler.cleanNewsStorage();
			Intent splash = new Intent(this, SplashActivity.class);
			// NEW_TASK together with CLEAR_TASK removes the activities already in the task, so the
			// splash screen starts a fresh stack instead of sitting on top of this list.
			splash.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			this.startActivity(splash);
		}
	}
	
	/**
	 * Returns true once the latest stored update is more than 1000 * 60 * 30 = 1,800,000 ms
	 * (thirty minutes) old. For example, an update 31 minutes ago gives 1,860,000 ms, which is
	 * stale.
	 */
	private boolean areNewsStale(){
		if(dbHandler == null){
			dbHandler = new DbHandler(this);
		}
		Date date = dbHandler.getLatestUpdate();
		Log.d(LOG_TAG, "Latest update: "+date.toString());
		long timediff = System.currentTimeMillis() - date.getTime();
		return (timediff > 1000 * 60 * 30);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		Bundle extra = intent.getExtras();
		if(extra != null){
			handleExtra(extra);
		}
		
	}
	
	public void onListItemClick(ListView l, View v, int position, long id) {

		// Only rows marked clickable load an article; getListViews marks every news row clickable.
		if (rowList.get(position).isClickable()) {

			// Using the row position as a newsList index relies on getListViews adding exactly one
			// row per news item, in list order.
			News news = newsList.getNewsLinkedList().get(position);
			showDialog(DIALOG_SHOWNEWS);
			LoadArticleThread loadArticleThread = new LoadArticleThread(this, news.getRelatedUrl(), new Handler() {
				@Override
				public void handleMessage(Message msg) {

					if (msg.getData().getInt("command") == LoadArticleThread.NEWS_FAILED_LOADING_NETWORKERROR) {
						Log.d("NewsList", "Network error");
						dismissDialog(DIALOG_SHOWNEWS);
						showDialog(DIALOG_NETWORK_ERROR);
					} else if (msg.getData().getInt("command") == LoadArticleThread.NEWS_LOADED) {

						Log.d("NewsList", "News loaded correctly");
						Intent mainIntent = new Intent(MainActivity.this, SingleNewsActivity.class);
						mainIntent.putExtra("xml", msg.getData().getString("xml"));
						MainActivity.this.startActivity(mainIntent);
						dismissDialog(DIALOG_SHOWNEWS);
					}
				}
			});
			Thread thread = new Thread(loadArticleThread);
			thread.start();
		}
	}

	/**
	 * Builds every row view up front: the headline, a placeholder thumbnail that the downloader
	 * replaces, the video icon, and the time and date stamps.
	 */
	public LinkedList<Row> getListViews(NewsList newsList) {
		LinkedList<Row> rowList = new LinkedList<Row>();
		LinkedList<News> newsItems = newsList.getNewsLinkedList();
		LayoutInflater inflater = LayoutInflater.from(this);
		for (int i = 0; i < newsItems.size(); i++) {
			View view = inflater.inflate(R.layout.row_newsitem, null, false);
			News news = newsItems.get(i);
			TextView headline = (TextView) view.findViewById(R.id.row_newsitem_headline);
			headline.setText(news.getHeadline());
			ImageView thumb = (ImageView) view.findViewById(R.id.row_newsitem_image);
			// The thumbnail is 40% of the display width; a 720 px wide screen gives
			// Math.round(288.0) = 288 px.
			int width = (int) Math.round(getWindowManager().getDefaultDisplay().getWidth() * 0.4);
			// The resized placeholder is shown until ImageDownLoader fills the view with the real
			// image, and it stays when there is no image URL.
			Bitmap thumbBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.placeholder);
			thumb.setImageBitmap(Utils.resizeImage(thumbBitmap, width));
			ImageView videoIcon = (ImageView) view.findViewById(R.id.row_newsitem_video_icon);
			if (news.isVideo()) {
				videoIcon.setVisibility(View.VISIBLE);
			} else {
				videoIcon.setVisibility(View.GONE);
			}
			if (news.getImageUrl() != null) {
				new ImageDownLoader().download(news.getImageUrl(), thumb);
			}
			TextView timestamp = (TextView) view.findViewById(R.id.row_newsitem_timestamp);
			timestamp.setText(news.getTimestamp());
			TextView datestamp = (TextView) view.findViewById(R.id.row_newsitem_datestamp);
			datestamp.setText(news.getDatestamp());

			Row row = new Row();
			row.setClickable(true);
			row.setView(view);
			rowList.add(row);
		}
		return rowList;
	}

	@Override
	protected Dialog onCreateDialog(int id) {

		Dialog dialog;

		switch (id) {
		case DIALOG_SHOWNEWS:
			ProgressDialog pdialog = new ProgressDialog(this);
			pdialog.setMessage("Vent venligst");
			pdialog.setIndeterminate(true);
			pdialog.setCancelable(true);
			dialog = pdialog;

			break;
		case DIALOG_NETWORK_ERROR:
			AlertDialog.Builder builder = new AlertDialog.Builder(this).setIcon(R.drawable.alert_dialog_icon)
					.setTitle("Netværksfejl").setMessage("Der kunne ikke etableres forbindelse til nettet. Kontroller venligst om netadgang er aktiveret på din telefon.")
					.setNegativeButton("OK", new DialogInterface.OnClickListener() {
						// No action is needed here; pressing the button only closes the dialog.
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
						}
					});
			dialog = builder.create();
			break;
		// Unknown ids yield null, so no dialog is created for them.
		default:
			dialog = null;
		}

		return dialog;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		onListItemClick((ListView) parent, view, position, id);
	}

}
