/*
 * Drives LifeShowReceiver with push commands sent as CapptainMessageReceiver.ACTION_MESSAGE
 * broadcasts whose payload is one XML element. It checks what each command leads to: a popup when
 * the channel list is resumed, a notification when it is paused, stored comments, channel
 * refreshes and server requests. Setup starts a device with its server, clears the live-play
 * observer's director and refused devices, launches LaunchPlayer, parses the anonymous account's
 * channels and builds the channel list from the activity LaunchPlayer started. Every push idles
 * once through Host.idleUntil; work that ends later is awaited by polling idleUntil with a
 * condition.
 */
package com.melrarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.database.DataGetter;
import com.dorvador.Host;
import com.dorvador.LaunchPlayer;
import com.dorvador.stub.StubServer;
import com.evriza.capptain.android.sdk.CapptainMessageReceiver;
import com.ixvavex.ChannelViewsActivity;
import com.lanretra.Commentary;
import com.lanretra.Listcommentary;
import com.lanretra.SerializationCommentary;
import com.lanretra.SerializationFlash;
import com.ralranor.LivePlaySlaveObserver;
import com.selretia.PopupActivityAConfigure;
import com.selretia.PopupActivityLUpdate;
import com.selretia.PopupActivityLivePlay;
import com.utils.data.DataChannelsListParser;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Push commands delivered by the messaging stand-in to LifeShowReceiver, with the channel list of
 * the anonymous account (from the stand-in web service) in front or paused.
 */
@RunWith(RobolectricTestRunner.class)
public class LifeShowReceiverTest {

	/**
	 * Channel ids used in pushes; setup requires CITY to be known, and the list-update test
	 * expects HOLIDAYS to stay.
	 */
	static final String HOLIDAYS = "0000000000000000000000000000c001";
	static final String CITY = "0000000000000000000000000000c002";

	private StubServer server;
	private Context app;
	private ActivityController<ChannelViewsActivity> list;

	@Before
	public void startApp() throws Exception {
		server = Host.newDeviceWithServer();
		app = RuntimeEnvironment.getApplication();
		// The observer is a process-wide singleton, so a director or refused devices left by
		// another test would otherwise carry over.
		LivePlaySlaveObserver.getInstance().setDirectorDeviceID(null);
		LivePlaySlaveObserver.getInstance().clearRefusedDevice();
		Activity launcher = Robolectric.buildActivity(LaunchPlayer.class).setup().get();
		// The anonymous account's channels, loaded as the channel list loads them.
		new DataChannelsListParser(app, DataGetter.getInstance().getActivatedUser()).parser();
		// Fails early if the parsed list lacks CITY, since pushes about an unknown channel are
		// dropped.
		assertTrue(DataGetter.getInstance().existCID(CITY));
		// Kept as a controller so tests can pause and resume the list to choose between popup and
		// notification.
		list = Robolectric.buildActivity(ChannelViewsActivity.class, Shadows.shadowOf(launcher).getNextStartedActivity()).setup();
	}

	@After
	public void stopServer() {
		// Stopping the server after each test frees it for the next setup.
		server.stop();
	}

	private void push(String payload, String replyTo) {
		Intent push = new Intent(CapptainMessageReceiver.ACTION_MESSAGE);
		push.putExtra(CapptainMessageReceiver.EXTRA_ID, "1");
		push.putExtra(CapptainMessageReceiver.EXTRA_PAYLOAD, payload);
		// The reply-to extra names the sending device; tests pass null where no sender matters.
		push.putExtra(CapptainMessageReceiver.EXTRA_REPLY_TO, replyTo);
		app.sendBroadcast(push);
		// A condition that is always true makes idleUntil return after its first round of idling.
		Host.idleUntil(() -> true);
	}

	private Intent started() {
		// Starts are read from the channel list and consumed, so a second call returns the next
		// start or null.
		return Shadows.shadowOf(list.get()).getNextStartedActivity();
	}

	private Notification notification(int id) {
		return Shadows.shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
	}

	private static String opens(Notification notification) {
		// The content intent is a PendingIntent; its saved intent names the activity the
		// notification opens.
		return Shadows.shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName();
	}

	private static void click(int button) {
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(button).performClick();
		Host.idleUntil(() -> true);
	}

	@Test
	public void listUpdateWithMessageAsksThenRefreshesTheList() {
		// The message attribute is percent-encoded: "A%20new%20channel" is expected to reach the
		// popup as "A new channel".
		String message = "<ChannelListUpdate authString=\"anonymous-trial-account\" message=\"A%20new%20channel\"/>";
		// Nothing in front: a notification that opens the popup.
		list.pause();
		// With the list paused nothing is in front, so the receiver posts a notification instead
		// of starting the popup.
		push(message, null);
		assertEquals(PopupActivityLUpdate.class.getName(), opens(notification(LifeShowReceiver.ID_NOTIF_ICON_LUPDATE)));

		list.resume();
		push(message, null);
		Intent popup = started();
		assertEquals(PopupActivityLUpdate.class.getName(), popup.getComponent().getClassName());
		assertEquals("A new channel", popup.getStringExtra("message"));

		Activity shown = Robolectric.buildActivity(PopupActivityLUpdate.class, popup).setup().get();
		click(DialogInterface.BUTTON_POSITIVE);
		Intent refresh = Shadows.shadowOf(shown).getNextStartedActivity();
		assertEquals(ChannelViewsActivity.class.getName(), refresh.getComponent().getClassName());
		assertTrue(refresh.getBooleanExtra("refreshOneUser", false));
		// Accepting the popup also cancels the notification posted while the list was paused.
		assertNull(notification(LifeShowReceiver.ID_NOTIF_ICON_LUPDATE));
	}

