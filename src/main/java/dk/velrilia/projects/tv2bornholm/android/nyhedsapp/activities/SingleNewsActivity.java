/*
 * Displays one article. onCreate parses the xml passed in the "xml" extra into the news field, and
 * setNewsView fills the headline, time and date stamps, content, image and video button from it.
 * The video button opens the article's video URL with an ACTION_VIEW intent. Without any extras,
 * the layout is left unfilled.
 */
package dk.velrilia.projects.tv2bornholm.android.nyhedsapp.activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import dk.velrilia.projects.tv2bornholm.android.nyhedsapp.R;
import dk.velrilia.projects.tv2bornholm.android.nyhedsapp.models.News;
import dk.velrilia.projects.tv2bornholm.android.nyhedsapp.services.XmlParser;
import dk.velrilia.projects.tv2bornholm.android.nyhedsapp.servicethreads.ImageDownLoader;

import org.xml.sax.SAXException;

public class SingleNewsActivity extends CommonActivity {
	/**
	 * Set only by a successful parse in setNewsView; the video listener reads it when the button
	 * is pressed.
	 */
	private News news = null;
	private View.OnClickListener videoBtnPressedListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Log.d("SingleNews", "video pressed");
			// Without a video URL the press does nothing, so no ACTION_VIEW intent is started for
			// a null URL.
			if (SingleNewsActivity.this.news.getVideoUrl() != null) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(SingleNewsActivity.this.news.getVideoUrl())));
			}
		}
	};

	@Override
	public void onConfigurationChanged(Configuration conf){
		super.onConfigurationChanged(conf);
		// Recreated, so onCreate fills the new layout from the intent and sets up the drawer and
		// toolbar again.
		recreate();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setScreen();
		// report the article view to the statistics tracker
		new ImageDownLoader().download("http://tracker.example/mwa-tracker-app/image.gif?mwaStatArea=TV2BNEWSAPP_article&upid=YOUR_UPID", null);
		Bundle extra = getIntent().getExtras();

		if (extra != null) {
			if(extra.containsKey("xml")){
				Log.d("News", "Got news from intent");
				setNewsView(extra.getString("xml"));
			} else {
				Log.d("News", "Got news from db");
				// Passes null to the parser. If parseNews throws, setNewsView catches it and news
				// stays null, so nothing is filled in.
				setNewsView(null);
			}
		}
	}

	@Override
	protected int getId() {
		return MENU_NEWS;
	}

	@Override
	protected int getLayoutResourceId() {
		return R.layout.single_news;
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		
	}
	
	@Override
	protected void onNewIntent(Intent intent){
		super.onNewIntent(intent);
	}
	
	/**
	 * The views are filled in the finally block, which runs after a successful parse and after a
	 * caught exception alike. They are filled only when news is non-null.
	 */
	private void setNewsView(String xml){
		try {
			XmlParser xmp = new XmlParser();
			news = xmp.parseNews(xml);
		} catch (SAXException e) {
			Log.e(LOG_TAG, "SAXException");
			e.printStackTrace();
		} catch (Exception e) {
			Log.e(LOG_TAG, "Exception", e);
			e.printStackTrace();
		} finally {
			if(news != null){
				TextView timestamp = (TextView) findViewById(R.id.row_newsitem_timestamp);
				TextView datestamp = (TextView) findViewById(R.id.row_newsitem_datestamp);
				TextView headline = (TextView) findViewById(R.id.single_news_headline);
				ImageButton videoIcon = (ImageButton) findViewById(R.id.single_news_video_icon);
				ImageView image = (ImageView) findViewById(R.id.single_news_image);
				TextView textField = (TextView) findViewById(R.id.single_news_content);
				timestamp.setText(news.getTimestamp());
				datestamp.setText(news.getDatestamp());
				headline.setText(news.getHeadline());
				textField.setText(news.getContent());
				// The image view is shown and loaded only when the article has an image URL;
				// otherwise it is removed from the layout.
				if(news.getImageUrl() != null){
					new ImageDownLoader().download(news.getImageUrl(), image);
					image.setVisibility(View.VISIBLE);
				} else {
					image.setVisibility(View.GONE);
				}
				// The click listener is attached only for video articles; for all other articles
				// the button is hidden.
				if(news.isVideo()){
					videoIcon.setOnClickListener(videoBtnPressedListener);
					videoIcon.setVisibility(View.VISIBLE);
				} else {
					videoIcon.setVisibility(View.GONE);
				}
			}
		}
	}
}
