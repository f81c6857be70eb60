/*
 * Contact information screen, opened from the drawer's contact row. onCreate shows the info text
 * with its first characters in bold and labels four buttons. The View-taking methods handle call,
 * SMS, contact form and website. Dialing is done here; the other three forward to CommonActivity's
 * helpers, which also finish this screen.
 */
package dk.velrilia.projects.tv2bornholm.android.nyhedsapp.activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;

import dk.velrilia.projects.tv2bornholm.android.nyhedsapp.R;
import dk.velrilia.projects.tv2bornholm.android.nyhedsapp.models.News;
import dk.velrilia.projects.tv2bornholm.android.nyhedsapp.servicethreads.ImageDownLoader;

public class InfoActivity extends CommonActivity {

    private News news = null;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setScreen();
        // Track app normally
        new ImageDownLoader().download("http://stats.example/mwa-tracker-app/image.gif?mwaStatArea=TV2BNEWSAPP_contactinformation&upid=YOUR_TRACKER_UPID", null);

        // make "bold" title
        SpannableString infoBody = new SpannableString(getString(R.string.info));
        // The span runs from 0 to at most 18 and stops one short of the last character. For a
        // 100-character text, characters 0 to 17 are bold. For a 10-character text, the end is 9,
        // so characters 0 to 8 are bold and the last stays plain.
        infoBody.setSpan(new StyleSpan(Typeface.BOLD), Math.min(infoBody.length() - 1, 0), Math.min(infoBody.length() - 1, 18), 0);
        ((TextView) findViewById(R.id.InfoTextView)).setText(infoBody);

        // add btntext
        ((TextView) findViewById(R.id.CallBtnTxt)).setText(getString(R.string.info_call));
        ((TextView) findViewById(R.id.MailBtnTxt)).setText(getString(R.string.info_mail));
        ((TextView) findViewById(R.id.SmsBtnTxt)).setText(getString(R.string.info_sms));
        ((TextView) findViewById(R.id.HomeBtnTxt)).setText(getString(R.string.info_home));
    }


    /*
     * Start call activity
     */
    public void showCallActivity(View view) {
        // start phoneno
        Intent callIntent = new Intent(Intent.ACTION_DIAL);
        // The resource is parsed as a full URI, and ACTION_DIAL only opens the dialer with the
        // number filled in.
        callIntent.setData(Uri.parse(getString(R.string.phone_number)));
        // Without an app that can dial, nothing happens instead of startActivity throwing.
        if (callIntent.resolveActivity(getPackageManager()) != null)
            startActivity(callIntent);
    }

    /*
     * Start sms activity
     */
    public void showSMSActivity(View view) {
        // Uses the inherited smsto: version, which then finishes this screen.
        showSMSActivity();
    }

    /*
     * Start contact form
     */
    public void showContactActivity(View view) {
        // Opens the contact form and finishes this screen.
        showContactActivity();
    }

    /*
     * Start website
     */
    public void showWebsiteActivity(View view) {
        showWebsiteActivity();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rebuilds the screen on a handled configuration change, so the new layout is inflated and
        // relabeled.
        recreate();
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.info;
    }

    @Override
    protected int getId() {
        // Shares MENU_CONTACT with ContactActivity. The contact row is highlighted here, and
        // tapping it only closes the drawer.
        return MENU_CONTACT;
    }
}
