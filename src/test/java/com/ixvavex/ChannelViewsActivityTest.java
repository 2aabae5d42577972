/*
 * Drives the channel list screen in Robolectric against a StubServer that is started before each
 * test and stopped after it. The tests cover listing and refreshing channels, turning a channel on
 * with its access code, turning one off, opening a channel's picture grid and showing its details
 * dialog. Each test launches the app from LaunchPlayer and polls with Host.idleUntil or
 * Host.waitUntil until the views or the app's static channel list reach the expected state. It
 * then checks the views, the paths the server logged and the channels stored through DataGetter.
 * Rows are addressed by child index, so index 0 is Holidays and index 1 is City walks.
 */
package com.ixvavex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvador.DorvaDorApplication;
import com.dorvador.Host;
import com.dorvador.LaunchPlayer;
import com.dorvador.R;
import com.dorvador.stub.StubServer;
import com.utils.cache.ImageViewSync;
import com.utils.data.Channel;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * J2 to J5, the first screen: the channel list LaunchPlayer opens, against the stand-in web
 * service (seed: the anonymous account has "Holidays", protected by the code 1234, and the public
 * "City walks").
 */
@RunWith(RobolectricTestRunner.class)
public class ChannelViewsActivityTest {

	/**
	 * Holidays' id: its row is row 0, shows the lock and only sends a feed request once a code is
	 * given.
	 */
	private static final String C001 = "0000000000000000000000000000c001";
	static final String C002 = "0000000000000000000000000000c002";
	/**
	 * Feed request prefix; tests append a channel id and, for a protected channel, "&code=" plus
	 * the code.
	 */
	private static final String FEED = "/webapi/channel/feed.do?channelId=";

	private StubServer server;

