/*
 * Plays one fixed HTTP live stream full-screen in a VideoView with standard media controls,
 * showing a progress bar until the player is prepared and then starting playback.
 */
package dk.velrilia.projects.tv2bornholm.android.nyhedsapp.activities;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.VideoView;

import dk.velrilia.projects.tv2bornholm.android.nyhedsapp.R;

public class StreamActivity extends Activity
{
	private static final String	TAG			= "StreamActivity";

	private VideoView				mVideoView;

	private ProgressBar				progress;

	private String					path;

	@Override
	public void onCreate( Bundle icicle )
	{
		super.onCreate( icicle );

		// Both window settings must be applied before setContentView.
		requestWindowFeature( Window.FEATURE_NO_TITLE );
		getWindow().setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN );
		setContentView( R.layout.mediaplayer_2 );

		path = "http://live.regionalnews.example/stream/live/playlist.m3u8";

		mVideoView = (VideoView) findViewById( R.id.surface_view );

		// Setting the URI starts preparing the stream asynchronously, and playback waits for
		// onPrepared.
		mVideoView.setVideoURI( Uri.parse( path ) );
		mVideoView.setMediaController( new MediaController( StreamActivity.this ) );
		mVideoView.requestFocus();

		progress = (ProgressBar) findViewById( R.id.ProgressBar02 );
		mVideoView.setOnPreparedListener( new MediaPlayer.OnPreparedListener()
		{
			@Override
			public void onPrepared( MediaPlayer player )
			{
				// INVISIBLE hides the spinner but keeps its space in the layout.
				progress.setVisibility( View.INVISIBLE );
				mVideoView.start();
			}
		} );
	}
}
