package com.selvevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.dorvador.Host;
import com.dorvador.LaunchPlayer;
import com.dorvador.R;
import com.dorvador.stub.ServerState;
import com.dorvador.stub.StubServer;
import com.ixvavex.ChannelViewsActivity;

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
		server = new StubServer();
		server.start();
		server.pointApp();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** The channel list of the start, with its channels shown. */
	private ChannelViewsActivity channelList() {
		Activity launcher = Robolectric.buildActivity(LaunchPlayer.class).setup().get();
		ChannelViewsActivity list = (ChannelViewsActivity) Host.follow(launcher);
		Host.idleUntil(() -> list.getItemListHandler() != null);
		return list;
	}

	/** The channel list's "+" dialog, item 1 (from the device): an anonymous user is sent to RegistrationMenu. */
	private RegistrationMenu registrationMenu() {
		ChannelViewsActivity list = channelList();
		Shadows.shadowOf(list).clickMenuItem(android.view.Menu.FIRST + 6);
		Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertTrue(list.isFinishing());
		return (RegistrationMenu) Host.follow(list);
	}

	/** True when the dialog in front is an alert with this message. */
	static boolean showing(Activity activity, int message) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog != null && dialog.isShowing()
				&& activity.getString(message).equals(String.valueOf(Shadows.shadowOf(dialog).getMessage()));
	}

	/** Clicks a button of the dialog in front, and lets the main looper run what it posts. */
	static void click(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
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
		assertTrue(Host.idleUntil(() -> showing(begin, R.string.info_dialog_email)));

		ServerState.Account bob = server.getState().account("bob@example.org");
		assertEquals("Bob", bob.name);
		assertNotNull(bob.oneTimePassword);
		click(DialogInterface.BUTTON_POSITIVE);
		assertTrue(Host.follow(begin) instanceof RegistrationMenu);
	}
}
