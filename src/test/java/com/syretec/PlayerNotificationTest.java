/*
 * Checks the notification posted under id R.string.app_name by driving screens under Robolectric
 * and reading back where a tap on it leads. The helpers share the application's notification
 * manager, its default preferences and the channel list held by DorvaDorApplication. Each test
 * flips the sett_autoLaunch preference between steps, so the order of steps matters. Two tests run
 * against a server from Host.newDeviceWithServer and stop it in finally, after waiting for any
 * sync to end.
 */
package com.syretec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.widget.ListView;

import com.alrotec.Slideshow;
import com.alrotec.Veilleur;
import com.database.DataGetter;
import com.dorvador.DorvaDorApplication;
import com.dorvador.Host;
import com.dorvador.LaunchPlayer;
import com.dorvador.R;
import com.dorvador.stub.StubServer;
import com.ixvavex.ChannelViewsActivity;
import com.selvevia.ViewUserActivity;
import com.utils.data.Channel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * J30, the player notification (id R.string.app_name) the screens post: while the channel list
 * syncs, at the end of the sync, when the last account goes and when the slideshow pauses.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerNotificationTest {

	private static void autoLaunch(boolean on) {
		// commit writes synchronously, so the next screen callback already reads the new value.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("sett_autoLaunch", on).commit();
	}

	/** What a tap on the player notification opens; null when there is none. */
	private static Intent opens() {
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		// Robolectric's shadow keeps the last notification posted per id; a cancelled one reads
		// back as null.
		Notification player = shadowOf(manager).getNotification(R.string.app_name);
		// The saved intent is the one wrapped in the notification's content PendingIntent.
		return player == null ? null : shadowOf(player.contentIntent).getSavedIntent();
	}

	private static boolean refreshing() {
		// Scans under the list's own monitor, so code that locks the same list cannot change it
		// mid-loop; returns true at the first channel still refreshing.
		synchronized (DorvaDorApplication.getLignechaine()) {
			for (Channel chan : DorvaDorApplication.getLignechaine()) {
				if (chan.isRefreshing()) {
					return true;
				}
			}
			return false;
		}
	}

	private static void assertOpensThePlayer(Intent tap) {
		assertEquals(LaunchPlayer.class.getName(), tap.getComponent().getClassName());
		assertTrue(tap.getBooleanExtra("isNotificationLaunch", false));
	}

	private static void assertOpensTheSlideshow(Intent tap) {
		assertEquals(Veilleur.class.getName(), tap.getComponent().getClassName());
		assertEquals(600, tap.getIntExtra("modeSelection", 0));
		assertTrue(tap.getBooleanExtra("information_To_Display", false));
	}

	@Test
	public void theChannelListSyncPostsItAndResumeCancelsItUnlessAutoLaunchIsOn() throws Exception {
		StubServer server = Host.newDeviceWithServer();
		try {
			// The launcher forwards to the channel list, which is then built from the intent it
			// started.
			Activity launcher = Robolectric.buildActivity(LaunchPlayer.class).setup().get();
			ActivityController<ChannelViewsActivity> controller = Robolectric.buildActivity(ChannelViewsActivity.class,
					shadowOf(launcher).getNextStartedActivity()).setup();
			ChannelViewsActivity list = controller.get();
			// Waits until the first sync has drawn the channel titled City walks.
			assertTrue(Host.idleUntil(() -> Host.texts(list.getWindow().getDecorView()).contains("City walks")));
			// auto launch off: the end of the sync takes it away at once
			assertNull(opens());

			autoLaunch(true);
			// The checks in this block run while this thread holds the server state's monitor, so
			// any server code that locks it waits until the block ends.
			synchronized (server.getState()) {
				shadowOf(list).clickMenuItem(Menu.FIRST);
				assertOpensThePlayer(opens());
			}
			// Once the block is left the sync can finish; with auto launch on, the notification is
			// then replaced by one opening the slideshow.
			assertTrue(Host.idleUntil(() -> opens() != null && Veilleur.class.getName().equals(opens().getComponent().getClassName())));
			assertOpensTheSlideshow(opens());
			// A pause and resume with auto launch on leaves that notification in place.
			controller.pause().resume();
			assertOpensTheSlideshow(opens());

			autoLaunch(false);
			// With auto launch off, pausing the list takes the notification away.
			controller.pause();
			assertNull(opens());
			// Remembered so the final wait can tell that the second sync has replaced this
			// fragment.
			Fragment shown = list.getSupportFragmentManager().findFragmentById(R.id.core);
			synchronized (server.getState()) {
				shadowOf(list).clickMenuItem(Menu.FIRST);
				assertOpensThePlayer(opens());
				// Resuming while the sync is still held cancels the notification.
				controller.resume();
				assertNull(opens());
			}
			// the sync ends before the server stops
			assertTrue(Host.idleUntil(() -> list.getSupportFragmentManager().findFragmentById(R.id.core) != shown && !refreshing()));
		} finally {
			server.stop();
		}
	}

	@Test
	public void deletingTheLastAccountPostsItOpeningThePlayer() throws Exception {
		StubServer server = Host.newDeviceWithServer();
		try {
			autoLaunch(true);
			DataGetter.getInstance().enreg_user("alice@example.org", "alice-secret-key", "");
			Activity launcher = Robolectric.buildActivity(LaunchPlayer.class).setup().get();
			ChannelViewsActivity list = (ChannelViewsActivity) Host.follow(launcher);
			// the end of the sync leaves the one that opens the slideshow
			assertTrue(Host.idleUntil(() -> Host.texts(list.getWindow().getDecorView()).contains("Mountains")
					&& opens() != null && Veilleur.class.getName().equals(opens().getComponent().getClassName())));
			shadowOf(list).clickMenuItem(Menu.FIRST + 1);
			ViewUserActivity accounts = (ViewUserActivity) Host.follow(list);

			ListView users = accounts.getListView();
			// Measuring and laying out the list gives it child views, so getChildAt(0) returns the
			// first row.
			users.measure(0, 0);
			users.layout(0, 0, 480, 800);
			users.getOnItemLongClickListener().onItemLongClick(users, users.getChildAt(0), 0, 0);
			// Context item 2 brings up a confirmation dialog, whose positive button is pressed
			// next.
			accounts.onContextItemSelected(new RoboMenuItem(2));
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// Runs the main-looper work the confirmation posted before the result is checked.
			ShadowLooper.idleMainLooper();

			assertTrue(accounts.isFinishing());
			assertOpensThePlayer(opens());
		} finally {
			server.stop();
		}
	}

	@Test
	public void theSlideshowPostsItWhenItPauses() throws Exception {
		Slideshow run = new Slideshow();
		try {
			ChannelViewsActivity list = (ChannelViewsActivity) run.channelList();
			list.onOptionsItemSelected(new RoboMenuItem(Menu.NONE));
			run.slideshow(list);
			// No notification while the slideshow is in front.
			assertNull(opens());
			// Set before close, so the pauses that close brings about see auto launch on.
			autoLaunch(true);
		} finally {
			// the slideshow and the screens under it pause
			run.close();
		}
		// After close, the slideshow's pause has posted the notification that opens it.
		assertOpensTheSlideshow(opens());
	}
}
