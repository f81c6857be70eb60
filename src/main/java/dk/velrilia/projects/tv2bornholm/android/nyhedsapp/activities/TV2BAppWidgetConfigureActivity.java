/*
 * Configuration screen for the app widget. It lists the update-rate options from resource arrays
 * as a single-choice list and checks the stored rate, or the default when none is stored. On OK it
 * saves the choice under UPDATE_RATE, passes it as an int to TV2BAppWidgetProvider.setupAppWidget,
 * asks for a first widget update and returns RESULT_OK with the widget id. Leaving the screen any
 * other way keeps RESULT_CANCELED, which tells the host not to add the widget.
 */
package dk.velrilia.projects.tv2bornholm.android.nyhedsapp.activities;

import android.app.ListActivity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import dk.velrilia.projects.tv2bornholm.android.nyhedsapp.R;
import dk.velrilia.projects.tv2bornholm.android.nyhedsapp.dataaccess.DbHandler;
import dk.velrilia.projects.tv2bornholm.android.nyhedsapp.models.Row;
import dk.velrilia.projects.tv2bornholm.android.nyhedsapp.widget.TV2BAppWidgetProvider;

import java.util.LinkedList;

public class TV2BAppWidgetConfigureActivity extends ListActivity
{

	static final String				TAG			= "TV2BAppWidgetConfAct";
	private LinkedList<Row>			rowList		= null;
	private int						mAppWidgetId= AppWidgetManager.INVALID_APPWIDGET_ID;
	private String					currentValue= null;
	private DbHandler				dbHandler	= null;

	@Override
	public void onCreate( Bundle saveInstance )
	{
		super.onCreate( saveInstance );

		requestWindowFeature( Window.FEATURE_NO_TITLE );

		setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );

		// Set first so that Back, or any early finish, reports a cancelled configuration.
		setResult( RESULT_CANCELED );
		setContentView( R.layout.configure );

		Intent intent = getIntent();
		Bundle extras = intent.getExtras();

		if( extras != null )
			mAppWidgetId = extras.getInt( AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID );

		// finish only marks the activity to close; the rest of onCreate still runs.
		if( mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID )
			finish();

		// The options and values arrays are parallel by index: list row i stands for
		// updateValuesArray[i]. Only the first element of the default array is used.
		final String[] updateOptionsArray = getResources().getStringArray( R.array.update_options );
		final String[] updateValuesArray = getResources().getStringArray( R.array.update_values );
		final String[] updateDefaultArray = getResources().getStringArray( R.array.update_default );

		dbHandler = new DbHandler( TV2BAppWidgetConfigureActivity.this );
		currentValue = dbHandler.getData( "UPDATE_RATE" );

		// An empty stored value means no rate was saved yet.
		if( currentValue.equalsIgnoreCase( "" ) )
			currentValue = updateDefaultArray[0];

		// Initialize array adapter
		setListAdapter( new ArrayAdapter<String>( this, android.R.layout.simple_list_item_single_choice, updateOptionsArray ) {
			@Override
			public View getView( int position, View convertView, ViewGroup parent )
			{
				View result = super.getView( position, convertView, parent );

				TextView tv = (TextView) result.findViewById( android.R.id.text1 );
				// Every row's text is set to black, whatever the theme gives.
				tv.setTextColor( Color.BLACK );

				return result;
			}
		} );

		// Initialize listview
		ListView listView = getListView();

		listView.setTextFilterEnabled( true );
		listView.setItemsCanFocus( false );
		listView.setChoiceMode( ListView.CHOICE_MODE_SINGLE );

		Log.d( TAG, "select: " + currentValue );

		// The match ignores case. If no value matches, no row is checked, and currentValue keeps
		// the stored value until a row is clicked.
		for( int i = 0; i < updateValuesArray.length; i++ )
		{
			if( updateValuesArray[i].equalsIgnoreCase( currentValue ) )
			{
				listView.setItemChecked( i, true );
			}
		}

		// Bind callback
		listView.setOnItemClickListener( new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick( AdapterView<?> parent, View view, int position, long id )
			{
				// A click only records the choice; nothing is saved until OK.
				currentValue = updateValuesArray[position];

			}
		} );

		findViewById( R.id.OKButton ).setOnClickListener( mOnClickListener );
	}

	/**
	 * Built when the activity object is created, but it reads dbHandler and currentValue, which
	 * are only set in onCreate.
	 */
	View.OnClickListener	mOnClickListener	= new View.OnClickListener() {
													public void onClick( View v )
													{
														Context context = TV2BAppWidgetConfigureActivity.this;

														// An empty choice is not written, so the stored rate
														// stays as it was.
														if( !currentValue.equalsIgnoreCase( "" ) )
														{
															dbHandler.addData( "UPDATE_RATE", currentValue );
														}
														
														// Each value must parse as an integer; for example,
														// a value of "30" calls setupAppWidget(30), and an
														// empty value calls setupAppWidget(0).
														if( !currentValue.equalsIgnoreCase( "" ) )
															TV2BAppWidgetProvider.setupAppWidget( Integer.parseInt( currentValue ) );
														else
															TV2BAppWidgetProvider.setupAppWidget( 0 );

														// Android sends no first update to a widget that has a
														// configure activity, so it is asked for here.
														new TV2BAppWidgetProvider().onUpdate( context, AppWidgetManager.getInstance( context ), new int[] { mAppWidgetId } );
														
														// The host matches the result to the widget by this
														// id extra.
														Intent resultValue = new Intent();
														resultValue.putExtra( AppWidgetManager.EXTRA_APPWIDGET_ID,
																mAppWidgetId );
														setResult( RESULT_OK, resultValue );
														finish();
													}
												};

}
