/*
 * Tests the registration and login screens reached from the channel list's "+" dialog. It covers
 * asking for a one-time password by e-mail, logging in with it, retrying after a wrong password,
 * trying without an account, the e-mail format rules and when the trial is offered. Host.follow
 * turns each activity start into the next screen. Server effects are read from the server state
 * and its request log, and work that ends later is awaited with Host.idleUntil and a condition.
 * showing and click act on the latest alert dialog, so each must be used right after the dialog in
 * question appears.
 */
package com.selvevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.database.DataGetter;
import com.dorvador.DorvaDorApplication;
import com.dorvador.Host;
import com.dorvador.LaunchPlayer;
import com.dorvador.R;
import com.dorvador.stub.ServerState;
import com.dorvador.stub.StubServer;
import com.ixvavex.ChannelViewsActivity;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

	private StubServer server;

	@Before
	public void startServer() throws Exception {
		server = Host.newDeviceWithServer();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** The channel list of the start, with its channels shown. */
	private ChannelViewsActivity channelList() {
		Activity launcher = Robolectric.buildActivity(LaunchPlayer.class).setup().get();
		ChannelViewsActivity list = (ChannelViewsActivity) Host.follow(launcher);
		// Waits for the list's item handler, so the menu below acts on a list whose channels are
		// shown.
		Host.idleUntil(() -> list.getItemListHandler() != null);
		return list;
	}

	/** The channel list's "+" dialog, item 1 (from the device): an anonymous user is sent to RegistrationMenu. */
	private RegistrationMenu registrationMenu() {
		ChannelViewsActivity list = channelList();
		// Menu.FIRST + 6 opens the "+" dialog; its item 1 finishes the list and leads an anonymous
		// user to RegistrationMenu.
		Shadows.shadowOf(list).clickMenuItem(android.view.Menu.FIRST + 6);
		Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertTrue(list.isFinishing());
		return (RegistrationMenu) Host.follow(list);
	}

	/** True when the dialog in front is an alert with this message. */
	static boolean showing(Activity activity, int message) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// No dialog or a hidden one counts as not showing; the message is turned into a string
		// because the dialog holds a CharSequence.
		return dialog != null && dialog.isShowing()
				&& activity.getString(message).equals(String.valueOf(Shadows.shadowOf(dialog).getMessage()));
	}

	/** Clicks a button of the dialog in front, and lets the main looper run what it posts. */
	static void click(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		// Idling runs what the button posted, so its effects are visible to the caller.
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void registerSendsTheOneTimePasswordByMail() {
		RegistrationMenu menu = registrationMenu();
		menu.findViewById(R.id.reg_menu_register).performClick();
		RegistrationBeginActivity begin = (RegistrationBeginActivity) Host.follow(menu);

		((EditText) begin.findViewById(R.id.reg_email)).setText("bob@example.org");
		((EditText) begin.findViewById(R.id.reg_name)).setText("Bob");
		begin.findViewById(R.id.reg_suivant).performClick();
		// The server call ends later, so the test polls until the e-mail dialog appears.
		assertTrue(Host.idleUntil(() -> showing(begin, R.string.info_dialog_email)));

		ServerState.Account bob = server.getState().account("bob@example.org");
		assertEquals("Bob", bob.name);
		// The server state keeps the one-time password it would mail; the test only checks that
		// one exists.
		assertNotNull(bob.oneTimePassword);
		click(DialogInterface.BUTTON_POSITIVE);
		assertTrue(Host.follow(begin) instanceof RegistrationMenu);
	}

	@Test
	public void loginStoresTheAccountAndShowsItsChannels() {
		// The password is requested straight from the server state, so the test knows it without a
		// mail.
		String password = server.getState().sendPassword("alice@example.org", null, null).oneTimePassword;
		RegistrationMenu menu = registrationMenu();
		menu.findViewById(R.id.reg_menu_alreadyreg).performClick();
		RegistrationEndActivity end = (RegistrationEndActivity) Host.follow(menu);

		((EditText) end.findViewById(R.id.reg_email)).setText("alice@example.org");
		((EditText) end.findViewById(R.id.reg_mdp)).setText(password);
		end.findViewById(R.id.reg_suivant).performClick();
		assertTrue(Host.idleUntil(() -> end.isFinishing()));

		// the anonymous account gives way to alice's, and the device receives alice's pushes
		ArrayList<User> users = DataGetter.getInstance().getUser();
		// One user afterwards: the anonymous account is replaced, not kept beside the new one.
		assertEquals(1, users.size());
		assertEquals("alice-secret-key", users.get(0).getAuth_string());
		String device = DorvaDorApplication.APPLICATION_DEVICE_ID;
		assertTrue(Host.idleUntil(() -> server.getState().account("alice@example.org").devices.contains(device)));
		// The login is expected to use up the one-time password, leaving none on the server.
		assertNull(server.getState().account("alice@example.org").oneTimePassword);

		ChannelViewsActivity list = (ChannelViewsActivity) Host.follow(end);
		assertTrue(Host.idleUntil(() -> Host.texts(list.getWindow().getDecorView()).contains("Mountains")));

		// registering the same e-mail again from this device: the service knows it
		Shadows.shadowOf(list).clickMenuItem(android.view.Menu.FIRST + 1);
		ViewUserActivity accounts = (ViewUserActivity) Host.follow(list);
		// Item 2 of the accounts menu opens RegistrationMenu.
		Shadows.shadowOf(accounts).clickMenuItem(2);
		RegistrationMenu again = (RegistrationMenu) Host.follow(accounts);
		again.findViewById(R.id.reg_menu_register).performClick();
		RegistrationBeginActivity begin = (RegistrationBeginActivity) Host.follow(again);
		((EditText) begin.findViewById(R.id.reg_email)).setText("alice@example.org");
		((EditText) begin.findViewById(R.id.reg_name)).setText("Alice");
		begin.findViewById(R.id.reg_suivant).performClick();
		assertTrue(Host.idleUntil(() -> begin.isFinishing()));
		// The server already knows this device for that e-mail, so the begin screen shows a toast
		// and finishes instead of asking for a password.
		assertEquals(begin.getString(R.string.info_dialog_device_known), ShadowToast.getTextOfLatestToast());
		assertTrue(Host.follow(begin) instanceof RegistrationMenu);
	}

	@Test
	public void badPasswordOffersANewOneAndTheSameMailIsRefused() {
		RegistrationMenu menu = registrationMenu();
		menu.findViewById(R.id.reg_menu_alreadyreg).performClick();
		RegistrationEndActivity end = (RegistrationEndActivity) Host.follow(menu);
		((EditText) end.findViewById(R.id.reg_email)).setText("alice@example.org");
		((EditText) end.findViewById(R.id.reg_mdp)).setText("guess");
		end.findViewById(R.id.reg_suivant).performClick();
		assertTrue(Host.idleUntil(() -> showing(end, R.string.info_dialog_badpswdemail)));

		// "send the e-mail": a new password waits on the service
		click(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(Host.idleUntil(() -> end.getString(R.string.info_dialog_email).equals(ShadowToast.getTextOfLatestToast())));
		String password = server.getState().account("alice@example.org").oneTimePassword;
		assertNotNull(password);

		((EditText) end.findViewById(R.id.reg_mdp)).setText(password);
		end.findViewById(R.id.reg_suivant).performClick();
		assertTrue(Host.idleUntil(() -> end.isFinishing()));
		// Logging in with the new password stores the account with the auth string the server
		// returned.
		assertEquals("alice-secret-key", DataGetter.getInstance().getUser("alice@example.org").getAuth_string());

		// the same e-mail a second time: its dialog, whose cancel leads to the accounts
		RegistrationEndActivity second = Robolectric.buildActivity(RegistrationEndActivity.class).setup().get();
		((EditText) second.findViewById(R.id.reg_email)).setText("alice@example.org");
		((EditText) second.findViewById(R.id.reg_mdp)).setText(password);
		second.findViewById(R.id.reg_suivant).performClick();
		// Checked without waiting: the repeated e-mail is caught before any server call ends.
		assertTrue(showing(second, R.string.info_dialog_sameEmail));
		click(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(Host.follow(second) instanceof ViewUserActivity);
	}

	@Test
	public void tryWithoutAccountStoresTheAnonymousOne() {
		RegistrationMenu menu = registrationMenu();
		menu.findViewById(R.id.reg_menu_try).performClick();
		// The trial finishes the menu at once and stores the anonymous user under the
		// authstringanonym string.
		assertTrue(menu.isFinishing());
		ArrayList<User> users = DataGetter.getInstance().getUser();
		assertEquals(1, users.size());
		assertEquals(menu.getString(R.string.authstringanonym), users.get(0).getAuth_string());
		ChannelViewsActivity list = (ChannelViewsActivity) Host.follow(menu);
		// The anonymous account's list is expected to show the channel "City walks".
		assertTrue(Host.idleUntil(() -> Host.texts(list.getWindow().getDecorView()).contains("City walks")));
	}

	@Test
	public void emailRulesOfTheRegistration() {
		RegistrationBeginActivity begin = Robolectric.buildActivity(RegistrationBeginActivity.class).setup().get();
		EditText email = (EditText) begin.findViewById(R.id.reg_email);
		((EditText) begin.findViewById(R.id.reg_name)).setText("Bob");
		// A domain without a dot, a missing @ and a space before the @ must each give the badmail
		// toast.
		for (String wrong : new String[] { "bob@example", "bob", "bob smith@example.org" }) {
			email.setText(wrong);
			begin.findViewById(R.id.reg_suivant).performClick();
			assertEquals(wrong, begin.getString(R.string.badmail), ShadowToast.getTextOfLatestToast());
		}
		// good e-mails, capitals and a plus sign too, without a director name
		((EditText) begin.findViewById(R.id.reg_name)).setText("");
		for (String good : new String[] { "bob.smith@mail.example.org", "Bob.Smith+pics@mail.example.org" }) {
			email.setText(good);
			begin.findViewById(R.id.reg_suivant).performClick();
			// The info_dialog_deb_reg toast shows that the address passed the format check.
			assertEquals(good, begin.getString(R.string.info_dialog_deb_reg), ShadowToast.getTextOfLatestToast());
		}
		// The test expects none of these clicks, valid addresses included, to have sent a request
		// to the server.
		assertTrue(server.getRequests().isEmpty());
	}

	@Test
	public void trialIsOfferedOnlyWithoutARealAccount() {
		DataGetter.getInstance().enreg_user("alice@example.org", "alice-secret-key", "");
		RegistrationMenu menu = Robolectric.buildActivity(RegistrationMenu.class).setup().get();
		// With a real account stored, the menu has no trial button at all.
		assertNull(menu.findViewById(R.id.reg_menu_try));

		// two accounts, the anonymous one among them: the trial is refused
		DataGetter.getInstance().enreg_user(menu.getString(R.string.emailanonym), menu.getString(R.string.authstringanonym), "");
		RegistrationMenu two = Robolectric.buildActivity(RegistrationMenu.class).setup().get();
		two.findViewById(R.id.reg_menu_try).performClick();
		assertEquals(two.getString(R.string.info_dialog_alreadyaccount_reg), ShadowToast.getTextOfLatestToast());
		// The refusal adds no third user.
		assertEquals(2, DataGetter.getInstance().getUser().size());
	}
}
