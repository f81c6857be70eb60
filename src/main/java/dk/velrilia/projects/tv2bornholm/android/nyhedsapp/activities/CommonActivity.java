/*
 * Base activity for screens that share a navigation drawer and a toolbar. onCreate inflates the
 * subclass layout from getLayoutResourceId, fills the drawer with four titles and icons, and
 * routes row taps to the show methods. getId gives the drawer row that stands for the current
 * screen: that row is checked on every resume, and tapping it only closes the drawer. The drawer
 * toggle gets configuration changes and options-item taps forwarded to it, and it is synced in
 * onPostCreate. Every show method finishes the current activity unless it is MainActivity.
 */
package dk.velrilia.projects.tv2bornholm.android.nyhedsapp.activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import dk.velrilia.projects.tv2bornholm.android.nyhedsapp.R;
import dk.velrilia.projects.tv2bornholm.android.nyhedsapp.adapters.NavigationDrawerAdapter;
import dk.velrilia.projects.tv2bornholm.android.nyhedsapp.servicethreads.ImageDownLoader;

public abstract class CommonActivity extends AppCompatActivity {
    /**
     * Holds the runtime subclass name, so each screen logs under its own tag.
     */
    protected String LOG_TAG = getClass().getSimpleName();

    /**
     * These values are drawer row positions. They must follow the order of drawerListTitles and
     * drawerListImages, because onItemClick switches on the tapped position.
     */
    public static final int MENU_NEWS = 0;
    public static final int MENU_PROGRAMS = 1;
    public static final int MENU_STREAMING = 2;
    public static final int MENU_CONTACT = 3;

    /**
     * Icons matched by index to drawerListTitles: position 0 is news, through position 3, contact.
     */
    private int[] drawerListImages = {R.drawable.news, R.drawable.programs, R.drawable.stream, R.drawable.contact};

    // Navigation Drawer
    private String[] drawerListTitles;
    private DrawerLayout drawerLayout;
    private ListView drawerList;
    private ActionBarDrawerToggle drawerToggle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before any findViewById. The subclass layout has to contain drawer_layout,
        // drawer_list and toolbar, or the casts and calls below fail.
        setContentView(getLayoutResourceId());



        // Navigation Drawer
		/*
		 *
		 * Populate navigation drawer
		 *
		 */
        drawerListTitles = new String[]{
                getText(R.string.menu_news).toString(),
                getText(R.string.menu_programs).toString(),
                getText(R.string.menu_stream).toString(),
                getText(R.string.menu_contact).toString()
        };

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerList = (ListView) findViewById(R.id.drawer_list);

        // set up the drawer's list view with items and click listener
        drawerList.setAdapter(new NavigationDrawerAdapter(CommonActivity.this, drawerListTitles, drawerListImages));
        drawerList.setOnItemClickListener(new ListView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                drawerLayout.closeDrawers();

                // getId is the row of the current screen, so tapping it closes the drawer and
                // starts nothing.
                if(position != getId())
                {
                    // There is no default case, so positions outside 0 to 3 are ignored.
                    switch (position)
                    {
                        case MENU_NEWS:
                            showMainActivity();
                            break;
                        case MENU_PROGRAMS:
                            showProgramsActivity();
                            break;
                        case MENU_STREAMING:
                            showStreamActivity();
                            break;
                        case MENU_CONTACT:
                            // The contact row opens InfoActivity, not ContactActivity.
                            showInfoActivity();
                            break;
                    }
                }
            }
        }
        );

        // Drawer toggle
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.drawer_open, R.string.drawer_closed)
        {

            /** Called when a drawer has settled in a completely open state. */
            public void onDrawerOpened(View drawerView)
            {
                super.onDrawerOpened(drawerView);
            }

            /** Called when a drawer has settled in a completely closed state. */
            public void onDrawerClosed(View view)
            {
                super.onDrawerClosed(view);
            }

        };



        drawerToggle.setDrawerIndicatorEnabled(true);
        // Registering the toggle as the listener keeps the hamburger icon in step with the
        // drawer's open state.
        drawerLayout.setDrawerListener(drawerToggle);

        // The toolbar has to become the support action bar before getSupportActionBar is called,
        // or that call returns null.
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    /**
     * Supplies the layout that onCreate inflates before it looks up the drawer views.
     */
    protected abstract int getLayoutResourceId();

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Pass any configuration change to the drawer toggles
        drawerToggle.onConfigurationChanged(newConfig);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Pass the event to ActionBarDrawerToggle, if it returns
        // true, then it has handled the app icon touch event
        if (drawerToggle.onOptionsItemSelected(item)) {
            // A tap on the home icon has opened or closed the drawer, so the event is consumed
            // here.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // syncState runs after the saved state has been restored, so the indicator shows whether
        // the drawer is actually open.
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        drawerToggle.syncState();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Re-marks this screen's row each time the activity comes to the front.
        drawerList.setItemChecked(getId(), true);
    }

    /**
     * Must return one of the MENU_ values. It drives both the checked row and the "already here"
     * test in onItemClick.
     */
    protected abstract int getId();

    /**
     * Called by subclasses right after super.onCreate.
     */
    public void setScreen()
    {
        // Stub; subclasses may override it to set up the screen
    }

    private void showStreamActivity()
    {
        Intent streamActivity = new Intent(this, StreamActivity.class);
        startActivity(streamActivity);

        // MainActivity stays alive beneath the new screen. Any other screen is replaced, so the
        // back stack does not pile up.
        if(!getClass().equals(MainActivity.class))
            finish();
    }


    /**
     * Starts no activity. It sends a tracking hit and, from any other screen, finishes that screen
     * so whatever lies beneath it in the back stack comes back. Called from MainActivity itself,
     * it only records the hit.
     */
    public void showMainActivity()
    {
        // Track app normally
        new ImageDownLoader().download("http://stats.example/mwa-tracker-app/image.gif?mwaStatArea=TV2BNEWSAPP_articlelist&upid=YOUR_TRACKER_UPID", null);

        if(!getClass().equals(MainActivity.class))
            finish();
    }

    public void showProgramsActivity()
    {
        // Launch the programs activity
        Intent programsActivity = new Intent(this, ProgramsActivity.class);
        startActivity(programsActivity);

        if(!getClass().equals(MainActivity.class))
            finish();
    }

    public void showSMSActivity()
    {
        // The smsto: URI names the recipient, and ACTION_SENDTO hands the message to an app that
        // sends it.
        Uri uri = Uri.parse("smsto:"+getText(R.string.sms_receiver));
        Intent smsActivity = new Intent(Intent.ACTION_SENDTO, uri);
        // Prefixing with an empty string turns the CharSequence resource into a String extra.
        smsActivity.putExtra("sms_body", ""+getText(R.string.sms_text));
        startActivity(smsActivity);

        if(!getClass().equals(MainActivity.class))
            finish();
    }

    public void showContactActivity()
    {
        // Launch the contact activity
        Intent contactActivity = new Intent(this, ContactActivity.class);
        startActivity(contactActivity);

        if(!getClass().equals(MainActivity.class))
            finish();
    }

    public void showInfoActivity() {
        Intent infoActivity = new Intent(this, InfoActivity.class);
        startActivity(infoActivity);

        if(!getClass().equals(MainActivity.class))
            finish();
    }

    public void showWebsiteActivity()
    {
        // Opens the website string resource in whatever app handles ACTION_VIEW for that URI.
        Intent websiteActivity = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.website)));
        startActivity(websiteActivity);

        if(!getClass().equals(MainActivity.class))
            finish();
    }
}