	@Before
	public void startServer() throws Exception {
		server = Host.newDeviceWithServer();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	// ---- J2: the channel list and its sync

	@Test
	public void theListShowsTheSeededChannelsAndRefreshDropsOneRemovedOnTheServer() {
		ChannelViewsActivity screen;
		// the stand-in answers nothing while its state is held: the screen waits for its list
		synchronized (server.getState()) {
			// Launching inside the block keeps the first list request from being answered before
			// the loading fragment is checked.
			screen = launch();
			assertTrue(fragment(screen, R.id.init) instanceof ChannelLoadingFragment);
			assertNull(fragment(screen, R.id.core));
		}

		// City walks is off while its feed is fetched (ChannelGetterTask), its row then shows it on
		assertTrue(Host.idleUntil(() -> titles(screen).equals("Holidays|City walks") && synced(C002) && box(screen, 1).isChecked()));
		// Once the list arrives, the loading fragment is removed from its container, not just
		// hidden.
		assertNull(fragment(screen, R.id.init));
		// Holidays stays off and keeps its lock background, because no code has been entered for
		// it yet.
		assertFalse(box(screen, 0).isChecked());
		assertNotNull(row(screen, 0).findViewById(R.id.cadenas).getBackground());
		assertTrue(box(screen, 1).isChecked());
		assertNull(row(screen, 1).findViewById(R.id.cadenas).getBackground());
		// This is an exact match against the logged paths, so it proves City walks was fetched
		// without a code.
		assertTrue(server.getRequests().contains(FEED + C002));
		// Searching the joined string also catches a Holidays request with a "&code=" suffix, so
		// no Holidays fetch of any kind happened.
		assertFalse(server.getRequests().toString().contains(FEED + C001));

		// The channel is dropped on the server only, so the refresh behind Menu.FIRST must take it
		// out of both the list and the database.
		server.getState().removeChannel(C002);
		Shadows.shadowOf(screen).clickMenuItem(Menu.FIRST);
		assertTrue(Host.idleUntil(() -> titles(screen).equals("Holidays")));
		assertEquals("[" + C001 + "]", storedChannelIds());
	}

	@Test
	public void aRefreshThatGetsNoListKeepsTheChannels() {
		ChannelViewsActivity screen = openList();
		Fragment list = fragment(screen, R.id.core);

		// With the server stopped, the refresh gets no list, yet the list fragment is still
		// replaced; the test waits for a new fragment with rows.
		server.stop();
		Shadows.shadowOf(screen).clickMenuItem(Menu.FIRST);
		assertTrue(Host.idleUntil(() -> fragment(screen, R.id.core) != list && titles(screen).length() > 0));
		assertEquals("Holidays|City walks", titles(screen));
		assertEquals("[" + C001 + ", " + C002 + "]", storedChannelIds());
	}

	// ---- J3: activate a channel, with its access code

	@Test
	public void theProtectedChannelAsksForItsCodeAndOpensWithTheRightOne() {
		ChannelViewsActivity screen = openList();

		AlertDialog dialog = tapBoxForCode(screen, 0);
		enterCode(dialog, "12345");
		// "12345" has five characters and is refused in the app with a toast; no request is sent
		// for it.
		assertEquals("The code must have 1 to 4 characters", ShadowToast.getTextOfLatestToast());
		assertFalse(box(screen, 0).isChecked());
		assertFalse(server.getRequests().toString().contains(FEED + C001));

		enterCode(tapBoxForCode(screen, 0), "1234");
		assertTrue(Host.idleUntil(() -> box(screen, 0).isChecked() && synced(C001)));
		// The accepted code reaches the server as a query parameter appended to the feed path.
		assertTrue(server.getRequests().contains(FEED + C001 + "&code=1234"));
	}

	@Test
	public void aWrongCodeIsRefusedByTheServerAndTheChannelStaysOff() {
		ChannelViewsActivity screen = openList();

		enterCode(tapBoxForCode(screen, 0), "9999");
		// The refusal only shows once the fetch has ended, so the test waits for the coded request
		// and for refreshing to stop before checking the channel.
		assertTrue(Host.idleUntil(() -> server.getRequests().contains(FEED + C001 + "&code=9999")
				&& !channel(C001).isRefreshing()));
		assertFalse(box(screen, 0).isChecked());
		assertFalse(channel(C001).isAccepted());
		assertFalse(synced(C001));
	}

	@Test
	public void aDeactivatedChannelNoLongerOpens() {
		ChannelViewsActivity screen = openList();

		// City walks has no lock, so tapping its box turns it off directly and no code dialog
		// opens.
		box(screen, 1).performClick();
		assertTrue(Host.idleUntil(() -> !box(screen, 1).isChecked()));
		row(screen, 1).performClick();
		// A row tap on a channel that is off starts nothing and only shows the toast.
		assertNull(Shadows.shadowOf(screen).getNextStartedActivity());
		assertEquals(screen.getString(R.string.disable_channel_play), ShadowToast.getTextOfLatestToast());
		assertFalse(channel(C002).isAccepted());
	}

	// ---- J4: a channel's picture grid

	@Test
	public void aRowTapOpensThePictureGridOfTheChannel() {
		ChannelViewsActivity screen = openList();

		row(screen, 1).performClick();
		// peek leaves the intent queued, so Host.follow below can still open it.
		Intent next = Shadows.shadowOf(screen).peekNextStartedActivity();
		assertEquals(ChannelDetailViewActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(C002, ((Channel) next.getSerializableExtra(ChannelDetailViewActivity.KEY_CHANNEL_DETAIL)).getId());
		Activity detail = Host.follow(screen);

		// waitUntil is used here because a cell may get its picture only at the grid's own 5 s
		// refresh.
		assertTrue(Host.waitUntil(() -> loadedThumbnails(detail.findViewById(R.id.gridView)) == 4));
		assertEquals("City walks", ((TextView) detail.findViewById(R.id.inf_chtitle)).getText().toString());
		assertEquals(View.VISIBLE, detail.findViewById(R.id.header).getVisibility());
	}

	// ---- J5: the channel details dialog

	@Test
	public void theInfoButtonShowsTheChannelDetails() {
		ChannelViewsActivity screen = openList();
		row(screen, 1).performClick();
		Activity detail = Host.follow(screen);
		assertTrue(Host.idleUntil(() -> detail.findViewById(R.id.header).getVisibility() == View.VISIBLE));

		detail.findViewById(R.id.hedaer_info).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		String texts = Host.texts(dialog.getWindow().getDecorView());
		// The dialog must show the title, the description, the owner, the device's account and the
		// visibility.
		for (String text : new String[] { "City walks", "Streets and squares", "alice@example.org", "anonymous@device.invalid", "Public" }) {
			assertTrue(texts, texts.contains(text));
		}
		ImageView icon = (ImageView) dialog.findViewById(R.id.cdet_imgdetail);
		// The icon is fetched separately, so the test waits for a bitmap and then checks the
		// server logged the icon's path.
		assertTrue(Host.idleUntil(() -> icon.getDrawable() instanceof BitmapDrawable));
		assertTrue(server.getRequests().contains("/pics/channel/" + C002 + ".png"));
	}

	// ---- the app as a user meets it

	/** Starts the app from its launcher and returns the screen it opens, before its list arrives. */
	static ChannelViewsActivity launch() {
		// setup() runs the launcher through create, start and resume; the channel list it starts
		// is the activity returned here.
		return (ChannelViewsActivity) Host.follow(Robolectric.buildActivity(LaunchPlayer.class).setup().get());
	}

	/** Starts the app and waits until its list shows both seeded channels, City walks synced. */
	private static ChannelViewsActivity openList() {
		ChannelViewsActivity screen = launch();
		// The test also waits for City walks to stop refreshing, so later taps do not race its
		// first feed fetch.
		assertTrue(Host.idleUntil(() -> titles(screen).equals("Holidays|City walks") && synced(C002) && !channel(C002).isRefreshing()));
		return screen;
	}

	private static AlertDialog tapBoxForCode(ChannelViewsActivity screen, int position) {
		box(screen, position).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Fails early if tapping the box did not open the code dialog.
		assertNotNull(dialog.findViewById(R.id.code_text));
		return (AlertDialog) dialog;
	}

	private static void enterCode(AlertDialog dialog, String code) {
		((EditText) dialog.findViewById(R.id.code_text)).setText(code);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the work posted by the OK click, so the toast and any fetch it starts can be
		// checked right away.
		ShadowLooper.idleMainLooper();
	}

	static Fragment fragment(ChannelViewsActivity screen, int container) {
		return screen.getSupportFragmentManager().findFragmentById(container);
	}

	private static View row(ChannelViewsActivity screen, int position) {
		// getChildAt indexes only the rows laid out on screen, so positions hold only while both
		// rows are visible.
		return ((ListView) screen.findViewById(R.id.list)).getChildAt(position);
	}

	private static CheckedTextView box(ChannelViewsActivity screen, int position) {
		return (CheckedTextView) row(screen, position).findViewById(R.id.checkBoxChaine);
	}

	/** The titles of the rows, "|" between them; "" while no list shows. */
	static String titles(ChannelViewsActivity screen) {
		ListView list = (ListView) screen.findViewById(R.id.list);
		StringBuilder out = new StringBuilder();
		// A null list means the list fragment is not attached yet, which yields ""; two rows give
		// "Holidays|City walks".
		for (int i = 0; list != null && i < list.getChildCount(); i++) {
			out.append(i == 0 ? "" : "|").append(((TextView) list.getChildAt(i).findViewById(R.id.TitreChaine)).getText());
		}
		return out.toString();
	}

	/** The channel of the app's list with this id. */
	private static Channel channel(String id) {
		// Unlike on(), a missing id fails the test instead of returning false.
		for (Channel channel : DorvaDorApplication.getLignechaine()) {
			if (channel.getId().equals(id)) {
				return channel;
			}
		}
		throw new AssertionError("no channel " + id);
	}

	/** The channel with this id is in the app's list, on, its feed saved and not being fetched. */
	static boolean on(String id) {
		// Locks the list while scanning, because the test thread polls it while app threads are
		// running.
		synchronized (DorvaDorApplication.getLignechaine()) {
			for (Channel channel : DorvaDorApplication.getLignechaine()) {
				if (channel.getId().equals(id)) {
					// All three must hold: a channel that is accepted but still fetching counts as
					// off.
					return channel.isAccepted() && !channel.isRefreshing() && synced(id);
				}
			}
		}
		return false;
	}

	private static boolean synced(String id) {
		return DorvaDorApplication.isChannelSynchronized(id);
	}

	private static String storedChannelIds() {
		ArrayList<Channel> channels = new ArrayList<Channel>();
		// Reads the channels saved in the database, not the in-memory list, so a refresh is
		// checked for what it persisted.
		com.database.DataGetter.getInstance().getChaines(channels);
		ArrayList<String> ids = new ArrayList<String>();
		for (Channel channel : channels) {
			ids.add(channel.getId());
		}
		// ArrayList.toString gives the "[id1, id2]" form the assertions compare against.
		return ids.toString();
	}

	/**
	 * Grid cells under root showing a downloaded thumbnail (the stand-in's are 160 x 120). A cell
	 * may get its picture only at the grid's own refresh, every 5 s.
	 */
	static int loadedThumbnails(View root) {
		// A null root counts 0, so a findViewById that finds nothing does not throw.
		if (root == null) {
			return 0;
		}
		int count = 0;
		if (root instanceof ImageViewSync) {
			Drawable picture = ((ImageViewSync) root).getDrawable();
			// A cell counts only with this id and a 160-pixel-wide bitmap, so placeholder
			// drawables are not counted.
			if (root.getId() == 69 && picture instanceof BitmapDrawable && ((BitmapDrawable) picture).getBitmap().getWidth() == 160) {
				count++;
			}
		}
		// Recurses through every child, so the count covers nested layouts such as the grid inside
		// a fragment.
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				count += loadedThumbnails(((ViewGroup) root).getChildAt(i));
			}
		}
		return count;
	}
}
