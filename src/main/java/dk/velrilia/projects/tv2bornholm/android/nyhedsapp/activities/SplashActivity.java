/*
 * Runs the launch screen. It records the installed version code when it is newer than the stored
 * one, then starts a LoadFeedThread worker and waits for its result on a UI-thread Handler. When
 * the feed loads, or when the user accepts cached content after a network error, showMainActivity
 * parses the stored news and program XML into static lists on MainActivity and ProgramsActivity,
 * then starts MainActivity and closes the splash. Other failures show a dialog whose only button
 * closes the splash. An intent with an "rUrl" extra delivered to a running instance loads that
 * article on a second worker and opens SingleNewsActivity.
 */
package dk.velrilia.projects.tv2bornholm.android.nyhedsapp.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Window;

import dk.velrilia.projects.tv2bornholm.android.nyhedsapp.R;
import dk.velrilia.projects.tv2bornholm.android.nyhedsapp.dataaccess.DbHandler;
import dk.velrilia.projects.tv2bornholm.android.nyhedsapp.services.XmlParser;
import dk.velrilia.projects.tv2bornholm.android.nyhedsapp.servicethreads.LoadArticleThread;
import dk.velrilia.projects.tv2bornholm.android.nyhedsapp.servicethreads.LoadFeedThread;

import java.io.IOException;

import org.xml.sax.SAXException;

public class SplashActivity extends Activity
{
	// Debug log tag
	private static final String LOG_TAG = "SplashActivity";

	// Runnable of thread for loading feed
	private LoadFeedThread loadFeedThread = null;

	/**
	 * DbHandler key that holds the last version code seen at launch, stored as a decimal string.
	 */
	public static final String MAIN_FIRST_LOAD = "FIRSTRUNSTAT";
	
	/**
	 * Dialog ids passed to showDialog and resolved by onCreateDialog, so each must stay distinct.
	 */
	public static final int DIALOG_NETWORK_ERROR = 0;
	public static final int DIALOG_PARSING_ERROR = 1;
	public static final int DIALOG_NETWORK_ERROR_BUT_OK = 2;
	public static final int DIALOG_LOADING_ARTICLE = 3;

	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		// setScreen calls requestWindowFeature, which Android accepts only before content is set,
		// so this must stay ahead of setContentView.
		setScreen();

		// Getting package version 
		try
		{
			// If the package name does not match the installed package, NameNotFoundException is
			// thrown and the stored version is left as it was.
			int version = this.getPackageManager().getPackageInfo("dk.velrilia.projects.tv2bornholm.android.nyhedsapp", PackageManager.GET_META_DATA).versionCode;
			
			// Check first run / upgrade
			DbHandler dbh = new DbHandler(this);
			int old_version;
			String stat = dbh.getData(MAIN_FIRST_LOAD);
			// A key that was never written reads as empty and counts as version 0, so any positive
			// version code counts as a first run; for example, stored "3" and installed 4 writes
			// "4".
			old_version = (stat.equals("") ? 0 : Integer.parseInt(stat));
			// Only an increase rewrites the key, so reinstalling the same version or a lower one
			// leaves it unchanged.
			if (version > old_version)
			{
				dbh.addData(MAIN_FIRST_LOAD, "" + version);
				Log.e("Main", "FirstRun");
			}
		}
		catch( PackageManager.NameNotFoundException e1 )
		{
			e1.printStackTrace();
		}
		
		setContentView( R.layout.splash );
		Log.e( LOG_TAG, "onCreate()" );

		// The Handler is created on the UI thread, so handleMessage runs there and may show
		// dialogs and start activities. The worker reports through the "command" int, one of
		// LoadFeedThread's LOADFEED_ values. A splash the user has left shows and opens nothing.
		loadFeedThread = new LoadFeedThread( this, this.getResources(), new Handler()
		{
			public void handleMessage( Message msg )
			{
				if( isFinishing() )
				{
					return;
				}
				if( msg.getData().getInt( "command" ) == LoadFeedThread.LOADFEED_OK )
				{
					Log.e( LOG_TAG, "done downloading feed" );
					showMainActivity();
				}
				else if( msg.getData().getInt( "command" ) == LoadFeedThread.LOADFEED_NETWORK_ERROR_BUT_OK )
				{
					showDialog( DIALOG_NETWORK_ERROR_BUT_OK );
				}
				else if( msg.getData().getInt( "command" ) == LoadFeedThread.LOADFEED_NETWORK_ERROR )
				{
					showDialog( DIALOG_NETWORK_ERROR );
				}
				else if( msg.getData().getInt( "command" ) == LoadFeedThread.LOADFEED_PARSING_ERROR )
				{
					showDialog( DIALOG_PARSING_ERROR );
				}
			}
		} );

