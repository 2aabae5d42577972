/*
 * Drives DiffuseActivity under Robolectric against a fresh server, with alice registered before
 * each test. open() builds the activity with alice's key, code 1234 and the channel id HOLIDAYS,
 * then waits for the title field to end with "Holidays". The tests then edit the invitation table,
 * stop the server, or delete the channel, and check the server's viewer lists, the result code,
 * toasts and the refreshed fields.
 */
package com.welvolia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.database.DataGetter;
import com.dorvador.Host;
import com.dorvador.R;
import com.dorvador.stub.ServerState;
import com.dorvador.stub.StubServer;

import java.io.IOException;
import java.util.Arrays;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Inviting viewers to a private channel (J29). */
@RunWith(RobolectricTestRunner.class)
public class DiffuseActivityTest {

	/**
	 * Id of a channel that the tests expect the server to hold as alice's "Holidays".
	 */
	private static final String HOLIDAYS = "0000000000000000000000000000c001";

	private StubServer server;

	@Before
	public void startServer() throws IOException {
		// Each test gets a new server and so starts from the same channels and viewers.
		server = Host.newDeviceWithServer();
		// The screen acts as alice, and the key registered here is the same one open() passes.
		DataGetter.getInstance().enreg_user("alice@example.org", "alice-secret-key", "");
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** The screen as the upload screen opens it after pictures went into the private channel. */
	private DiffuseActivity open() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DiffuseActivity.class);
		// The key, code and channel id are the extras the upload screen is expected to pass on.
		intent.putExtra(DiffuseActivity.DIFFUSE_EXTRA_AUTHSTRING, "alice-secret-key");
		intent.putExtra(DiffuseActivity.DIFFUSE_EXTRA_CODE, "1234");
		intent.putExtra(DiffuseActivity.DIFFUSE_EXTRA_CHANNELID, HOLIDAYS);
		DiffuseActivity screen = Robolectric.buildActivity(DiffuseActivity.class, intent).setup().get();
		EditText title = (EditText) screen.findViewById(R.id.diffchannel_title);
		// The channel loads after setup returns, so every test starts only once the title shows
		// it.
		assertTrue("private channel loaded", Host.idleUntil(() -> title.getText().toString().endsWith("Holidays")));
		return screen;
	}

	@Test
	public void viewersAreInvited() {
		// Adds bob's account to the shadow AccountManager before DiffuseField.getaccount runs, and
		// the first row's suggestions are then expected to start with bob.
		Shadows.shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account("bob@example.org", "com.example"));
		DiffuseField.getaccount(RuntimeEnvironment.getApplication());
		// An existing viewer, expected to be shown in the viewer mail field.
		server.getState().channel(HOLIDAYS).viewers.add("dave@example.org");
		DiffuseActivity screen = open();
		assertEquals("dave@example.org", ((EditText) screen.findViewById(R.id.diffchannel__viewer_mail)).getText().toString());
		// The prepared message ends with the channel code 1234 from the intent.
		assertTrue(((EditText) screen.findViewById(R.id.diffchannel_message)).getText().toString().endsWith("1234"));

		TableLayout table = (TableLayout) screen.findViewById(R.id.diffchannel_table);
		// Each table row holds the address field at child 0; clicking child 1 of row 0 is expected
		// to add row 1.
		AutoCompleteTextView first = (AutoCompleteTextView) ((TableRow) table.getChildAt(0)).getChildAt(0);
		assertEquals("bob@example.org", first.getAdapter().getItem(0));
		first.setText("bob@example.org");
		((TableRow) table.getChildAt(0)).getChildAt(1).performClick();
		((AutoCompleteTextView) ((TableRow) table.getChildAt(1)).getChildAt(0)).setText("carol@example.org");

		screen.findViewById(R.id.diffchannel_suivant).performClick();
		assertTrue("sent", Host.idleUntil(() -> screen.isFinishing()));
		// A completed send finishes the screen with result code 100.
		assertEquals(100, Shadows.shadowOf(screen).getResultCode());
		ServerState.Channel channel = server.getState().channel(HOLIDAYS);
		// The existing viewer stays first, followed by the typed addresses in row order.
		assertEquals(Arrays.asList("dave@example.org", "bob@example.org", "carol@example.org"), channel.viewers);
		assertTrue(server.getState().channelsOf("carol@example.org").contains(channel));
	}

	@Test
	public void aSendTheServiceDoesNotTakeKeepsTheScreen() {
		DiffuseActivity screen = open();
		// Stopped after open(), so the channel has loaded but the send cannot reach the server.
		server.stop();
		TableLayout table = (TableLayout) screen.findViewById(R.id.diffchannel_table);
		((AutoCompleteTextView) ((TableRow) table.getChildAt(0)).getChildAt(0)).setText("carol@example.org");
		screen.findViewById(R.id.diffchannel_suivant).performClick();
		assertTrue(Host.idleUntil(() -> screen.getString(R.string.info_dialog_noIntenert).equals(ShadowToast.getTextOfLatestToast())));
		// assertFalse on idleUntil requires that the screen never starts finishing while it waits.
		assertFalse("not reported as sent", Host.idleUntil(screen::isFinishing));
	}

	@Test
	public void channelIsDeleted() {
		server.getState().channel(HOLIDAYS).viewers.add("dave@example.org");
		server.getState().channel("0000000000000000000000000000c002").viewers.add("frank@example.org");
		// A third channel, private and owned by alice, with its own viewer; another channel also
		// gets a viewer.
		server.getState().addChannel("0000000000000000000000000000c009", "alice@example.org", "private", null, "Family", "At home", new Date()).viewers.add("erin@example.org");
		DiffuseActivity screen = open();
		screen.findViewById(R.id.diffchannel_remove_button).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Spinner channels = (Spinner) screen.findViewById(R.id.diffchannel_spinner);
		EditText title = (EditText) screen.findViewById(R.id.diffchannel_title);
		// After the delete, the spinner lists one channel and the title switches to "Family".
		assertTrue("deleted and list reloaded", Host.idleUntil(() -> server.getState().channel(HOLIDAYS) == null && channels.getCount() == 1 && title.getText().toString().endsWith("Family")));
		assertEquals("the remaining private channel's viewers, none of the public one before it", "erin@example.org", ((EditText) screen.findViewById(R.id.diffchannel__viewer_mail)).getText().toString());
	}
}
