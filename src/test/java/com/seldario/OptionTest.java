/*
 * Tests the Option settings screen reached from the channel list's Settings menu item. Each of six
 * checkboxes must be stored under its preference key and shown again by a new screen. Its menu
 * items lead to Veilleur, the channel list and the account screen. Its quit button ends the app
 * until LaunchPlayer runs again. Every test starts a device with its server and stops the server
 * afterwards.
 */
package com.seldario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Process;
import android.preference.PreferenceManager;
import android.widget.CheckBox;

import com.alrotec.Veilleur;
import com.dorvador.Host;
import com.dorvador.LaunchPlayer;
import com.dorvador.R;
import com.dorvador.stub.StubServer;
import com.ixvavex.ChannelViewsActivity;
import com.melrarel.LaunchPlayerOnBootReceiver;
import com.selvevia.ViewUserActivity;
import com.utils.EndActivity;
import com.valtelor.Background;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class OptionTest {

	/**
	 * BOXES[i] and KEYS[i] must name the same setting; reordering one array without the other
	 * breaks the read-back loop.
	 */
	private static final int[] BOXES = { R.id.sett_adaptimage, R.id.sett_autoLaunch, R.id.sett_boot, R.id.sett_live,
			R.id.sett_continuousPlay, R.id.sett_flash };
	private static final String[] KEYS = { "sett_adaptimage", "sett_autoLaunch", "sett_boot", "sett_live",
			"sett_continuousPlay", "sett_flash" };

	private StubServer server;

	@Before
	public void startServer() throws Exception {
		server = Host.newDeviceWithServer();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** The channel list of the start, and its Settings menu item. */
	private ActivityController<Option> settings(ChannelViewsActivity[] list) {
		Activity launcher = Robolectric.buildActivity(LaunchPlayer.class).setup().get();
		list[0] = (ChannelViewsActivity) Host.follow(launcher);
		// Menu.FIRST + 2 is the list's Settings item; the next start is asserted to name Option
		// before it is built.
		Shadows.shadowOf(list[0]).clickMenuItem(android.view.Menu.FIRST + 2);
		Intent next = Shadows.shadowOf(list[0]).getNextStartedActivity();
		assertEquals(Option.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(Option.class, next).setup();
	}

	@Test
	public void settingsAreStoredAndReadBack() {
		ChannelViewsActivity[] list = new ChannelViewsActivity[1];
		ActivityController<Option> controller = settings(list);
		Option option = controller.get();
		// The starting states are kept so the test holds for any defaults: after one click each
		// box must show the opposite.
		boolean[] before = new boolean[BOXES.length];
		for (int i = 0; i < BOXES.length; i++) {
			CheckBox box = (CheckBox) option.findViewById(BOXES[i]);
			before[i] = box.isChecked();
			box.performClick();
		}
		// The first screen is taken through pause, stop and destroy before a second one reads the
		// stored values.
		controller.pause().stop().destroy();

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(option);
		Option again = Robolectric.buildActivity(Option.class).setup().get();
		for (int i = 0; i < BOXES.length; i++) {
			// The old value is the default, so a key that was never written fails instead of
			// passing by chance.
			assertEquals(KEYS[i], !before[i], prefs.getBoolean(KEYS[i], before[i]));
			assertEquals(KEYS[i], !before[i], ((CheckBox) again.findViewById(BOXES[i])).isChecked());
		}

		// the boot receiver reads sett_boot: now on (off by default), a boot starts the background service
		assertTrue(prefs.getBoolean("sett_boot", false));
		// The receiver is called directly with the new screen as its context, not through a
		// broadcast.
		new LaunchPlayerOnBootReceiver().onReceive(again, new Intent(Intent.ACTION_BOOT_COMPLETED));
		Intent started = Shadows.shadowOf(again.getApplication()).getNextStartedService();
		assertEquals(Background.class.getName(), started.getComponent().getClassName());
	}

	@Test
	public void settingsMenu() {
		ChannelViewsActivity[] list = new ChannelViewsActivity[1];
		Option option = settings(list).get();
		Shadows.shadowOf(option).clickMenuItem(1);
		assertTrue(Host.follow(option) instanceof Veilleur);
		// A new Option is built because the first one has gone on to Veilleur; items 2 and 3 are
		// then clicked on this one.
		option = Robolectric.buildActivity(Option.class).setup().get();
		Shadows.shadowOf(option).clickMenuItem(2);
		assertTrue(Host.follow(option) instanceof ChannelViewsActivity);
		Shadows.shadowOf(option).clickMenuItem(3);
		assertTrue(Host.follow(option) instanceof ViewUserActivity);
	}

	@Test
	public void quitEndsTheAppUntilTheNextStart() {
		ChannelViewsActivity[] list = new ChannelViewsActivity[1];
		Option option = settings(list).get();
		NotificationManager notifications = (NotificationManager) option.getSystemService(Context.NOTIFICATION_SERVICE);
		// A notification is posted under the app_name id so quitting can be seen to cancel it.
		notifications.notify(R.string.app_name, new Notification());

		option.findViewById(R.id.closeapp).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs what the positive button posted to the main looper.
		ShadowLooper.idleMainLooper();

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(option);
		assertTrue(prefs.getBoolean("is_player_closed", false));
		assertEquals(0, Shadows.shadowOf(notifications).size());
		assertEquals(Background.class.getName(), Shadows.shadowOf(option.getApplication()).getNextStoppedService().getComponent().getClassName());
		assertTrue(option.isFinishing());

		// Clearing earlier kill records makes wasKilled below reflect only what EndActivity does.
		ShadowProcess.clearKilledProcesses();
		assertTrue(Host.follow(option) instanceof EndActivity);
		// EndActivity, started by quitting, is expected to finish the channel list and kill this
		// process.
		assertTrue(list[0].isFinishing());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));

		// Starting LaunchPlayer again clears the closed flag; the default true in the read makes a
		// missing key fail.
		Robolectric.buildActivity(LaunchPlayer.class).setup();
		assertFalse(prefs.getBoolean("is_player_closed", true));
	}
}
