/*
 * Drives InfoActivity and ContactActivity under Robolectric. It checks the info screen's bold
 * heading, its four buttons and the intent each one starts. It also covers the contact form's
 * send, validation and cancel flows. Dialogs are found by their text through shownAlert, which
 * runs the app until the dialog shows. Sent messages are checked on the stub FeedServer that
 * startServer launches. The failure test leaves the server unstarted, so sending cannot connect.
 */
package dk.velrilia.projects.tv2bornholm.android.nyhedsapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.widget.EditText;
import android.widget.TextView;

import dk.velrilia.projects.tv2bornholm.android.nyhedsapp.activities.ContactActivity;
import dk.velrilia.projects.tv2bornholm.android.nyhedsapp.activities.InfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stub.AppHost;

/**
 * Contact information and the contact form.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactTest extends AppTestBase {

	/**
	 * Builds a fresh InfoActivity for each tap so each started intent is read from a clean shadow.
	 * The SMS, mail and website buttons must also finish the info screen, unlike the call button.
	 */
	private static Intent tap(int button) {
		InfoActivity info = Robolectric.buildActivity(InfoActivity.class).setup().get();
		info.findViewById(button).performClick();
		Intent started = shadowOf(info).getNextStartedActivity();
		assertTrue(info.isFinishing());
		return started;
	}

	@Test
	public void infoShowsItsTextAndEachButtonStartsItsIntent() throws Exception {
		InfoActivity info = Robolectric.buildActivity(InfoActivity.class).setup().get();
		Spanned infoText = (Spanned) ((TextView) info.findViewById(R.id.InfoTextView)).getText();
		StyleSpan[] bold = infoText.getSpans(0, infoText.length(), StyleSpan.class);
		// Only the first StyleSpan is checked: it must be bold and cover exactly the heading text.
		assertEquals(Typeface.BOLD, bold[0].getStyle());
		assertEquals("Kontakt os direkte", infoText.subSequence(infoText.getSpanStart(bold[0]), infoText.getSpanEnd(bold[0])).toString());
		assertEquals("Ring til redaktionen|Send en SMS|Skriv til redaktionen|Besøg hjemmesiden", String.join("|",
				((TextView) info.findViewById(R.id.CallBtnTxt)).getText(), ((TextView) info.findViewById(R.id.SmsBtnTxt)).getText(),
				((TextView) info.findViewById(R.id.MailBtnTxt)).getText(), ((TextView) info.findViewById(R.id.HomeBtnTxt)).getText()));

		// No app dials here, so calling starts nothing until one does
		info.findViewById(R.id.CallBtnTxt).performClick();
		assertNull(shadowOf(info).getNextStartedActivity());
		ResolveInfo dialer = new ResolveInfo();
		dialer.activityInfo = new ActivityInfo();
		dialer.activityInfo.packageName = "dialer";
		dialer.activityInfo.name = "dialer.Dial";
		// The shadow package manager resolves only intents registered for it, so this dial intent
		// with the same number lets the second tap start it.
		shadowOf(info.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:12345678")), dialer);
		info.findViewById(R.id.CallBtnTxt).performClick();
		Intent call = shadowOf(info).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, call.getAction());
		assertEquals("tel:12345678", call.getDataString());
		// Calling keeps the info screen open, unlike the other three buttons checked through tap.
		assertFalse(info.isFinishing());

		Intent sms = tap(R.id.SmsBtnTxt);
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:1234", sms.getDataString());
		assertEquals("NYHED ", sms.getStringExtra("sms_body"));
		assertEquals(ContactActivity.class.getName(), tap(R.id.MailBtnTxt).getComponent().getClassName());
		Intent website = tap(R.id.HomeBtnTxt);
		assertEquals(Intent.ACTION_VIEW, website.getAction());
		assertEquals("http://www.regionalnews.example/", website.getDataString());
	}

	/**
	 * Setup completes before the fields are filled, so validation and cancel see exactly these
	 * values.
	 */
	private static ContactActivity typed(String name, String email, String body) {
		ContactActivity contact = Robolectric.buildActivity(ContactActivity.class).setup().get();
		((EditText) contact.findViewById(R.id.contact_text_name)).setText(name);
		((EditText) contact.findViewById(R.id.contact_text_email)).setText(email);
		((EditText) contact.findViewById(R.id.contact_text_body)).setText(body);
		return contact;
	}

	private static void confirmSending(ContactActivity contact) throws Exception {
		contact.findViewById(R.id.contact_button_send).performClick();
		// The send click only asks for confirmation; nothing reaches the server until the positive
		// button is pressed.
		shownAlert("Vil du sende beskeden til redaktionen?").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void sentMessageReachesTheServerThenTheFormCloses() throws Exception {
		startServer();
		ContactActivity contact = typed("Søren Ærø", "soeren@example.dk", "Tip: 50% & mere på havnen");
		confirmSending(contact);
		shownAlert("Tak, din besked er sendt.").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The form closes only after the success dialog's button, so the test idles until then.
		AppHost.idleUntil(contact::isFinishing);

		// The stub server records each message as name, email and body. Non-ASCII letters, "&" and
		// "%" must arrive unchanged, which tests the form encoding.
		assertArrayEquals(new String[]{"Søren Ærø", "soeren@example.dk", "Tip: 50% & mere på havnen"}, server.messages.get(0));
		// A successful send also empties the body field.
		assertEquals("", ((EditText) contact.findViewById(R.id.contact_text_body)).getText().toString());
	}

	@Test
	public void unreachableServerShowsTheFailedDialog() throws Exception {
		// No server runs in this test, so the confirmed send fails and the form must stay open.
		ContactActivity contact = typed("", "", "Hej");
		confirmSending(contact);
		shownAlert("Beskeden kunne ikke sendes.");
		assertFalse(contact.isFinishing());
	}

	@Test
	public void emptyTextIsNotSent() throws Exception {
		startServer();
		typed("Søren", "soeren@example.dk", "").findViewById(R.id.contact_button_send).performClick();
		shownAlert("Skriv venligst en besked.");
		// An empty body is rejected before any request, so the server has recorded nothing.
		assertTrue(server.messages.isEmpty());
	}

	@Test
	public void cancelLeavesAtOnceWhenEmptyElseAfterItsConfirmDialog() throws Exception {
		ContactActivity empty = typed("", "", "");
		// With nothing typed, cancel finishes at once without a dialog.
		empty.findViewById(R.id.contact_button_cancel).performClick();
		assertTrue(empty.isFinishing());

		ContactActivity contact = typed("", "", "Hej");
		contact.findViewById(R.id.contact_button_cancel).performClick();
		shownAlert("Vil du slette din besked?").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Idles the main looper so that any finish the negative button could trigger would already
		// have run.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(contact.isFinishing());
		assertEquals("Hej", ((EditText) contact.findViewById(R.id.contact_text_body)).getText().toString());

		contact.findViewById(R.id.contact_button_cancel).performClick();
		shownAlert("Vil du slette din besked?").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.idleUntil(contact::isFinishing);
		// Confirming the discard clears the typed text as well as closing the form.
		assertEquals("", ((EditText) contact.findViewById(R.id.contact_text_body)).getText().toString());
	}
}
