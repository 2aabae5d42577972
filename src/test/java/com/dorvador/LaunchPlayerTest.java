/*
 * Drives the launcher activity through three cases: the first start, a start after a version
 * change, and a start from a notification. Before each test a new device and a running test server
 * are made, and after it the server is stopped, so no test sees another's channels or static
 * state. Results are read from the app's database through DataGetter, from the default shared
 * preferences, and from the intent the launcher asked to start, which Robolectric records rather
 * than starts. openChannelList runs the whole start path and waits for the list and C002's feed.
 */
package com.dorvador;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.ListView;

import com.alrotec.Veilleur;
import com.database.DataGetter;
import com.dorvador.stub.StubServer;
import com.evriza.capptain.android.sdk.CapptainAgent;
import com.ixvavex.ChannelViewsActivity;
import com.selvevia.User;
import com.utils.data.Channel;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * J1, the start: LaunchPlayer, as the launcher of the manifest, against the stand-in web service.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchPlayerTest {

	private static final String C001 = "0000000000000000000000000000c001";
	/**
	 * A normal start synchronizes C002's feed, and openChannelList waits for that, so its flag
	 * shows whether saved feeds survive a later launch.
	 */
	private static final String C002 = "0000000000000000000000000000c002";

	private StubServer server;

	@Before
	public void startServer() throws Exception {
		// newDeviceWithServer resets the app's statics before any launcher runs, so a device id or
		// channel list left by an earlier test in this JVM cannot leak in.
		server = Host.newDeviceWithServer();
	}

	@After
	public void stopServer() {
		// Stops the server started for this test; it runs even when the test fails.
		server.stop();
	}

	@Test
	public void firstStartCreatesTheAnonymousAccountAndOpensTheChannelList() {
		LaunchPlayer launcher = Robolectric.buildActivity(LaunchPlayer.class).setup().get();

		String[] deviceId = new String[1];
		// The agent hands the id to a callback, which the one-element array lets the lambda store;
		// the check only holds if the callback has run by the time getDeviceId returns.
		CapptainAgent.getInstance(launcher).getDeviceId(id -> deviceId[0] = id);
		assertEquals(deviceId[0], DorvaDorApplication.APPLICATION_DEVICE_ID);
		ArrayList<User> users = DataGetter.getInstance().getUser();
		assertEquals(1, users.size());
		assertEquals("anonymous@device.invalid", users.get(0).getEmail());
		assertTrue(users.get(0).isActiver());
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(launcher);
		// The launcher stores the running version, and anOlderVersionLosesItsChannelsAndSavedFeeds
		// compares against this stored value.
		assertEquals("2.1.1", prefs.getString("application_version_name", ""));
		assertFalse(prefs.getBoolean("is_player_closed", true));
		assertTrue(launcher.isFinishing());
		assertEquals(ChannelViewsActivity.class.getName(), nextActivity(launcher).getComponent().getClassName());
	}

	@Test
	public void anOlderVersionLosesItsChannelsAndSavedFeeds() {
		openChannelList();
		assertEquals(2, storedChannels());
		assertTrue(DorvaDorApplication.isChannelSynchronized(C002));

		// A second start with the same stored version keeps both channels.
		Robolectric.buildActivity(LaunchPlayer.class).setup();
		assertEquals(2, storedChannels());

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		// commit writes synchronously, so the next launcher reads the older version; it then drops
		// the stored channels and C002's synchronized feed and stores the current version.
		prefs.edit().putString("application_version_name", "2.1.0").commit();
		Robolectric.buildActivity(LaunchPlayer.class).setup();
		assertEquals(0, storedChannels());
		assertFalse(DorvaDorApplication.isChannelSynchronized(C002));
		assertEquals("2.1.1", prefs.getString("application_version_name", ""));
	}

	@Test
	public void aRegisteredUserWithChannelsStartedFromTheNotificationGoesToTheSlideshow() {
		// The account is registered before the start, so the start runs as that account.
		DataGetter.getInstance().enreg_user("alice@example.org", "alice-secret-key", "Alice");
		openChannelList();

		Intent fromNotification = new Intent(RuntimeEnvironment.getApplication(), LaunchPlayer.class);
		fromNotification.putExtra(LaunchPlayer.IS_NOTIFICATION_LAUNCH, true);
		// A notification launch with stored channels goes to the slideshow screen rather than to
		// the list.
		Intent next = nextActivity(Robolectric.buildActivity(LaunchPlayer.class, fromNotification).setup().get());
		assertEquals(Veilleur.class.getName(), next.getComponent().getClassName());
		assertEquals(600, next.getIntExtra("modeSelection", 0));
		assertTrue(next.getBooleanExtra("information_To_Display", false));

		// The same device started without the notification extra goes to the channel list.
		next = nextActivity(Robolectric.buildActivity(LaunchPlayer.class).setup().get());
		assertEquals(ChannelViewsActivity.class.getName(), next.getComponent().getClassName());
	}

	/** Starts the app and waits until its channel list shows the channels of the seed. */
	private void openChannelList() {
		ChannelViewsActivity list = (ChannelViewsActivity) Host.follow(Robolectric.buildActivity(LaunchPlayer.class).setup().get());
		// The list fills from background threads, so the loop keeps the main looper running until
		// two rows show and C002 is synchronized.
		assertTrue(Host.idleUntil(() -> list.findViewById(R.id.list) != null
				&& ((ListView) list.findViewById(R.id.list)).getChildCount() >= 2
				&& DorvaDorApplication.isChannelSynchronized(C002)));
	}

	private static int storedChannels() {
		ArrayList<Channel> channels = new ArrayList<Channel>();
		// getChaines fills the list passed to it, and the count of its entries is the result.
		DataGetter.getInstance().getChaines(channels);
		return channels.size();
	}

	private static Intent nextActivity(LaunchPlayer launcher) {
		// getNextStartedActivity removes the intent it returns, so a second call for the same
		// launcher gives the next intent or null.
		return Shadows.shadowOf(launcher).getNextStartedActivity();
	}
}
