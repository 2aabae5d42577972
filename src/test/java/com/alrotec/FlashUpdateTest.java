/*
 * Pushes a content update for a channel other than the one playing and checks both outcomes of the
 * sett_flash preference. setUp starts the slideshow so the first picture of the first channel is
 * on screen, and push broadcasts the payload the way the push receiver expects it. With the
 * preference unset, play moves to a show of the updated channel; set to false, the update is still
 * fetched from the server but play stays where it was and no update notification is posted.
 * tearDown removes the preference so it does not reach the next test.
 */
package com.alrotec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.Menu;

import com.evriza.capptain.android.sdk.CapptainMessageReceiver;
import com.melrarel.LifeShowReceiver;
import com.ralranor.ModManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboMenuItem;

/** J16 (a), J31c: a channel's content update pushed while the slideshow plays another channel. */
@RunWith(RobolectricTestRunner.class)
public class FlashUpdateTest {

	/**
	 * Both tests send this same payload, naming the other channel and one of its shows.
	 */
	private static final String UPDATE = "<ChannelContentUpdate channelId=\"" + Slideshow.CITY_WALKS + "\" showId=\"0000000000000000000000000000d022\"/>";

	private Slideshow host;

	@Before
	public void setUp() throws Exception {
		host = new Slideshow();
		Activity list = host.channelList();
		list.onOptionsItemSelected(new RoboMenuItem(Menu.NONE));
		host.slideshow(list);
		assertEquals("Day 1 / Beach", Slideshow.current());
	}

	@After
	public void tearDown() {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().remove("sett_flash").commit();
		host.close();
	}

	private static void push(String payload) {
		Intent push = new Intent(CapptainMessageReceiver.ACTION_MESSAGE);
		push.putExtra(CapptainMessageReceiver.EXTRA_ID, "1");
		push.putExtra(CapptainMessageReceiver.EXTRA_PAYLOAD, payload);
		RuntimeEnvironment.getApplication().sendBroadcast(push);
	}

	@Test
	public void theSlideshowSwitchesToTheUpdatedShowInFlashMode() {
		push(UPDATE);
		// Module 601 is what this test expects for flash play; the 20 s limit leaves time to fetch
		// the update and reach the new show.
		assertTrue(Slideshow.playUntil(() -> ModManager.getCurrentModule() == 601 && Slideshow.current().startsWith("Parks / "), 20000));
		assertEquals(Slideshow.CITY_WALKS, ModManager.getModel().getCurrentChannel().getId());
	}

	@Test
	public void withUpdatesOffTheSlideshowPlaysOn() {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("sett_flash", false).commit();
		// Requests are cleared first, so only a request caused by this push can satisfy the wait
		// below.
		host.server.clearRequests();
		push(UPDATE);
		// A request naming the updated channel proves the push was handled before the test checks
		// that play did not change.
		assertTrue(Slideshow.playUntil(() -> host.server.getRequests().toString().contains("channelId=" + Slideshow.CITY_WALKS), 5000));
		// Three more seconds of play give a switch time to happen if it were going to.
		Slideshow.play(3000);
		assertEquals(600, ModManager.getCurrentModule());
		assertEquals(Slideshow.HOLIDAYS, ModManager.getModel().getCurrentChannel().getId());
		NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		assertNull(Shadows.shadowOf(notifications).getNotification(LifeShowReceiver.ID_NOTIF_ICON_CUPDATE));
	}
}
