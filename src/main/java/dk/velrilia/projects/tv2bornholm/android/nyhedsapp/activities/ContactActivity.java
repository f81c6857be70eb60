/*
 * Contact form screen with name, email and message fields and cancel and send buttons. Cancel
 * finishes at once when all three fields are empty; otherwise it asks for confirmation. Send
 * requires message text and confirmation, then shows a progress dialog and runs a ContactThread on
 * a new thread. The thread reports back through a Handler, whose "command" value swaps the
 * progress dialog for a success or failure dialog. All dialogs go through showDialog and
 * onCreateDialog, keyed by the DIALOG_ constants.
 */
package dk.velrilia.projects.tv2bornholm.android.nyhedsapp.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import dk.velrilia.projects.tv2bornholm.android.nyhedsapp.R;
import dk.velrilia.projects.tv2bornholm.android.nyhedsapp.servicethreads.ContactThread;
import dk.velrilia.projects.tv2bornholm.android.nyhedsapp.servicethreads.ImageDownLoader;

public class ContactActivity extends CommonActivity {

    /**
     * Ids passed to showDialog. onCreateDialog builds the matching dialog the first time each id
     * is shown in this activity instance.
     */
    private static final int DIALOG_CANCEL_MESSAGE = 1;
    private static final int DIALOG_SEND_MESSAGE = 2;
    public static final int DIALOG_MESSAGE_SENT_OK = 3;
    public static final int DIALOG_MESSAGE_SENT_FAILED = 4;
    public static final int DIALOG_MESSAGE_SENDING = 5;
    public static final int DIALOG_NO_MESSAGE_TEXT = 6;

    /**
     * Bound in onCreate once super.onCreate has inflated R.layout.contact.
     */
    private EditText nameText, emailText, bodyText;
    private Button cancelButton, sendButton;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // super.onCreate inflates the layout and sets up the drawer, so the findViewById calls
        // below can find the form views.
        super.onCreate(savedInstanceState);
        setScreen();

        // Track app normally
        new ImageDownLoader().download("http://stats.example/mwa-tracker-app/image.gif?mwaStatArea=TV2BNEWSAPP_contact&upid=YOUR_TRACKER_UPID", null);

        nameText = (EditText) findViewById(R.id.contact_text_name);
        emailText = (EditText) findViewById(R.id.contact_text_email);
        bodyText = (EditText) findViewById(R.id.contact_text_body);

        cancelButton = (Button) findViewById(R.id.contact_button_cancel);
        sendButton = (Button) findViewById(R.id.contact_button_send);

