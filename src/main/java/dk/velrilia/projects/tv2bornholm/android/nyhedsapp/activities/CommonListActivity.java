/*
 * Gives ListActivity screens the same navigation helpers as CommonActivity, but without a drawer
 * or toolbar. Each show method launches its screen or sends a tracking hit, then finishes the
 * current activity unless it is MainActivity.
 */
package dk.velrilia.projects.tv2bornholm.android.nyhedsapp.activities;

import android.app.ListActivity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import dk.velrilia.projects.tv2bornholm.android.nyhedsapp.R;
import dk.velrilia.projects.tv2bornholm.android.nyhedsapp.servicethreads.ImageDownLoader;

public class CommonListActivity extends ListActivity {

    /**
     * Only delegates, since this class builds no views of its own.
     */
    public void onCreate(Bundle icicle)
    {
        super.onCreate(icicle);
    }

    /**
     * Constant for the news menu item
     */
    private static final int MENU_NEWS = 1;
    /**
     * Constant for the programs menu item
     */
    private static final int MENU_PROGRAMS = 2;
    /**
     * Constant for the info menu item
     */
    private static final int MENU_INFO = 3;
    /**
     * Constant for the contact menu item
     */
    private static final int MENU_CONTACT = 4;

    private static final int MENU_SMS = 5;

    private static final int MENU_WEBSITE = 6;
    /**
     * Constant for the stream menu item
     */
    private static final int MENU_STREAM = 7;

    private void showStreamActivity()
    {
        Intent streamActivity = new Intent(this, StreamActivity.class);
        startActivity(streamActivity);

        // Keeps MainActivity beneath the new screen and replaces any other activity.
        if(!getClass().equals(MainActivity.class))
            finish();
    }


    /**
     * Sends a tracking hit and starts nothing. Finishing a non-main screen returns to the activity
     * below it.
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
        // Launch the sms sendactivity
        Intent smsActivity = new Intent(Intent.ACTION_VIEW);
        // Here the recipient travels in the address extra, and the MIME type selects a messaging
        // app. CommonActivity instead builds an smsto: URI.
        smsActivity.putExtra("sms_body", ""+getText(R.string.sms_text));
        smsActivity.putExtra("address", ""+getText(R.string.sms_receiver));
        smsActivity.setType("vnd.android-dir/mms-sms");
        startActivity(smsActivity);

        if(!getClass().equals(MainActivity.class))
            finish();
    }

    public void showContactActivity()
    {
        // Launch the contact activity
        Intent contactActivity = new Intent(this, ContactActivity.class);
        startActivity(contactActivity);

        // Same rule as the other helpers: only MainActivity survives navigating away.
        if(!getClass().equals(MainActivity.class))
            finish();
    }

    public void showInfoActivity()
    {
        // Launch the infoactivity
        Intent infoActivity = new Intent(this, InfoActivity.class);
        startActivity(infoActivity);

        if(!getClass().equals(MainActivity.class))
            finish();
    }

    public void showWebsiteActivity()
    {
        Intent websiteActivity = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.website)));
        startActivity(websiteActivity);

        if(!getClass().equals(MainActivity.class))
            finish();
    }

    /**
     * Empty by default, matching CommonActivity.setScreen.
     */
    public void setScreen()
    {
    }
}