		Log.e( LOG_TAG, "start downloading feed" );
		// The worker runs off the UI thread, and all results come back through the handler above.
		new Thread( loadFeedThread ).start();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	protected Dialog onCreateDialog( int id )
	{
		// showDialog creates each id once through this method and reuses the same dialog after
		// that.
		switch( id )
		{
			case DIALOG_NETWORK_ERROR:
				return new AlertDialog.Builder( SplashActivity.this ).setIcon( R.drawable.alert_dialog_icon ).setTitle( "Netværksfejl" ).setMessage( "Der kunne ikke etableres forbindelse til nettet. Kontroller venligst om netadgang er aktiveret på din telefon." ).setNegativeButton( "Afslut", new DialogInterface.OnClickListener()
				{
					public void onClick( DialogInterface dialog, int whichButton )
					{
						// Closes the splash without starting any other activity.
						finish();
					}
				} ).create();
			case DIALOG_PARSING_ERROR:
				return new AlertDialog.Builder( SplashActivity.this ).setIcon( R.drawable.alert_dialog_icon ).setTitle( "Fejl" ).setMessage( "Der opstod en fejl under indl\ufffdsning af siden. Prøv venligst igen senere" ).setNegativeButton( "Afslut", new DialogInterface.OnClickListener()
				{
					public void onClick( DialogInterface dialog, int whichButton )
					{
						finish();
					}
				} ).create();
			case DIALOG_NETWORK_ERROR_BUT_OK:
				return new AlertDialog.Builder( SplashActivity.this ).setIcon( R.drawable.alert_dialog_icon ).setTitle( "Netværksfejl" ).setMessage( "Der kunne ikke etableres forbindelse til nettet. Gemt indhold vises istedet." ).setNegativeButton( "OK", new DialogInterface.OnClickListener()
				{
					public void onClick( DialogInterface dialog, int whichButton )
					{
						// Goes on with the content already stored after a failed refresh.
						showMainActivity();
					}
				} ).create();
			case DIALOG_LOADING_ARTICLE:
				ProgressDialog progressDialog = new ProgressDialog( this );
				progressDialog.setMessage( "Vent venligst" );
				progressDialog.setIndeterminate( true );
				// Back dismisses the spinner, but the article load keeps running and its handler
				// may still open the article.
				progressDialog.setCancelable( true );
				return progressDialog;
		}
		// Ids not handled above give no dialog.
		return null;
	}

	public void setScreen()
	{
		requestWindowFeature( Window.FEATURE_NO_TITLE );
		setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );
	}

	public void showMainActivity()
	{
		// Taken from the launch intent so an "rUrl" it carries can be passed on to MainActivity.
		Bundle extras = getIntent().getExtras();

		// Lets load XML-parsed news and program into memory, in order to
		// pass this to the next activity
		try
		{
			// Start parsing news list
			DbHandler db = new DbHandler( this );
			String newsXml = db.getXml( "NEWSPAGE" );
			Log.d( LOG_TAG, "start parsing main feed" );
			XmlParser xmlParser = new XmlParser();
			// The parsed lists reach the next activities through static fields, not through the
			// Intent.
			MainActivity.newsList = xmlParser.parseNewsList( newsXml );
			Log.d( LOG_TAG, "done parsing main feed" );

			// Start parsing program list
			String programXml = db.getXml( "PROGRAM" );
			Log.d( LOG_TAG, "start parsing program feed" );
			ProgramsActivity.programList = xmlParser.parseProgramList( programXml );
			Log.d( LOG_TAG, "done parsing program feed" );
		}
		catch( SAXException e )
		{
			Log.d( LOG_TAG, "SAXException", e );
		}
		catch( IOException e )
		{
			Log.d( LOG_TAG, "IOException", e );
		}
		catch( Exception e )
		{
			Log.d( LOG_TAG, "Exception", e );
		}


		Intent intent = new Intent( this, MainActivity.class );
		// If MainActivity already exists in the task, CLEAR_TOP removes the activities above it
		// instead of stacking a new copy.
		intent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK );
		if( extras != null && extras.containsKey( "rUrl" ) )
			intent.putExtra( "rUrl", extras.getString( "rUrl" ) );
		startActivity( intent );
		// Finishing removes the splash from the back stack, so Back from MainActivity does not
		// return here.
		finish();

	}

	@Override
	protected void onNewIntent( Intent intent )
	{
		super.onNewIntent( intent );
		
		// Only intents delivered to a running instance reach handleExtra; the launch intent's
		// "rUrl" is forwarded to MainActivity instead.
		Bundle extras = intent.getExtras();

		if( extras != null )
		{
			handleExtra( extras );
		}
	}

	private void handleExtra( Bundle extras )
	{
		if( extras != null && extras.containsKey( "rUrl" ) )
		{
			showDialog( DIALOG_LOADING_ARTICLE );
			// start load article
			LoadArticleThread loadThread = new LoadArticleThread( this, extras.getString( "rUrl" ), new Handler()
			{
				public void handleMessage( Message msg )
				{
					// NEWS_LOADED carries the loaded article XML under "xml", and that XML is handed
					// on to SingleNewsActivity.
					if( msg.getData().getInt( "command" ) == LoadArticleThread.NEWS_FAILED_LOADING_NETWORKERROR )
					{
						Log.d( "NewsList", "Network error" );

						// The progress dialog is dismissed before the error dialog, whose button
						// then closes the splash.
						dismissDialog( DIALOG_LOADING_ARTICLE );
						showDialog( DIALOG_NETWORK_ERROR );
					}
					else if( msg.getData().getInt( "command" ) == LoadArticleThread.NEWS_LOADED )
					{
						Log.d( "NewsList", "News loaded correctly" );
						Intent intent = new Intent( SplashActivity.this, SingleNewsActivity.class );
						intent.putExtra( "xml", msg.getData().getString( "xml" ) );
						startActivity( intent );

						// Dismissed only after SingleNewsActivity is started; other command values
						// leave the spinner showing.
						dismissDialog( DIALOG_LOADING_ARTICLE );
					}
				}
			} );

			// start thread
			Thread downloadThread = new Thread( loadThread );
			downloadThread.start();
		}
	}
}
