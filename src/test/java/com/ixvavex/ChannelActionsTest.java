/*
 * Tests what the channel list and a channel's detail screen do: sending feedback, sharing by
 * channel type, the add-channel dialog, the detail header's layout, and deleting a channel. Each
 * test gets a new device and a running test server. channelList runs the launcher, follows it to
 * the list, and waits until a known title shows; open then taps a row to reach the detail screen,
 * and detail builds that screen straight from a channel in the app's static list. Results are
 * checked in three places: the intents Robolectric records, the server's state, and the app's
 * database and files. click presses a button of the newest dialog and then runs the main looper,
 * so the work it posts is done before the next step.
 */
package com.ixvavex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.database.DataGetter;
import com.dorvador.DorvaDorApplication;
import com.dorvador.Host;
import com.dorvador.LaunchPlayer;
import com.dorvador.R;
import com.dorvador.stub.ServerState;
import com.dorvador.stub.StubServer;
import com.jallanix.JallaNixActivity;
import com.selvevia.User;
import com.utils.data.Channel;
import com.welvolia.DiffuseActivity;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChannelActionsTest {

	private static final String HOLIDAYS = "0000000000000000000000000000c001";
	private static final String CITY = "0000000000000000000000000000c002";
	/**
	 * The server does not offer FAMILY at the start; the tests that use it add it to the server's
	 * state first.
	 */
	private static final String FAMILY = "0000000000000000000000000000c004";

	private StubServer server;

	@Before
	public void startServer() throws Exception {
		server = Host.newDeviceWithServer();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** The channel list of the start, for alice when asked (logged in as the login job leaves it), else anonymous. */
	private ChannelViewsActivity channelList(boolean alice) {
		// Registering before the launcher runs makes the start use this account, and the
		// waited-for title then differs: Mountains for this account, City walks for the anonymous
		// one.
		if (alice) {
			DataGetter.getInstance().enreg_user("alice@example.org", "alice-secret-key", "");
		}
		Activity launcher = Robolectric.buildActivity(LaunchPlayer.class).setup().get();
		ChannelViewsActivity list = (ChannelViewsActivity) Host.follow(launcher);
		// Channels load on background threads, so the loop polls the window's texts until the
		// title shows.
		assertTrue(Host.idleUntil(() -> Host.texts(list.getWindow().getDecorView()).contains(alice ? "Mountains" : "City walks")));
		return list;
	}

	/**
	 * Taps the row of the channel list showing this title: the channel's detail screen. The tap
	 * waits for the row to show its channel on: while the list refreshes a channel's feed, the
	 * channel is off (ChannelGetterTask) and a tap only says so.
	 */
	private static ChannelDetailViewActivity open(ChannelViewsActivity list, String title) {
		// The row may not be laid out yet, and while its feed refreshes its box is unchecked and a
		// tap only reports that, so both have to hold before the tap.
		assertTrue(title, Host.idleUntil(() -> row(list, title) != null
				&& ((CheckedTextView) row(list, title).findViewById(R.id.checkBoxChaine)).isChecked()));
		row(list, title).performClick();
		// follow starts the detail screen that the tap asked for, as the system would.
		return (ChannelDetailViewActivity) Host.follow(list);
	}

	private static View row(ChannelViewsActivity list, String title) {
		ListView rows = (ListView) list.findViewById(R.id.list);
		// Only the rows the ListView has laid out as children are searched, so a row not laid out
		// gives null and the callers' polling keeps waiting.
		for (int i = 0; i < rows.getChildCount(); i++) {
			View row = rows.getChildAt(i);
			if (title.equals(((TextView) row.findViewById(R.id.TitreChaine)).getText().toString())) {
				return row;
			}
		}
		return null;
	}

	private static Channel channel(String id) {
		for (Channel chan : DorvaDorApplication.getLignechaine()) {
			if (chan.getId().equals(id)) {
				return chan;
			}
		}
		// A missing id fails the test with the id named, rather than with a null later on.
		throw new AssertionError("no channel " + id);
	}

	/** The detail screen as the channel list starts it, for a channel whatever its state. */
	private static ChannelDetailViewActivity detail(String id) {
		// channel(id) reads the app's static list, so the channel has to have been loaded there by
		// a list refresh or by updateListOfchannel.
		Intent intent = new Intent().putExtra(ChannelDetailViewActivity.KEY_CHANNEL_DETAIL, channel(id));
		return Robolectric.buildActivity(ChannelDetailViewActivity.class, intent).setup().get();
	}

	/** The page an address of the stand-in service answers, or null when it refuses it. */
	private static String page(String address) throws Exception {
		HttpURLConnection con = (HttpURLConnection) new URL(address).openConnection();
		try {
			if (con.getResponseCode() != 200) {
				return null;
			}
			try (InputStream in = con.getInputStream()) {
				return new String(in.readAllBytes(), StandardCharsets.UTF_8);
			}
		} finally {
			// disconnect runs on the null path and on the success path alike.
			con.disconnect();
		}
	}

	private static void click(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		// The button handler may post its work to the main looper; running the looper here lets
		// that work finish before the test checks anything.
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void feedbackIsSentToTheCommentEndpoint() {
		ChannelViewsActivity list = channelList(false);
		Shadows.shadowOf(list).clickMenuItem(Menu.FIRST + 4);
		AlertDialog feedback = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) feedback.findViewById(R.id.feedback_edit)).setText("Nice & simple");
		click(DialogInterface.BUTTON_POSITIVE);
		// The comment is sent in the background, so the test waits for the success toast before
		// reading the server's state.
		assertTrue(Host.idleUntil(() -> list.getString(R.string.feed_back_comment_send).equals(ShadowToast.getTextOfLatestToast())));
		ServerState.Comment sent = server.getState().comments().get(0);
		assertEquals("Nice & simple", sent.message);
		assertEquals("anonymous@device.invalid", sent.sender);
		assertEquals("feedback@mail.example", sent.recipient);

		// anonymous box: the default sender; empty text: nothing sent, nothing said
		Shadows.shadowOf(list).clickMenuItem(Menu.FIRST + 4);
		feedback = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) feedback.findViewById(R.id.feedback_edit)).setText("Again");
		((CheckBox) feedback.findViewById(R.id.feedback_annonymous)).setChecked(true);
		// Counting the toasts beforehand lets the test require exactly one more for this send.
		int toasts = ShadowToast.shownToastCount();
		click(DialogInterface.BUTTON_POSITIVE);
		assertTrue(Host.idleUntil(() -> server.getState().comments().size() == 2 && ShadowToast.shownToastCount() == toasts + 1));
		assertEquals(list.getString(R.string.feed_back_default_sender), server.getState().comments().get(1).sender);
		Shadows.shadowOf(list).clickMenuItem(Menu.FIRST + 4);
		click(DialogInterface.BUTTON_POSITIVE);
		// With empty text nothing should arrive, so this wait is expected to run out; its result
		// is ignored and the two checks after it confirm that no comment and no toast appeared.
		Host.idleUntil(() -> server.getState().comments().size() > 2);
		assertEquals(2, server.getState().comments().size());
		assertEquals(toasts + 1, ShadowToast.shownToastCount());

		// no account on, box unchecked: the default sender too
		User anonymous = DataGetter.getInstance().getUser("anonymous@device.invalid");
		// With the only account turned off, the device has no active account for the next send.
		anonymous.setActiver(false);
		DataGetter.getInstance().updateActiver(anonymous);
		Shadows.shadowOf(list).clickMenuItem(Menu.FIRST + 4);
		((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.feedback_edit)).setText("Nobody");
		click(DialogInterface.BUTTON_POSITIVE);
		assertTrue(Host.idleUntil(() -> server.getState().comments().size() == 3));
		assertEquals(list.getString(R.string.feed_back_default_sender), server.getState().comments().get(2).sender);
	}

	@Test
	public void shareByChannelType() throws Exception {
		// Added before the list loads, so the registered account's list includes this personal
		// channel.
		server.getState().addChannel(FAMILY, "alice@example.org", "personal", null, "Family", "Only us", new Date());
		ChannelViewsActivity list = channelList(true);

		// public: a text naming the channel, through the chooser
		ChannelDetailViewActivity city = open(list, "City walks");
		city.findViewById(R.id.hedaer_share).performClick();
		Intent chooser = Shadows.shadowOf(city).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the real share intent in its EXTRA_INTENT extra.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(CITY));

		// personal: the publish page in the browser, which the service answers for alice
		ChannelDetailViewActivity family = detail(FAMILY);
		family.findViewById(R.id.hedaer_share).performClick();
		Intent browser = Shadows.shadowOf(family).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		// Fetching the address from the intent shows that the server actually serves the publish
		// page for this channel.
		assertTrue(page(browser.getDataString()).contains("Family"));

		// private: the invitation screen for that channel
		ChannelDetailViewActivity holidays = detail(HOLIDAYS);
		holidays.findViewById(R.id.hedaer_share).performClick();
		Intent diffuse = Shadows.shadowOf(holidays).getNextStartedActivity();
		assertEquals(DiffuseActivity.class.getName(), diffuse.getComponent().getClassName());
		assertEquals(HOLIDAYS, diffuse.getStringExtra("diffuse_channelID"));
		assertEquals("alice-secret-key", diffuse.getStringExtra("diffuse_auhtstring"));
	}

	@Test
	public void addChannelDialog() throws Exception {
		ChannelViewsActivity list = channelList(true);
		// This menu entry opens the add-channel dialog; item 0 starts JallaNixActivity, item 1 the
		// picture picker, and item 2 the web creation page.
		Shadows.shadowOf(list).clickMenuItem(Menu.FIRST + 6);
		Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals(JallaNixActivity.class.getName(), Shadows.shadowOf(list).getNextStartedActivity().getComponent().getClassName());

		// from the device, a registered account: the picture picker
		Shadows.shadowOf(list).clickMenuItem(Menu.FIRST + 6);
		Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent pick = Shadows.shadowOf(list).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());

		// from the web: the creation page with alice's keys, which the service answers
		Shadows.shadowOf(list).clickMenuItem(Menu.FIRST + 6);
		Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		Intent browser = Shadows.shadowOf(list).getNextStartedActivity();
		// The address carries the account's key and its email, with the at sign encoded as %40.
		assertTrue(browser.getDataString().endsWith("&k=alice-secret-key&e=alice%40example.org"));
		assertTrue(page(browser.getDataString()).contains("alice@example.org"));
		assertFalse(list.isFinishing());
	}

	@Test
	public void addFromTheWebWithSeveralAccountsAsksWhichOne() {
		// A second account registered before the start gives the web option two accounts to choose
		// from.
		DataGetter.getInstance().enreg_user("bob@example.org", "bob-key", "");
		ChannelViewsActivity list = channelList(true);
		Shadows.shadowOf(list).clickMenuItem(Menu.FIRST + 6);
		Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(2, picker.getListView().getCount());
		// The test does not depend on the order of the picker's entries, so it looks for the
		// registered account's position.
		int alice = "alice@example.org".equals(picker.getListView().getItemAtPosition(0)) ? 0 : 1;
		Shadows.shadowOf(picker).clickOnItem(alice);
		assertTrue(Shadows.shadowOf(list).getNextStartedActivity().getDataString().endsWith("k=alice-secret-key&e=alice%40example.org"));
	}

	/**
	 * The checks depend on measured sizes and drawables, so the test runs in Robolectric's native
	 * graphics mode.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void ownChannelHeaderShowsTheChannelAndItsFiveButtonsApart() {
		// default phone screen, 320 dp wide: nothing covers another, each button whole and in the header
		ChannelDetailViewActivity city = open(channelList(true), "City walks");
		View header = city.findViewById(R.id.header);
		assertTrue(Host.idleUntil(() -> header.isShown() && city.findViewById(R.id.hedaer_edit).isShown()));
		int[] ids = { R.id.channelPicture, R.id.inf_chtitle, R.id.inf_pers, R.id.hedaer_play, R.id.hedaer_info,
				R.id.hedaer_share, R.id.hedaer_edit, R.id.hedaer_delete };
		Rect bounds = new Rect();
		header.getGlobalVisibleRect(bounds);
		Rect[] shown = new Rect[ids.length];
		for (int i = 0; i < ids.length; i++) {
			View view = city.findViewById(ids[i]);
			shown[i] = new Rect();
			assertTrue(view.getGlobalVisibleRect(shown[i]) && view.isShown());
			// A visible rectangle the same size as the view means that no part of it is clipped.
			assertTrue(bounds.contains(shown[i]) && shown[i].width() == view.getWidth() && shown[i].height() == view.getHeight());
			if (view instanceof ImageButton) {
				// An image button must be at least as wide as its icon.
				assertTrue(view.getWidth() >= ((ImageButton) view).getDrawable().getIntrinsicWidth());
			}
			// Each pair is compared once (j < i), so the eight views give 28 overlap checks, and a
			// failure names the later view's resource entry.
			for (int j = 0; j < i; j++) {
				assertFalse(city.getResources().getResourceEntryName(ids[i]), Rect.intersects(shown[i], shown[j]));
			}
		}
	}

	@Test
	public void deleteAnEditableChannelCompletely() throws Exception {
		ChannelViewsActivity list = channelList(true);
		// Makes a show folder on external storage; the test expects it to be gone once City walks
		// is deleted completely.
		DorvaDorApplication.createShowFolder("0000000000000000000000000000d021", false);
		File show = new File(Environment.getExternalStorageDirectory(), "DorvaDor/shows/0000000000000000000000000000d021");
		assertTrue(show.isDirectory());

		ChannelDetailViewActivity city = open(list, "City walks");
		city.findViewById(R.id.hedaer_delete).performClick();
		// The first positive answer confirms the deletion, and the second chooses complete
		// deletion on the service.
		click(DialogInterface.BUTTON_POSITIVE);
		click(DialogInterface.BUTTON_POSITIVE);
		assertTrue(Host.idleUntil(() -> city.isFinishing()));

		// The deletion on the server is asynchronous, so the test polls the server's state for it.
		assertTrue(Host.idleUntil(() -> server.getState().channel(CITY) == null));
		assertFalse(DataGetter.getInstance().existChanel(CITY, "alice@example.org"));
		assertFalse(show.exists());

		// back on the list, which loads again without it
		Shadows.shadowOf(list).receiveResult(Shadows.shadowOf(list).getNextStartedActivityForResult().intent,
				ChannelViewsActivity.REQUEST_CODE_DELETE, null);
		// The result delivered above stands in for the detail screen's return; the pause and
		// resume after it make the list load again.
		list.onPause();
		list.onResume();
		assertTrue(Host.idleUntil(() -> !Host.texts(list.getWindow().getDecorView()).contains("City walks")
				&& Host.texts(list.getWindow().getDecorView()).contains("Mountains")));
	}

	@Test
	public void deleteRemovesWhatItShould() {
		// editable, "no" to the complete deletion: unsubscribed, the channel stays on the service
		ChannelViewsActivity list = channelList(true);
		// Waiting until the show is stored means the check after the deletion really tests that it
		// is kept.
		assertTrue(Host.idleUntil(() -> DataGetter.getInstance().getShowByCHID(CITY) != null));
		ChannelDetailViewActivity city = open(list, "City walks");
		// another account of this device follows it too
		DataGetter.getInstance().insertTabChaine(CITY, "bob@example.org", "City walks", "alice@example.org", "", "public", "", "false", 0, "false",
				"true", "", "", "", "null", "", "", "false", 0, "false", "false");
		// The same channel is stored for a second account of this device before the delete, so the
		// pictures have another owner.
		city.findViewById(R.id.hedaer_delete).performClick();
		click(DialogInterface.BUTTON_POSITIVE);
		// Answering no to complete deletion only unsubscribes the account and keeps the channel on
		// the service.
		click(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(city.isFinishing());
		assertFalse(DataGetter.getInstance().existChanel(CITY, "alice@example.org"));
		assertNotNull("its pictures stay for the other account", DataGetter.getInstance().getShowByCHID(CITY));
		assertTrue(Host.idleUntil(() -> server.getState().subscriptionDate("alice@example.org", CITY) == null));
		assertNotNull(server.getState().channel(CITY));
		assertNotNull(server.getState().subscriptionDate("anonymous@device.invalid", CITY));

		// a personal channel is editable but never deleted on the service
		server.getState().addChannel(FAMILY, "alice@example.org", "personal", null, "Family", "Only us", new Date());
		// A refresh from the server makes the new personal channel part of the account's stored
		// channels.
		list.rafraichir(null);
		assertTrue(Host.idleUntil(() -> DataGetter.getInstance().existChanel(FAMILY, "alice@example.org")));
		// Reloads the static channel list so that detail(FAMILY) can find the channel.
		DorvaDorApplication.updateListOfchannel();
		ChannelDetailViewActivity family = detail(FAMILY);
		family.findViewById(R.id.hedaer_delete).performClick();
		// A personal channel asks for one confirmation only, because there is no choice of
		// deleting it on the service.
		click(DialogInterface.BUTTON_POSITIVE);
		assertTrue(family.isFinishing());
		assertTrue(Host.idleUntil(() -> server.getState().subscriptionDate("alice@example.org", FAMILY) == null));
		assertNotNull(server.getState().channel(FAMILY));
		assertFalse(DataGetter.getInstance().existChanel(FAMILY, "alice@example.org"));
	}
}
