/*
 * Tests the account screen ViewUserActivity reached from the channel list's menu with one
 * logged-in account. It covers the single row, the details dialog, turning the account off and on
 * with its effect on channel acceptance, deleting the last account, and the menu items. accepted
 * checks a channel both in the list held by DorvaDorApplication and in the database, so the two
 * must agree. Each test starts a device with its server and stops the server afterwards.
 */
package com.selvevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;

import com.alrotec.Veilleur;
import com.database.DataGetter;
import com.dorvador.DorvaDorApplication;
import com.dorvador.Host;
import com.dorvador.LaunchPlayer;
import com.dorvador.R;
import com.dorvador.stub.StubServer;
import com.ixvavex.ChannelViewsActivity;
import com.seldario.Option;
import com.utils.data.Channel;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

	private static final String HOLIDAYS = "0000000000000000000000000000c001";
	private static final String CITY = "0000000000000000000000000000c002";

	private StubServer server;

	@Before
	public void startServer() throws Exception {
		server = Host.newDeviceWithServer();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Alice logged in on this device (as the login job leaves it), her channel list loaded, then the Accounts menu item. */
	private ViewUserActivity accounts() {
		// The account is stored before LaunchPlayer starts, so the channel list loads its
		// channels.
		DataGetter.getInstance().enreg_user("alice@example.org", "alice-secret-key", "");
		Activity launcher = Robolectric.buildActivity(LaunchPlayer.class).setup().get();
		ChannelViewsActivity list = (ChannelViewsActivity) Host.follow(launcher);
		// Waits until the channel "Mountains" is shown, so the list is loaded before the accounts
		// screen reads it.
		assertTrue(Host.idleUntil(() -> Host.texts(list.getWindow().getDecorView()).contains("Mountains")));
		// Menu.FIRST + 1 is the list's item for the accounts screen.
		Shadows.shadowOf(list).clickMenuItem(android.view.Menu.FIRST + 1);
		return (ViewUserActivity) Host.follow(list);
	}

	private static View row(ViewUserActivity accounts, int position) {
		ListView list = accounts.getListView();
		// The list is measured and laid out by hand at 480 by 800, so it builds its row views;
		// getChildAt can then return a row.
		list.measure(0, 0);
		list.layout(0, 0, 480, 800);
		return list.getChildAt(position);
	}

	private static boolean accepted(String channelId) {
		for (Channel chan : DorvaDorApplication.getLignechaine()) {
			if (chan.getId().equals(channelId)) {
				// A channel counts as accepted only when both the in-memory list and the database
				// say so.
				return chan.isAccepted() && DataGetter.getInstance().isAccepted(channelId);
			}
		}
		// An unknown id throws instead of returning false, so a test cannot pass on a channel that
		// was never loaded.
		throw new AssertionError("no channel " + channelId);
	}

	@Test
	public void accountsListDetailsAndActivation() {
		ViewUserActivity accounts = accounts();
		assertEquals(1, accounts.getListView().getCount());
		View alice = row(accounts, 0);
		assertTrue(Host.texts(alice).contains("alice@example.org"));

		// details: e-mail and number of channels
		accounts.getListView().performItemClick(alice, 0, 0);
		AlertDialog details = ShadowAlertDialog.getLatestAlertDialog();
		String shown = Host.texts(details.getWindow().getDecorView());
		// " 3", with its leading space, is the number of channels in the details text.
		assertTrue(shown, shown.contains("alice@example.org") && shown.contains(" 3"));
		details.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		// off: the account and its channels; on again: the channel with a code stays off
		DataGetter.getInstance().updateCheck(true, HOLIDAYS, "alice@example.org");
		alice.findViewById(R.id.checkBoxuser).performClick();
		assertFalse(DataGetter.getInstance().getUser("alice@example.org").isActiver());
		// With its only account off, no account is activated.
		assertNull(DataGetter.getInstance().getActivatedUser());
		assertFalse(accepted(CITY));
		assertFalse(accepted(HOLIDAYS));
		alice.findViewById(R.id.checkBoxuser).performClick();
		assertTrue(DataGetter.getInstance().getUser("alice@example.org").isActiver());
		assertTrue(accepted(CITY));
		// After reactivation CITY is accepted again, while the flagged HOLIDAYS stays off.
		assertFalse(accepted(HOLIDAYS));
	}

	@Test
	public void deleteTheLastAccountUnregistersTheDevice() {
		ViewUserActivity accounts = accounts();
		String device = DorvaDorApplication.APPLICATION_DEVICE_ID;
		// Adds this device to the account on the server so the delete can be seen to remove it.
		server.getState().account("alice@example.org").devices.add(device);

		ListView list = accounts.getListView();
		// The long-click listener is called directly for the first row, then context item 2 is
		// handed to onContextItemSelected.
		list.getOnItemLongClickListener().onItemLongClick(list, row(accounts, 0), 0, 0);
		accounts.onContextItemSelected(new RoboMenuItem(2));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();

		assertFalse(DataGetter.getInstance().hasUser());
		assertNull(DataGetter.getInstance().getChannelsUser("alice@example.org"));
		// Unregistering ends later, so the test polls the server's device list.
		assertTrue(Host.idleUntil(() -> !server.getState().account("alice@example.org").devices.contains(device)));
		assertTrue(accounts.isFinishing());
		assertTrue(Host.follow(accounts) instanceof RegistrationMenu);
	}

	@Test
	public void accountsMenu() {
		ViewUserActivity accounts = accounts();
		Shadows.shadowOf(accounts).clickMenuItem(1);
		assertTrue(Host.follow(accounts) instanceof Veilleur);
		// Item 1 leaves for Veilleur, so a new accounts screen is built for items 2 to 4.
		accounts = accounts();
		Shadows.shadowOf(accounts).clickMenuItem(2);
		assertTrue(Host.follow(accounts) instanceof RegistrationMenu);
		Shadows.shadowOf(accounts).clickMenuItem(3);
		assertTrue(Host.follow(accounts) instanceof ChannelViewsActivity);
		Shadows.shadowOf(accounts).clickMenuItem(4);
		assertTrue(Host.follow(accounts) instanceof Option);
	}
}