	@Test
	public void listUpdateWithoutMessageKeepsOnlyTheChannelsTheServerLists() {
		// Removing CITY from the account on the server makes a bare update drop it locally, while
		// HOLIDAYS, still listed, stays.
		server.getState().unsubscribe("anonymous@device.invalid", CITY);
		push("<ChannelListUpdate authString=\"anonymous-trial-account\"/>", null);
		// The removal is not done when push returns, so the test polls until CITY is gone.
		assertTrue(Host.idleUntil(() -> !DataGetter.getInstance().existCID(CITY)));
		assertTrue(DataGetter.getInstance().existCID(HOLIDAYS));
	}

	@Test
	public void contentUpdateDownloadsTheChannelAndPostsAFlash() {
		// Clearing first leaves only the requests caused by this push in the log.
		server.clearRequests();
		push("<ChannelContentUpdate channelId=\"" + CITY + "\" showId=\"0000000000000000000000000000d022\"/>", null);
		assertTrue(Host.idleUntil(() -> notification(LifeShowReceiver.ID_NOTIF_ICON_CUPDATE) != null));
		assertEquals(Listcommentary.class.getName(), opens(notification(LifeShowReceiver.ID_NOTIF_ICON_CUPDATE)));
		// The content request names the channel in its query as channelId=.
		assertTrue(Host.idleUntil(() -> server.getRequests().toString().contains("channelId=" + CITY)));
		// The test expects the stored flashes to begin with the one this push created.
		Commentary flash = SerializationFlash.deserialiser(app).get(0);
		assertEquals(CITY, flash.getChannelid());
		assertEquals("0000000000000000000000000000d022", flash.getShowid());
	}

	@Test
	public void contentUpdateOfAnUnknownChannelIsDropped() {
		server.clearRequests();
		// This id is not among the account's channels, so neither a notification nor a content
		// request is expected.
		push("<ChannelContentUpdate channelId=\"0000000000000000000000000000c003\" showId=\"0000000000000000000000000000d031\"/>", null);
		assertNull(notification(LifeShowReceiver.ID_NOTIF_ICON_CUPDATE));
		assertTrue(server.getRequests().isEmpty());
	}

	@Test
	public void accountConfigureStoresTheAccountAndRegistersTheDevice() {
		String message = "<AccountConfigure email=\"alice@example.org\" authString=\"alice-secret-key\"/>";
		// The list is resumed, so the account command opens its popup directly.
		push(message, null);
		Intent popup = started();
		assertEquals(PopupActivityAConfigure.class.getName(), popup.getComponent().getClassName());

		server.clearRequests();
		Activity shown = Robolectric.buildActivity(PopupActivityAConfigure.class, popup).setup().get();
		click(DialogInterface.BUTTON_POSITIVE);
		// The positive button's work ends later, so the test polls until the popup has started its
		// next activity.
		assertTrue(Host.idleUntil(() -> Shadows.shadowOf(shown).peekNextStartedActivity() != null));
		assertEquals(ChannelViewsActivity.class.getName(), Shadows.shadowOf(shown).getNextStartedActivity().getComponent().getClassName());
		assertNotNull(DataGetter.getInstance().getUser("alice@example.org"));
		// Registering the device sends the new account's auth string as the k parameter of
		// register.do.
		assertTrue(Host.idleUntil(() -> server.getRequests().toString().contains("/spectator/device/register.do?k=alice-secret-key")));

		// The same e-mail again: left alone.
		push(message, null);
		// Null means no popup was started for an e-mail that is already stored.
		assertNull(started());
	}

	@Test
	public void pictureCommentIsStoredWithANotificationOpeningTheComments() {
		// The sender is percent-encoded like the message, and the reply-to names the device that
		// sent the comment.
		push("<PictureComment channelId=\"" + HOLIDAYS + "\" showId=\"0000000000000000000000000000d011\" pictureId=\"0000000000000000000000000000e111\" message=\"Nice%20beach\" coordX=\"20\" coordY=\"30\" sender=\"alice%40example.org\"/>", "owner-device");
		ArrayList<Commentary> stored = SerializationCommentary.deserialiser(app);
		// The last stored comment is taken, since the serialized list may hold earlier ones.
		Commentary comment = stored.get(stored.size() - 1);
		assertEquals("Nice beach", comment.getMessage());
		assertEquals("0000000000000000000000000000e111", comment.getImageid());
		// The notification id comes from LiveMessageReceiver, the id under which comment
		// notifications are posted.
		assertEquals(Listcommentary.class.getName(), opens(notification(com.veltatec.LiveMessageReceiver.ID_NOTIF_ICON_COMMENTARY)));
	}

	@Test
	public void livePlayAsksWhoIsTheDirector() {
		push("<ChannelLivePlay channelId=\"" + CITY + "\" showId=\"0000000000000000000000000000d021\" pictureId=\"0000000000000000000000000000e212\"/>", "director-device");
		Intent popup = started();
		assertEquals(PopupActivityLivePlay.class.getName(), popup.getComponent().getClassName());
		// The reply-to device is handed to the popup as "fromDID", the device proposed as
		// director.
		assertEquals("director-device", popup.getStringExtra("fromDID"));
	}
}