        // Both listeners are field initializers. They already exist when onCreate runs, even
        // though they are declared further down.
        cancelButton.setOnClickListener(cancelMessage);
        sendButton.setOnClickListener(sendMessage);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // This runs only for configuration changes the manifest declares as handled. Otherwise the
        // activity is recreated. Here too, so the new layout gets its listeners, the typed text,
        // the drawer and the toolbar back.
        super.onConfigurationChanged(newConfig);
        recreate();
    }

    /**
     * Leaves without asking when nothing has been typed, and asks first when something would be
     * lost.
     */
    private View.OnClickListener cancelMessage = new View.OnClickListener(){
        public void onClick(View view) {
            // This is a plain emptiness test on all three fields. A field holding only a space
            // counts as filled, so the confirmation dialog appears.
            if(emailText.getText().toString().equalsIgnoreCase("") && nameText.getText().toString().equalsIgnoreCase("") && bodyText.getText().toString().equalsIgnoreCase(""))
            {
                finish();
            }
            else
            {
                showDialog(DIALOG_CANCEL_MESSAGE);
            }
        }
    };

    /**
     * Shares its name with the private sendMessage method. The three-string call in the confirm
     * dialog resolves to the method.
     */
    private View.OnClickListener sendMessage = new View.OnClickListener(){
        public void onClick(View view) {
            // Only the message body is required; name and email may stay empty. An empty body
            // leads to the "no message" dialog instead.
            if( !(""+bodyText.getText()).equals("") )
                showDialog(DIALOG_SEND_MESSAGE);
            else
                showDialog(DIALOG_NO_MESSAGE_TEXT);
        }
    };

    @Override
    protected Dialog onCreateDialog(int id)
    {
        // Each case returns its dialog, so no case falls into the next.
        switch (id)
        {
            case DIALOG_CANCEL_MESSAGE:
                return new AlertDialog.Builder(ContactActivity.this)
                        .setIcon(R.drawable.alert_dialog_icon)
                        .setTitle(getText(R.string.contact_dialog_title_cancel))
                        .setMessage(getText(R.string.contact_dialog_body_cancel))
                        .setPositiveButton(getText(R.string.contact_dialog_button_positive),
                                new DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public void onClick(
                                            DialogInterface dialog,
                                            int whichButton)
                                    {
                                        // Clears the fields before finishing, so nothing carries
                                        // over if the dialog fires again on this instance.
                                        emailText.setText("");
                                        nameText.setText("");
                                        bodyText.setText("");

                                        finish();
                                    }
                                })
                        .setNegativeButton(getText(R.string.contact_dialog_button_negative),
                                new DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public void onClick(
                                            DialogInterface dialog,
                                            int whichButton)
                                    {
										/* User clicked cancel. Do nothing. */
                                    }
                                })
                        .create();
            // Confirmation step. Only its positive button actually sends.
            case DIALOG_SEND_MESSAGE:
                return new AlertDialog.Builder(ContactActivity.this)
                        .setIcon(R.drawable.alert_dialog_icon)
                        .setTitle(getText(R.string.contact_dialog_title_confirm))
                        .setMessage(getText(R.string.contact_dialog_body_confirm))
                        .setPositiveButton(getText(R.string.contact_dialog_button_positive),
                                new DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public void onClick(
                                            DialogInterface dialog,
                                            int whichButton)
                                    {
                                        // The progress dialog is shown before the thread starts,
                                        // so it is already up when the handler later dismisses it.
                                        showDialog(DIALOG_MESSAGE_SENDING);
                                        // The field text is read at tap time. Later edits do not
                                        // affect what is sent.
                                        sendMessage(""+nameText.getText(), ""+emailText.getText(), ""+bodyText.getText());
                                    }
                                })
                        .setNegativeButton(getText(R.string.contact_dialog_button_negative),
                                new DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public void onClick(
                                            DialogInterface dialog,
                                            int whichButton)
                                    {
										/* User clicked cancel. Do nothing. */
                                    }
                                })
                        .create();
            // After success the form is cleared and the screen closes.
            case DIALOG_MESSAGE_SENT_OK:
                return new AlertDialog.Builder(ContactActivity.this)
                        .setIcon(R.drawable.alert_dialog_icon)
                        .setMessage(getText(R.string.contact_dialog_ok_sending))
                        .setPositiveButton(getText(R.string.contact_dialog_button_okay),
                                new DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public void onClick(
                                            DialogInterface dialog,
                                            int whichButton)
                                    {
                                        emailText.setText("");
                                        nameText.setText("");
                                        bodyText.setText("");

                                        finish();
                                    }
                                })
                        .create();
            // After failure the dialog only closes. The typed text stays, so the user can try
            // again.
            case DIALOG_MESSAGE_SENT_FAILED:
                return new AlertDialog.Builder(ContactActivity.this)
                        .setIcon(R.drawable.alert_dialog_icon)
                        .setMessage(getText(R.string.contact_dialog_failed_sending))
                        .setPositiveButton(getText(R.string.contact_dialog_button_okay),
                                new DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public void onClick(
                                            DialogInterface dialog,
                                            int whichButton)
                                    {
										/* User clicked okay. Do nothing. */
                                    }
                                })
                        .create();
            case DIALOG_MESSAGE_SENDING:
                ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getText(R.string.contact_dialog_sending));
                progressDialog.setIndeterminate(true);
                // Cancelable, so the back key can hide it. That does not stop the sending thread.
                progressDialog.setCancelable(true);

                return progressDialog;
            case DIALOG_NO_MESSAGE_TEXT:
                return new AlertDialog.Builder(ContactActivity.this)
                        .setIcon(R.drawable.alert_dialog_icon)
                        .setMessage(getText(R.string.contact_dialog_no_message))
                        .setPositiveButton(getText(R.string.contact_dialog_button_okay),
                                new DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public void onClick(
                                            DialogInterface dialog,
                                            int whichButton)
                                    {
										/* User clicked okay. Do nothing. */
                                    }
                                })
                        .create();
        }
        // Ids without a case get no dialog.
        return null;
    }

    private void sendMessage(String name, String email, String body)
    {
        // ContactThread takes body, email, name, the reverse of this method's parameter order.
        ContactThread sendMessage = new ContactThread(this, body, email, name,

                new Handler()
                {
                    // The Handler was created on the UI thread, so this runs there and may show
                    // and dismiss dialogs. A command other than CONTACT_MESSAGE_SENT_OK or
                    // CONTACT_MESSAGE_SENT_FAILED leaves the progress dialog up.
                    @Override
                    public void handleMessage(Message msg)
                    {
                        // The Bundle key "command" carries the outcome. A missing key reads as 0.
                        if(msg.getData().getInt("command") == ContactThread.CONTACT_MESSAGE_SENT_OK)
                        {
                            dismissDialog(DIALOG_MESSAGE_SENDING);
                            showDialog(DIALOG_MESSAGE_SENT_OK);
                        }
                        else if(msg.getData().getInt("command") == ContactThread.CONTACT_MESSAGE_SENT_FAILED)
                        {
                            dismissDialog(DIALOG_MESSAGE_SENDING);
                            showDialog(DIALOG_MESSAGE_SENT_FAILED);
                        }
                    }
                }
        );

        // The send runs off the UI thread. The thread is not kept, so finishing the activity does
        // not stop it.
        Thread thread = new Thread(sendMessage);

        thread.start();
    }

    @Override
    protected int getLayoutResourceId() {
        // Inflated by CommonActivity.onCreate.
        return R.layout.contact;
    }

    @Override
    protected int getId() {
        // Marks the contact row as checked. Tapping that row on this screen therefore only closes
        // the drawer and does not open InfoActivity.
        return MENU_CONTACT;
    }
}
